/*
 * Plain JUnit checks of GameState's static layout values and key state, driven through an empty
 * InputHandler subclass. The graphics method installs a Graphics proxy once per class, before
 * GameState's static block can read the screen size. The clearInput method resets the shared key
 * state before every test, so key presses left by one test cannot leak into the next.
 */
package com.nordelor.marble2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The screens lay out in design units scaled to the viewport, and act on the mapped keys. */
public class GameStateTest {

    @BeforeClass
    public static void graphics() {
        // GameState's static block reads the screen size; 0x0 matches no known device profile.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[] {Graphics.class}, (proxy, method, args) -> 0);
    }

    @Before
    public void clearInput() {
        GameState.resetInput();
    }

    @Test
    public void viewportScalesTheDesignSize() {
        GameState.setDesignSize(480, 800);
        GameState.setViewport(720, 1600);
        // Each axis scales on its own: 720 / 480 = 1.5 and 1600 / 800 = 2.0.
        assertEquals(1.5f, GameState.scaleX, 0f);
        assertEquals(2.0f, GameState.scaleY, 0f);
        // The design centre is half the design size, 480 / 2 = 240 and 800 / 2 = 400, whatever the
        // viewport is.
        assertEquals(240, GameState.designCenterX);
        assertEquals(400, GameState.designCenterY);
    }

    @Test
    public void keysMapToActionsAndReleaseFallsBackToTheHeldKey() {
        InputHandler input = new InputHandler() {};
        // Pressing key -5 while 50 is still held makes confirm the current action and up no longer
        // current; releasing -5 falls back to the held 50; releasing 50 leaves 0; and the unmapped
        // key 99 leaves currentKey at 0.
        input.pressKey(50);
        assertTrue(GameState.isUpKey());
        input.pressKey(-5);
        assertTrue(GameState.isConfirmKey());
        assertFalse(GameState.isUpKey());
        input.releaseKey(-5);
        assertTrue(GameState.isUpKey());
        input.releaseKey(50);
        assertEquals(0, GameState.currentKey);
        input.pressKey(99);
        assertEquals(0, GameState.currentKey);
    }
}
