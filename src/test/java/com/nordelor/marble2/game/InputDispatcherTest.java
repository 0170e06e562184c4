package com.nordelor.marble2.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's input goes through libGDX's Android input into InputDispatcher, which hands every
 * event to the world stage, the UI stage and the gesture detector in that order.
 */
@RunWith(RobolectricTestRunner.class)
public class InputDispatcherTest {

    private final List<String> log = new ArrayList<>();

    /** Records what reaches it; returns true, which must not stop the next processor. */
    private class Recorder extends InputAdapter {
        final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public boolean touchDown(int x, int y, int pointer, int button) {
            log.add(name + " down " + x + "," + y);
            return true;
        }

        @Override
        public boolean touchDragged(int x, int y, int pointer) {
            log.add(name + " drag " + x + "," + y);
            return true;
        }

        @Override
        public boolean touchUp(int x, int y, int pointer, int button) {
            log.add(name + " up " + x + "," + y);
            return true;
        }

        @Override
        public boolean touchCancelled(int x, int y, int pointer, int button) {
            log.add(name + " cancelled");
            return true;
        }

        @Override
        public boolean keyDown(int keycode) {
            log.add(name + " key " + keycode);
            return true;
        }
    }

    /** The Android backend's input, with an Application that only hands out a display mode. */
    private static DefaultAndroidInput androidInput(Context context, View view) {
        Graphics.DisplayMode mode = new Graphics.DisplayMode(480, 800, 60, 32) {
        };
        Graphics graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[] {Graphics.class},
                (proxy, method, args) -> method.getName().equals("getDisplayMode") ? mode : null);
        Application app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
                new Class<?>[] {Application.class},
                (proxy, method, args) -> method.getName().equals("getGraphics") ? graphics : null);
        Gdx.app = app;
        return new DefaultAndroidInput(app, context, view, new AndroidApplicationConfiguration());
    }

    @Test
    public void everyProcessorGetsEveryEventInOrderAndACancelledTouchEndsAsTouchUp() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        DefaultAndroidInput input = androidInput(context, view);
        InputDispatcher dispatcher = new InputDispatcher();
        dispatcher.addProcessor(new Recorder("world"));
        dispatcher.addProcessor(new Recorder("ui"));
        input.setInputProcessor(dispatcher);

        input.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        input.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        input.onTouch(view, MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        // The system takes the touch away (e.g. a system gesture): 1.12.1 reports touchCancelled.
        input.onTouch(view, MotionEvent.obtain(0, 9, MotionEvent.ACTION_CANCEL, 30, 40, 0));
        input.processEvents();

        assertEquals("[world key 4, ui key 4, world down 10,20, ui down 10,20, world drag 30,40,"
                + " ui drag 30,40, world up 30,40, ui up 30,40]", log.toString());
    }
}
