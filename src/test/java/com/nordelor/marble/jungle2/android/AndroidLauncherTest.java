/*
 * GdxDriver starts AndroidLauncher and then draws each game frame itself after 25 ms of
 * Robolectric's clock, so the test can check the menu state and the Android logo view between
 * frames.
 */
package com.nordelor.marble.jungle2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start as Android does it: the logo plays, the main menu comes, Start leads to the mode select. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void logoThenMainMenuThenStartOpensModeSelect() {
        GdxDriver driver = GdxDriver.startGame();
        View logo = driver.activity.findViewById(R.id.logo);
        assertEquals(View.VISIBLE, logo.getVisibility());

        // One frame is enough for the game to make JungleMenu the active screen and hide the
        // launcher's logo view.
        driver.play(1);
        assertTrue(JungleScreen.instance.world.activeScreen instanceof JungleMenu);
        JungleMenu menu = JungleMenu.instance;
        assertEquals("logo", 0, menu.state);
        assertEquals("the game hides the Android logo once its own shows", View.GONE, logo.getVisibility());

        // Together with the first frame this makes 201 frames, about 5 s of game time.
        driver.play(200);
        assertEquals("main menu", 1, menu.state);

        Keyframe start = menu.coverSheetA.getFrame(0).getKeyframes()[0];
        driver.tap(start.getCenterX(), start.getCenterY()).play(100);
        assertEquals("mode select", 5, menu.state);
    }
}
