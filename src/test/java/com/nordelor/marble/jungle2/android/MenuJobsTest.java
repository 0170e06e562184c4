/*
 * Each test starts AndroidLauncher through GdxDriver, plays frames until JungleMenu reaches state
 * 1, then taps fixed screen points and reads the menu's state, its coin count and JungleGame's
 * statics. Every tap is followed by enough 25 ms frames to finish the transition it starts, since
 * the game only sees queued input on its next frame. Statics outlive an activity within one JVM,
 * so restart() resets the saved ones by hand and whatever shows after it must come from the game's
 * save.
 */
package com.nordelor.marble.jungle2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.android.billingclient.api.BillingClient;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.jungle.text.TextConfig;
import com.nordelor.marble2.script.ScriptCommands;
import com.nordelor.marble2.script.ScriptKeywords;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu's jobs, each played from AndroidLauncher by taps and keys on the 480x800 screen. Tap points
 * are the centres of the hit rectangles in the shipped UI_Cover (frames 0, 19, 24) and UI_Shop (frames
 * 0, 10) sheets.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Both are replaced by restart(), so after it they refer to the new activity's driver and
     * menu.
     */
    private GdxDriver driver;
    private JungleMenu menu;

    /** Finishes the activity and starts it again as in a new process, with the saved statics at their defaults. */
    private void restart() {
        // finish() runs the game's pause and dispose before destroying the activity; the statics
        // are then set to a new process's defaults, so any other value seen afterwards was loaded
        // from the save.
        driver.finish(driver.controller);
        GameState.inputEnabled = true;
        JungleGame.musicEnabled = true;
        JungleGame.adsRemoved = false;
        JungleGame.rated = false;
        Arrays.fill(JungleGame.timedStars, 0);
        Arrays.fill(JungleGame.scoreBuffer, 0);
        startToMainMenu();
    }

    /**
     * Names and tracks are parallel arrays: the index of the name ending in bgm_menu.ogg selects
     * the track whose playing state is returned.
     */
    private static boolean menuMusicPlaying() {
        for (int i = 0; i < MusicPlayer.fileNames.length; i++) {
            if (MusicPlayer.fileNames[i].endsWith("bgm_menu.ogg")) return MusicPlayer.tracks[i].isPlaying();
        }
        throw new AssertionError("no bgm_menu");
    }

    /** Starts the game and plays the 200-frame logo into the main menu. */
    private void startToMainMenu() {
        driver = GdxDriver.startGame().play(201);
        menu = JungleMenu.instance;
        assertEquals("main menu", 1, menu.state);
    }

    /**
     * frames must cover the transition the tap starts, or the next assertion still sees the old
     * state.
     */
    private void tap(float x, float y, int frames) {
        driver.tap(x, y).play(frames);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void boardPagesBySwipeAndOpensLevels() {
        startToMainMenu();
        tap(240, 425, 20);
        assertEquals("mode select", 5, menu.state);
        tap(240, 305, 205);
        assertEquals("level board after its loading bar", 2, menu.state);

        // A fresh game opens only three levels, so the fourth tile answers with a hint toast and
        // the board stays.
        tap(90, 335, 1);
        assertEquals("level 4 is locked", TextConfig.finishPreviousHint, toast());
        assertEquals(2, menu.state);

        // A swipe to the left turns to page 2, whose last tile (2-12) is a golden lock.
        long t = SystemClock.uptimeMillis();
        // Down, a 250 px move to the left and up, with a frame after each so the game follows the
        // drag step by step.
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
        driver.play(1);
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 400, 0));
        driver.play(1);
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 400, 0));
        driver.play(20);
        JungleGame.starRecords[23] = 0;
        menu.coins.setCount(50);
        // The golden lock costs 100 coins: with 50 it refuses with a toast and takes nothing, with
        // 150 it takes 100 and leaves 50.
        tap(390, 605, 1);
        assertEquals("50 coins are too few", TextConfig.needCoinsHint, toast());
        assertEquals(50, menu.coins.getCount());

        menu.coins.setCount(150);
        tap(390, 605, 1);
        assertEquals("the golden lock costs its coins", 50, menu.coins.getCount());
        // The tapped tile becomes the loading scene; with 12 tiles a page, row 2 tile 12 is index
        // 12 + 11 = 23.
        JungleScene scene = (JungleScene) JungleScreen.instance.world.activeScreen;
        assertEquals("row 2, tile 12", 23, scene.levelOrder);
        assertTrue("the loading bar runs", GameScreen.loading);
        driver.play(150);
        assertFalse("loaded", GameScreen.loading);
    }

    @Test
    public void shopBuysPropsAndUpgrades() {
        startToMainMenu();
        tap(100, 572, 25);
        assertEquals("item shop", 3, menu.state);
        // (390, 190) buys the first row; with 0 coins it opens a dialog offering the coin shop,
        // and the stock stays at a fresh game's 3.
        tap(390, 190, 1);
        assertEquals("0 coins: the coin shop is offered", TextConfig.notEnoughCoins, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(3, JungleGame.itemCounts[0].getCount());

        menu.coins.setCount(1000);
        tap(390, 190, 1);
        // One prop costs 50 coins: 1000 - 50 = 950.
        assertEquals(4, JungleGame.itemCounts[0].getCount());
        assertEquals(950, menu.coins.getCount());

        tap(90, 600, 1); // left arrow wraps from page 1 to page 4: upgrades 4-7
        tap(390, 190, 1);
        // One upgrade level costs 100 here: 950 - 100 = 850.
        assertEquals(1, JungleGame.monsters[4].getCount());
        assertEquals(850, menu.coins.getCount());

        // At maxLevel - 1 the row is at MAX: the tap neither raises the level nor takes coins.
        JungleGame.monsters[5].setCount(JungleGame.maxLevel - 1);
        tap(390, 290, 1);
        assertEquals("MAX: no more", JungleGame.maxLevel - 1, JungleGame.monsters[5].getCount());
        assertEquals(850, menu.coins.getCount());

        tap(90, 600, 1); // page 3: upgrades 0-3
        tap(90, 600, 1); // page 2: items 4-7
        JungleGame.monsters[8].setCount(JungleGame.maxLevel - 1);
        menu.coins.setCount(5000);
        tap(390, 390, 2);
        assertEquals("MAX: no more", JungleGame.maxLevel - 1, JungleGame.monsters[8].getCount());
        assertEquals(5000, menu.coins.getCount());
    }

    @Test
    public void coinShopBuysPacks() {
        startToMainMenu();
        tap(100, 572, 25);
        tap(240, 600, 50);
        assertEquals("coin shop", 6, menu.state);
        // answerPaid stays false outside the try below, so this first pack is unpaid and adds
        // nothing.
        tap(240, 170, 2);
        assertEquals("unpaid: nothing added", 0, menu.coins.getCount());
        assertFalse(JungleGame.adsRemoved);

        BillingClient.answerPaid(true);
        try {
            // The paid pack at (240, 245) adds 10000 coins and removes ads; the finally keeps the
            // paid answer from reaching later purchases.
            tap(240, 245, 2);
        } finally {
            BillingClient.answerPaid(false);
        }
        assertEquals(10000, menu.coins.getCount());
        assertTrue(JungleGame.adsRemoved);

        // The reward ad is only observed through the log line AndroidLauncher writes for it.
        tap(240, 615, 1);
        assertTrue(ShadowLog.getLogsForTag("AndroidLauncher").stream().anyMatch(l -> l.msg.equals("Show Reward Ad.")));
    }

    @Test
    public void helpOpensAndCloses() {
        startToMainMenu();
        tap(380, 572, 25);
        assertEquals("help", 4, menu.state);
        // The back key leaves help open; only the tap at the centre closes it.
        driver.key(KeyEvent.KEYCODE_BACK).play(1);
        assertEquals("back does nothing here", 4, menu.state);
        tap(240, 400, 25);
        assertEquals("main menu", 1, menu.state);
    }

    @Test
    public void soundToggleSurvivesRestart() {
        startToMainMenu();
        assertTrue(menuMusicPlaying());
        // (240, 572) toggles sound: GameState.inputEnabled and the menu music go off together.
        tap(240, 572, 1);
        assertFalse("sound off", GameState.inputEnabled);
        assertFalse("music off", menuMusicPlaying());
        restart();
        // restart() set both flags back to true, so off here was read from the save.
        assertFalse("sound still off", GameState.inputEnabled);
        assertFalse("music still off", JungleGame.musicEnabled || menuMusicPlaying());
        tap(240, 572, 1);
        assertTrue(GameState.inputEnabled);
        assertTrue(menuMusicPlaying());
    }

    @Test
    public void progressSurvivesRestart() {
        startToMainMenu();
        // A fresh start opens levels 0 to 2 (record 0) and locks level 3 (record -1), with 3 of
        // prop 0.
        assertEquals("no save yet: three levels open", 0, JungleGame.starRecords[2]);
        assertEquals(-1, JungleGame.starRecords[3]);
        assertEquals(3, JungleGame.itemCounts[0].getCount());
        // These values are only in memory until the purchase below makes the game save.
        JungleGame.starRecords[0] = 3;
        JungleGame.timedStars[0] = 2;
        JungleGame.scoreBuffer[5] = 1234;
        JungleGame.timedTopScores[5] = 4321;
        JungleGame.monsters[2].setCount(7);
        JungleGame.adsRemoved = true;
        JungleGame.rated = true;
        menu.coins.setCount(500);
        tap(100, 572, 25);
        tap(390, 190, 1); // buys prop 1 for 50 coins, which saves
        restart();
        assertEquals(3, JungleGame.starRecords[0]);
        assertEquals(2, JungleGame.timedStars[0]);
        assertEquals(1234, JungleGame.scoreBuffer[5]);
        assertEquals(4321, JungleGame.timedTopScores[5]);
        // 500 - 50 = 450 coins and 3 + 1 = 4 props are the purchase's own effects; the rest is
        // what it saved.
        assertEquals(450, menu.coins.getCount());
        assertEquals(4, JungleGame.itemCounts[0].getCount());
        assertEquals(7, JungleGame.monsters[2].getCount());
        assertTrue(JungleGame.adsRemoved);
        assertTrue("rated", JungleGame.rated);
    }

    @Test
    public void chatHistoryScrollsByDragWithinItsRange() {
        startToMainMenu();
        try {
            // The finally sets JungleMenu.onlineMode back to false so later tests in this JVM find
            // it off.
            menu.setState(8);
            for (int i = 0; i < 30; i++) menu.addChatMessage(1, "Player", "line " + i);
            driver.play(1);
            // After 30 lines and a frame, chatScroll follows the newest line; that value is the
            // upper end of its range.
            float bottom = menu.chatScroll;
            assertTrue("follows the newest line", bottom > 100);
            long t = SystemClock.uptimeMillis();
            driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 300, 0));
            driver.play(1);
            driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 240, 400, 0));
            driver.play(1);
            // Moving from y 300 to 400 lowers chatScroll by exactly the 100 px dragged.
            assertEquals("dragged down 100 px: back through the history", bottom - 100, menu.chatScroll, 0);
            driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 240, 0, 0));
            driver.play(1);
            // From y 400 to 0 is 400 px up, which would pass the newest line by 300, so chatScroll
            // is held there.
            assertEquals("dragged up 400 px: stops at the newest line", bottom, menu.chatScroll, 0);
            driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 240, 0, 0));
            driver.play(1);
        } finally {
            JungleMenu.onlineMode = false;
        }
    }

    @Test
    public void backKeyExitsOnlyFromMainMenu() {
        startToMainMenu();
        tap(100, 572, 25);
        driver.key(KeyEvent.KEYCODE_BACK).play(1);
        assertEquals("shop: back does nothing", 3, menu.state);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        tap(240, 693, 25);
        assertEquals(1, menu.state);
        driver.key(KeyEvent.KEYCODE_BACK).play(1);
        assertTrue("exitGame", ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void confirmDialogClosesWithItsAnswer() {
        driver = GdxDriver.startGame().play(1);
        GameState.confirmDialog = true;
        // pressKey(-5) answers the open dialog; the next frame closes it and stores 0 in the
        // script symbol for keys[2].
        JungleScreen.instance.world.pressKey(-5);
        driver.play(1);
        assertFalse(GameState.confirmDialog);
        assertEquals("confirmed", 0, ScriptCommands.findSymbol(ScriptKeywords.keys[2]).getValue());
    }
}
