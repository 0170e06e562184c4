package com.nordelor.marble.jungle2.android;

import android.opengl.GLES20;
import java.nio.IntBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Robolectric's ShadowGLES20 answers glCreateShader/glCreateProgram/glGen* and the int[] forms of
 * glGetShaderiv/glGetProgramiv; libGDX's AndroidGL20 uses the IntBuffer forms, so answer those too:
 * compile and link succeed, every other query (e.g. GL_ACTIVE_UNIFORMS) reads 0. glGetString answers
 * strings instead of null.
 */
@Implements(GLES20.class)
public class ShadowGLES20WithBuffers extends ShadowGLES20 {
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    /** Native no-op would answer null; libGDX calls GL_EXTENSIONS.contains(...) (Texture anisotropy). */
    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION: return "OpenGL ES 2.0 (Robolectric)";
            case GLES20.GL_VENDOR: case GLES20.GL_RENDERER: return "Robolectric";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return ""; // GL_EXTENSIONS: none
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0);
    }
}
