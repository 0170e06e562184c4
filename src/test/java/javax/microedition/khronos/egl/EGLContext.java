package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
 * TEST-ONLY replacement of android-all's javax.microedition.khronos.egl.EGLContext.
 *
 * Robolectric never loads javax.* classes into its sandbox: this class comes from the test class
 * path, where android-all's copy would create com.google.android.gles_jni.EGLImpl uninstrumented,
 * whose static initializer dies with UnsatisfiedLinkError (_nativeClassInit). target/test-classes
 * precede android-all on the class path, so this copy wins and hands out a pure-Java EGL10 that
 * reports one RGBA8888/depth16 GLES2 config, which is all libGDX's AndroidGraphics asks of EGL.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "eglChooseConfig": {
                        EGLConfig[] configs = (EGLConfig[]) args[2];
                        int[] num = (int[]) args[4];
                        if (configs != null && configs.length > 0) configs[0] = new EGLConfig() { };
                        if (num != null && num.length > 0) num[0] = 1;
                        return true;
                    }
                    case "eglGetConfigAttrib": {
                        int attr = (Integer) args[2];
                        int[] value = (int[]) args[3];
                        switch (attr) {
                            case EGL10.EGL_RED_SIZE: case EGL10.EGL_GREEN_SIZE:
                            case EGL10.EGL_BLUE_SIZE: case EGL10.EGL_ALPHA_SIZE: value[0] = 8; break;
                            case EGL10.EGL_DEPTH_SIZE: value[0] = 16; break;
                            default: value[0] = 0;
                        }
                        return true;
                    }
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    case "eglQueryString": return "";
                    case "toString": return "FakeEGL10";
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == args[0];
                    default: break;
                }
                Class<?> r = method.getReturnType();
                if (r == boolean.class) return true;
                if (r == int.class) return 0;
                return null; // EGL_NO_CONTEXT / EGL_NO_DISPLAY / EGL_NO_SURFACE-like answers
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
