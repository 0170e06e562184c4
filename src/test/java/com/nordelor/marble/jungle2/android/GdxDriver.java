package com.nordelor.marble.jungle2.android;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives a libGDX AndroidApplication under Robolectric. GLSurfaceView's GL thread exists but never
 * gets a surface, so it never calls the Renderer (AndroidGraphics): frames are driven here, on the
 * calling thread. Lifecycle calls that block the main thread until the GL thread answers
 * (AndroidGraphics.pause()/destroy()) are handled by also using the real GL thread's event queue.
 */
public final class GdxDriver {
    /** GL10 handed to the Renderer callbacks; libGDX only asks it for strings and glViewport. */
    public static final GL10 GL10_STUB = (GL10) Proxy.newProxyInstance(
            GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "glGetString":
                        switch ((Integer) args[0]) {
                            case GL10.GL_VERSION: return "OpenGL ES 2.0 (Robolectric)";
                            case GL10.GL_VENDOR: case GL10.GL_RENDERER: return "Robolectric";
                            default: return "";
                        }
                    case "toString": return "GL10_STUB";
                    case "hashCode": return 1;
                    case "equals": return proxy == args[0];
                    default: return null; // the other GL10 methods libGDX calls here are void
                }
            });

    public static final EGLConfig EGL_CONFIG = new EGLConfig() { };

    public final Activity activity;
    public final AndroidGraphics graphics;
    public final GLSurfaceView view;
    public ActivityController<AndroidLauncher> controller;

    public GdxDriver(Activity activity) {
        this.activity = activity;
        this.graphics = (AndroidGraphics) Gdx.graphics;
        this.view = (GLSurfaceView) graphics.getView();
    }

    /**
     * Starts the game as Android does: AndroidLauncher is created, started and resumed, then its view
     * gets its surface (the game's create() and resize()).
     */
    public static GdxDriver startGame() {
        // MediaPlayer under Robolectric refuses unknown data sources: describe every one as 10 minutes
        // long (a short looping track costs ever more of Robolectric's looper time per loop)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        GdxDriver driver = new GdxDriver(controller.get());
        driver.controller = controller;
        return driver.surface();
    }

    /** n game frames, each after 25 ms of Robolectric's clock (the game runs at 40 fps). */
    public GdxDriver play(int n) {
        for (int i = 0; i < n; i++) frame(Duration.ofMillis(25));
        return this;
    }

    /** What the GL thread does once a surface exists: onSurfaceCreated + onSurfaceChanged, i.e. create() + resize(). */
    public GdxDriver surface(int width, int height) {
        graphics.onSurfaceCreated(GL10_STUB, EGL_CONFIG);
        graphics.onSurfaceChanged(GL10_STUB, width, height);
        return this;
    }

    /** Surface of the view's laid-out size (Robolectric's display, see @Config(qualifiers=...)). */
    public GdxDriver surface() {
        return surface(view.getWidth(), view.getHeight());
    }

    /** One frame: pending resume, posted runnables, queued input events, render(). */
    public GdxDriver frame() {
        graphics.onDrawFrame(GL10_STUB);
        return this;
    }

    /** Lets 'elapsed' pass on Robolectric's clock (running due main-looper tasks), then draws one frame. */
    public GdxDriver frame(Duration elapsed) {
        shadowOf(Looper.getMainLooper()).idleFor(elapsed);
        return frame();
    }

    public GdxDriver frames(int n) {
        for (int i = 0; i < n; i++) frame();
        return this;
    }

    /** A tap as the Activity would receive it (window -> decor view -> GLSurfaceView); seen by the game on the next frame. */
    public GdxDriver tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
        return this;
    }

    /** Key down + up through the Activity (focused view = the GLSurfaceView); seen by the game on the next frame. */
    public GdxDriver key(int androidKeyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, androidKeyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, androidKeyCode));
        return this;
    }

    /** Runs r on GLSurfaceView's GL thread and waits, rethrowing what it threw. */
    public void onGlThread(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        view.queueEvent(() -> {
            try { r.run(); } catch (Throwable t) { error.set(t); } finally { done.countDown(); }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("GL thread did not answer in 10 s");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error.get() instanceof RuntimeException) throw (RuntimeException) error.get();
        if (error.get() instanceof Error) throw (Error) error.get();
    }

    /**
     * controller.pause(): AndroidGraphics.pause() queues onDrawFrame(null) on the GL thread and waits until
     * it has taken the pause flag; listener.pause() runs there right after. Waiting for the GL thread's
     * queue to drain makes pause() deterministic: done when this returns.
     */
    public void pause(ActivityController<?> controller) {
        controller.pause();
        onGlThread(() -> { });
    }

    /** controller.resume(); the game's resume() comes with the next frame(). */
    public void resume(ActivityController<?> controller) {
        controller.resume();
    }

    /**
     * finish() + pause/stop/destroy. AndroidGraphics.destroy() (from onPause of a finishing activity) waits,
     * with no timeout, for a frame that the surfaceless GL thread never draws: a separate thread waits for
     * its 'destroy' flag and then has the GL thread draw that frame (listener.pause() was queued before it,
     * listener.dispose() runs in it). Detaching the view on destroy ends the GL thread.
     */
    public void finish(ActivityController<?> controller) {
        activity.finish();
        Field destroyFlag;
        try {
            destroyFlag = AndroidGraphics.class.getDeclaredField("destroy");
            destroyFlag.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new AssertionError("libGDX changed: AndroidGraphics.destroy not found", e);
        }
        CountDownLatch disposed = new CountDownLatch(1);
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread watcher = new Thread(() -> {
            try {
                while (!destroyFlag.getBoolean(graphics)) Thread.sleep(2);
                view.queueEvent(() -> {
                    try { graphics.onDrawFrame(GL10_STUB); } catch (Throwable t) { error.set(t); } finally { disposed.countDown(); }
                });
            } catch (InterruptedException | IllegalAccessException ignored) {
            }
        }, "gdx-destroy-watcher");
        watcher.setDaemon(true);
        watcher.start();
        try {
            controller.pause();
            if (!disposed.await(10, TimeUnit.SECONDS)) throw new AssertionError("dispose frame did not run in 10 s");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            watcher.interrupt();
        }
        if (error.get() instanceof RuntimeException) throw (RuntimeException) error.get();
        if (error.get() instanceof Error) throw (Error) error.get();
        controller.stop().destroy();
    }
}
