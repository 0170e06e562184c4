package com.nordelor.marble2.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JungleScreen forwards the finger going down to endTouch, the drag to moveTouch and the lift to
 * cancelTouch; JungleMenu swipes by dragX - releaseX while tapped and opens a tile only when the
 * lift is near releaseX/releaseY.
 */
public class InputHandlerTest {

    @BeforeClass
    public static void graphics() {
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[] {Graphics.class}, (proxy, method, args) -> 0);
    }

    @Test
    public void pressDragAndReleaseKeepTheSwipeState() {
        InputHandler input = new InputHandler() {};
        input.endTouch(100, 200, 0);
        assertTrue(GameState.tapped);
        assertEquals(0f, GameState.dragX - GameState.releaseX, 0f);

        input.moveTouch(160, 205, 0);
        assertTrue(GameState.tapped);
        assertTrue(GameState.dragging);
        assertEquals(60f, GameState.dragX - GameState.releaseX, 0f);

        input.cancelTouch(160, 205, 0);
        assertFalse(GameState.tapped);
        assertEquals(-1f, GameState.dragX, 0f);
        assertEquals(100f, GameState.releaseX, 0f);
        assertEquals(200f, GameState.releaseY, 0f);
    }
}
