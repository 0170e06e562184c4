package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.text.TextConfig;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A level's ending and its menus, played from AndroidLauncher by taps, drags and the back key on the
 * 480x800 screen: a win, a loss, the timed mode, the pause menu and a track drawn by the player.
 * Button points are the centres of the UI_Game keyframes the scene reads: pause button (438,42),
 * pause menu (240, 215/290/365/440/515/590), win panel retry/menu/next (120/240/360, 611), fail and
 * timed panels retry/menu (170/310, 611). Board tiles: x 90/240/390, y 200/335/470/605.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsCTest {
    private GdxDriver driver;
    private JungleMenu menu;
    private JungleScene scene;

    /** Logo, main menu, Start, then the normal (y 305) or hard (y 425) board. */
    private void toBoard(int modeY) {
        Arrays.fill(JungleGame.starRecords, -1);
        JungleGame.starRecords[0] = 0;
        Arrays.fill(JungleGame.timedStars, 0);
        driver = GdxDriver.startGame().play(201);
        JungleGame.musicEnabled = true;
        GameState.inputEnabled = true;
        menu = JungleMenu.instance;
        scene = JungleScreen.instance.world.loadingScreen;
        tap(240, 425, 20);
        tap(240, modeY, 205);
        assertEquals("level board", 2, menu.state);
    }

    private void tap(float x, float y, int frames) {
        driver.tap(x, y).play(frames);
    }

    /** The loading bar, the intro sweep along the track, then the chain rolls in. */
    private void rollIn() {
        for (int i = 0; i < 1500 && !(scene.state == 0 && scene.engines != null
                && RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
            driver.play(1);
        assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);
    }

    private int until(int max, java.util.function.BooleanSupplier done) {
        int i = 0;
        while (i < max && !done.getAsBoolean()) {
            driver.play(1);
            i++;
        }
        return i;
    }

    private Object field(String name) throws Exception {
        Field f = JungleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(scene);
    }

    private void setField(String name, Object value) throws Exception {
        Field f = JungleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(scene, value);
    }

    private static boolean playing(String music) {
        for (int i = 0; i < MusicPlayer.fileNames.length; i++)
            if (MusicPlayer.fileNames[i].endsWith(music)) return MusicPlayer.tracks[i].isPlaying();
        throw new AssertionError("no " + music);
    }

    /** How many players hold the shared sheet of that name. */
    private static int sheetUsers(String name) {
        int users = 0;
        for (int i = 0; i < AnimationPlayer.keys.size(); i++)
            if (AnimationPlayer.keys.get(i).contains("/" + name)) users += AnimationPlayer.refCounts.get(i);
        return users;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private float front() {
        return scene.engines[0].balls.getLast().getValue();
    }

    /** As if every marble had been shot away: the budget is used and no chain is left. */
    private void clearChain() {
        for (RollEngine engine : scene.engines) {
            engine.budget.count = engine.budget.target;
            engine.balls.clear();
        }
    }

    @Test
    public void winSweepsGradesSavesUnlocksAndItsPanelRetriesExitsAndBuysTheLockedNext() throws Exception {
        toBoard(305);
        for (int i = 0; i < 10; i++) JungleGame.starRecords[i] = 1;
        JungleGame.starRecords[10] = 0;
        tap(240, 605, 1); // tile 10
        rollIn();
        assertEquals(10, scene.levelOrder);

        // a moment with no marble on the track while more are still to come is no win
        for (RollEngine engine : scene.engines) engine.balls.clear();
        scene.shooter.update(0.025F);
        assertFalse(scene.starred);
        assertEquals(0, scene.state);

        clearChain();
        int score = JungleGame.getInstance().totalScore;
        int frames = until(200, () -> scene.state == 2);
        System.out.println("win: result after " + frames + " frames, score " + score + " -> "
                + JungleGame.getInstance().totalScore + ", stars " + JungleGame.starsEarned);
        assertTrue(scene.starred);
        for (RollEngine engine : scene.engines) assertTrue("bonus sweep ran", engine.bonusDone);
        assertTrue("the sweep scores 250 a step", JungleGame.getInstance().totalScore >= score + 250);
        assertTrue(JungleGame.starsEarned >= 1 && JungleGame.starsEarned <= 3);
        assertEquals(JungleGame.starsEarned, JungleGame.starRecords[10]);
        // the score with the sweep is kept (gems still falling may add to it later)
        assertTrue(JungleGame.lastScores[10] >= score + 250);
        assertTrue(JungleGame.lastScores[10] <= JungleGame.getInstance().totalScore);
        assertEquals("the next three levels open", 0, JungleGame.starRecords[13]);
        assertEquals(-1, JungleGame.starRecords[14]);
        driver.play(scene.duration + 16); // the count, the save, then the panel slides in
        float[] scales = (float[]) field("starScales");
        assertTrue("the first star shrinks as it flies in: " + scales[0], scales[0] > 1 && scales[0] < 5.5F);
        driver.play(9);

        // saved: read back from the save file
        int stars = JungleGame.starRecords[10];
        JungleGame.starRecords[10] = -1;
        JungleGame.starRecords[12] = -1;
        menu.loadSave();
        assertEquals(stars, JungleGame.starRecords[10]);
        assertEquals(0, JungleGame.starRecords[12]);

        // next onto the golden lock of level 11 with too few coins: a toast, the panel stays
        menu.coins.setCount(JungleGame.bonusValues[0] - 1);
        tap(360, 611, 2);
        assertEquals(TextConfig.notEnoughCoins, toast());
        assertEquals(2, scene.state);
        assertEquals(10, scene.levelOrder);

        // retry replays level 10 from a fresh score
        tap(120, 611, 2);
        assertEquals(0, scene.state);
        assertEquals(10, scene.levelOrder);
        assertEquals(0, JungleGame.getInstance().totalScore);
        rollIn();
        clearChain();
        until(200, () -> scene.state == 2);
        driver.play(scene.duration + 25);

        // next with the coins: they are paid and level 11 starts
        menu.coins.setCount(JungleGame.bonusValues[0] + 20);
        tap(360, 611, 2);
        assertEquals(20, menu.coins.getCount());
        assertEquals(11, scene.levelOrder);
        assertEquals(0, scene.state);
        rollIn();
        clearChain();
        until(200, () -> scene.state == 2);
        driver.play(scene.duration + 25);

        // exit returns to the board
        tap(240, 611, 2);
        assertTrue(JungleScreen.instance.world.activeScreen == menu);
        assertEquals(2, menu.state);
    }

    @Test
    public void chainInTheHoleFailsTheLevelAndItsPanelRetriesAndExits() {
        toBoard(305);
        tap(90, 200, 1); // tile 0
        rollIn();
        for (int round = 0; round < 2; round++) {
            RollEngine engine = scene.engines[0];
            float shift = engine.path.getPointCount() - 30 - front();
            for (RollEngine e : scene.engines)
                for (Ball ball : e.balls) ball.shiftValue(shift);
            int frames = until(300, () -> scene.state == 2);
            System.out.println("lose: fail result " + frames + " frames after the front neared the hole");
            assertEquals(2, scene.state);
            assertFalse(scene.starred);
            assertEquals(RollEngine.EngineState.OverState, RollEngine.stateHolder.state);
            driver.play(scene.duration + 25);
            if (round == 0) {
                // the fail panel has no next button: a tap where the win panel has it does nothing
                tap(395, 611, 2);
                assertEquals(2, scene.state);
                tap(170, 611, 2); // retry
                assertEquals(0, scene.state);
                assertEquals(0, scene.levelOrder);
                assertNotEquals(RollEngine.EngineState.OverState, RollEngine.stateHolder.state);
                rollIn();
            }
        }
        tap(310, 611, 2); // exit
        assertTrue(JungleScreen.instance.world.activeScreen == menu);
        assertEquals(2, menu.state);
    }

    @Test
    public void timedModeRunsItsClockGivesStarsAtThresholdsAndRanksTheScore() throws Exception {
        toBoard(425);
        JungleGame.starRecords[0] = 1; // cleared in normal mode: open in hard mode
        JungleGame.starRecords[1] = 0;
        tap(240, 200, 1); // tile 1 is not cleared in normal mode
        assertEquals(TextConfig.finishClassicHint, toast());
        assertEquals(2, menu.state);
        int[] ranks = { 25000, 5000, 1000 };
        System.arraycopy(ranks, 0, JungleGame.timedTopScores, 0, 3);
        tap(90, 200, 1);
        assertEquals(1, scene.mode);
        rollIn();
        int left = (Integer) field("timeLeft");
        driver.play(40);
        assertEquals("the clock runs one frame at a time", left - 40, (int) (Integer) field("timeLeft"));

        JungleGame.getInstance().addScore(LevelData.starThresholds[0][0] + 1 - JungleGame.getInstance().totalScore);
        driver.play(2);
        assertEquals("first star", 1, JungleGame.starsEarned);
        JungleGame.getInstance().addScore(LevelData.starThresholds[1][0] + 1 - JungleGame.getInstance().totalScore);
        driver.play(2);
        assertEquals("second star", 2, JungleGame.starsEarned);
        int score = JungleGame.getInstance().totalScore;

        setField("timeLeft", 41); // the last second
        int frames = until(10, () -> scene.state == 2);
        System.out.println("timed: clock ran out " + frames + " frames after 00:01, score " + score);
        assertEquals(2, scene.state);
        driver.play(scene.duration + 25);
        assertTrue(scene.starred);
        assertEquals(2, JungleGame.timedStars[0]);
        assertEquals(Arrays.toString(new int[] { 25000, score, 5000 }),
                Arrays.toString(Arrays.copyOfRange(JungleGame.timedTopScores, 0, 3)));

        tap(170, 611, 2); // retry: a new three minutes
        assertEquals(0, scene.state);
        assertEquals(7200 - 2, (int) (Integer) field("timeLeft"), 2);
        setField("timeLeft", 41);
        until(10, () -> scene.state == 2);
        driver.play(scene.duration + 25);
        assertFalse("no star at a score of 0", scene.starred);
        tap(310, 611, 2); // exit
        assertTrue(JungleScreen.instance.world.activeScreen == menu);
    }

    @Test
    public void pauseMenuByBackKeyOrButtonResumesTogglesRestartsAndQuits() {
        toBoard(305);
        int covers = sheetUsers("UI_Cover");
        tap(90, 200, 1);
        rollIn();
        driver.key(KeyEvent.KEYCODE_BACK).play(25);
        assertEquals("paused", 1, scene.state);
        float front = front();
        driver.play(10);
        assertEquals("the chain stands still", front, front(), 0);

        // pressed on resume, released on restart: nothing
        long t = SystemClock.uptimeMillis();
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 215, 0));
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 240, 290, 0));
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, 240, 290, 0));
        driver.play(30);
        assertEquals(1, scene.state);

        tap(240, 215, 25); // resume
        assertEquals(0, scene.state);
        driver.play(2);
        assertTrue("rolls again", front() > front);

        tap(438, 42, 25); // the HUD pause button
        assertEquals(1, scene.state);
        tap(240, 440, 2); // sound
        assertFalse(GameState.inputEnabled);
        tap(240, 590, 2); // music
        assertFalse(JungleGame.musicEnabled);
        assertFalse(playing("bgm_game0.ogg"));
        tap(240, 590, 2);
        assertTrue(JungleGame.musicEnabled);
        assertTrue(playing("bgm_game0.ogg"));

        JungleGame.getInstance().addScore(500);
        tap(240, 290, 2); // restart
        assertEquals(0, scene.state);
        assertEquals(0, JungleGame.getInstance().totalScore);
        assertNotEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);

        driver.key(KeyEvent.KEYCODE_BACK).play(25);
        tap(240, 365, 2); // quit
        assertTrue(JungleScreen.instance.world.activeScreen == menu);
        assertEquals(2, menu.state);
        assertEquals("the menu's sheets are loaded again, not added to", covers, sheetUsers("UI_Cover"));
        assertEquals("no logo after the logo", 0, sheetUsers("UI_Logo"));
    }

    /**
     * A drag through the given corners with a move event every 'step' px, lifted as soon as the
     * moves are longer than 'limit'. The press is on the first corner; returns the moves.
     */
    private List<float[]> drag(float limit, float step, float[]... corners) {
        List<float[]> moves = new ArrayList<>();
        float length = 0;
        outer:
        for (int c = 0; c + 1 < corners.length; c++) {
            float[] a = corners[c], b = corners[c + 1];
            int steps = (int) Math.ceil(Math.hypot(b[0] - a[0], b[1] - a[1]) / step);
            for (int s = 1; s <= steps; s++) {
                float[] p = { a[0] + (b[0] - a[0]) * s / steps, a[1] + (b[1] - a[1]) * s / steps };
                if (!moves.isEmpty()) {
                    float[] last = moves.get(moves.size() - 1);
                    length += Math.hypot(p[0] - last[0], p[1] - last[1]);
                }
                moves.add(p);
                if (length > limit) break outer;
            }
        }
        long t = SystemClock.uptimeMillis();
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1], 0));
        driver.play(1);
        for (int i = 0; i < moves.size(); i++) {
            float[] p = moves.get(i);
            driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + i, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            if (i % 20 == 19) driver.play(1);
        }
        driver.play(1);
        float[] last = moves.get(moves.size() - 1);
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + moves.size(), MotionEvent.ACTION_UP, last[0], last[1], 0));
        driver.play(2);
        return moves;
    }

    @Test
    public void drawnTrackMustPassTheGuidePointsAndBeLongEnough() {
        toBoard(305);
        JungleGame.starRecords[5] = 0;
        tap(390, 335, 1); // tile 5: LevelData marks it drawn
        until(300, () -> scene.state == 5 && !com.nordelor.marble2.config.GameScreen.loading);
        assertEquals("drawing", 5, scene.state);
        assertEquals(1, scene.guidePoints.length);
        float limit = scene.lengthLimits[5];
        float gx = scene.guidePoints[0].x, gy = scene.guidePoints[0].y;
        float far = gy < 400 ? 700 : 100, step = gy < 400 ? -60 : 60;

        // drawn slowly, long enough but away from the guide point: rejected with the reason
        drag(limit, 10, new float[] { 40, far }, new float[] { 440, far }, new float[] { 440, far + step },
                new float[] { 40, far + step }, new float[] { 40, far + 2 * step }, new float[] { 440, far + 2 * step },
                new float[] { 440, far + 3 * step }, new float[] { 40, far + 3 * step });
        assertEquals(TextConfig.pathHint, toast());
        assertEquals(5, scene.state);
        assertEquals(0, scene.path.size());
        assertFalse(scene.guideReached[0]);

        // a quick swipe (few points) through the guide point and long enough: it becomes the track
        // (and its mirror) and play starts
        float dy = gy < 400 ? 70 : -70;
        List<float[]> moves = drag(limit, 150, new float[] { 40, gy }, new float[] { gx, gy }, new float[] { 440, gy },
                new float[] { 440, gy + dy }, new float[] { 40, gy + dy }, new float[] { 40, gy + 2 * dy },
                new float[] { 440, gy + 2 * dy }, new float[] { 440, gy + 3 * dy }, new float[] { 40, gy + 3 * dy });
        assertEquals(0, scene.state);
        assertEquals("mirror mode 1 adds a copy", 2, scene.engines.length);
        float[] entry = scene.engines[0].path.getPoint(0);
        assertEquals(moves.get(0)[0], entry[0], 2);
        assertEquals(moves.get(0)[1], entry[1], 2);
        assertTrue("a swipe of " + moves.size() + " points", moves.size() < 16);
        rollIn();
        float front = front();
        driver.play(5);
        assertTrue(front() > front);

        // won on the drawn track, next leads on to level 6 and its fixed track
        clearChain();
        until(200, () -> scene.state == 2);
        assertTrue(scene.starred);
        driver.play(scene.duration + 25);
        tap(360, 611, 2);
        assertEquals(6, scene.levelOrder);
        assertEquals(0, scene.state);
        rollIn();
    }
}
