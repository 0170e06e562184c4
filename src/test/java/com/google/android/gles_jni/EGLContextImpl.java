package com.google.android.gles_jni;

import javax.microedition.khronos.opengles.GL;

/**
 * TEST-ONLY replacement of android-all's class of the same name. The interface EGL10 builds
 * EGL_NO_CONTEXT = new EGLContextImpl(0) in its static initializer, and the original constructor
 * creates a GLImpl, whose static initializer calls a native method that the plain JVM lacks
 * (UnsatisfiedLinkError: GLImpl._nativeClassInit). This copy makes the GLImpl only when asked.
 */
public class EGLContextImpl extends javax.microedition.khronos.egl.EGLContext {
    private GLImpl mGLContext;
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        if (mGLContext == null) mGLContext = new GLImpl();
        return mGLContext;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return mEGLContext == ((EGLContextImpl) o).mEGLContext;
    }

    @Override
    public int hashCode() {
        return 31 * 17 + (int) (mEGLContext ^ (mEGLContext >>> 32));
    }
}
