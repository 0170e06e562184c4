package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.audio.Sound;
import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.core.RollPath;
import com.nordelor.marble2.jungle.effect.Actor;
import com.nordelor.marble2.jungle.effect.FloatingText;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Play jobs 2, 3 and 12 (aim, shoot and swap; matches; music and sounds), each played from
 * AndroidLauncher with touches on the 480x800 screen in level 0 (shooter at 245,410, its track
 * runs along the top and down the right side first).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsATest {
    private GdxDriver driver;
    private JungleScene scene;
    private final List<String> sounds = new ArrayList<>();
    private final List<String> scores = new ArrayList<>();
    private Map<Actor, float[]> shownTexts = new IdentityHashMap<>();
    /** Arranged chain balls, kept free of the power-ups the game hands out at random every second. */
    private final List<Ball> plain = new ArrayList<>();

    /** Starts the game and plays its logo into the main menu. */
    private void startToMainMenu() {
        driver = GdxDriver.startGame();
        for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
            driver.play(1);
        assertEquals("main menu", 1, JungleMenu.instance.state);
        scene = JungleScreen.instance.world.loadingScreen;
    }

    /** Enters a level as the board does, then plays its loading bar and intro until the chain rolls. */
    private void enterLevel(int row, int slot) {
        scene.setLevel(row, slot, 0);
        JungleMenu.instance.startPendingLevel();
        playUntilRolling();
    }

    private void playUntilRolling() {
        for (int i = 0; i < 700 && !(scene.engines != null
                && RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
            play(1);
        assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);
    }

    /** Plays frames, noting each "+N" score text that appears (the +200 of each popped ball aside). */
    private void play(int frames) {
        for (int i = 0; i < frames; i++) {
            for (Ball ball : plain) ball.state = 0;
            driver.play(1);
            // A pooled text is new when it was not shown on the last frame, or shows other text
            // or starts again from lower down.
            Map<Actor, float[]> shown = new IdentityHashMap<>();
            for (Actor actor : new ArrayList<>(JungleScene.effects)) {
                if (actor instanceof FloatingText && actor.active) {
                    FloatingText text = (FloatingText) actor;
                    float[] before = shownTexts.get(actor);
                    shown.put(actor, new float[] {text.text.hashCode(), text.y});
                    if ((before == null || before[0] != text.text.hashCode() || text.y > before[1] + 5)
                            && !text.text.equals("+200"))
                        scores.add(text.text);
                }
            }
            shownTexts = shown;
        }
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        driver.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private void tap(float x, float y) {
        driver.tap(x, y);
        play(1);
    }

    /** Notes the name of every sound the game plays from now on. */
    private void recordSounds() {
        for (int i = 0; i < SoundPlayer.sounds.length; i++) {
            Sound sound = SoundPlayer.sounds[i];
            String name = SoundPlayer.paths[i].replaceAll(".*/|\\.ogg$", "");
            SoundPlayer.sounds[i] = (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(),
                    new Class<?>[] {Sound.class}, (proxy, method, args) -> {
                        if (method.getName().equals("play")) sounds.add(name);
                        try {
                            return method.invoke(sound, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        }
    }

    private static boolean musicPlaying(String name) {
        for (int i = 0; i < MusicPlayer.fileNames.length; i++) {
            if (MusicPlayer.fileNames[i].endsWith("/" + name + ".ogg")) return MusicPlayer.tracks[i].isPlaying();
        }
        throw new AssertionError("no music " + name);
    }

    /** Colours the chain from the front backwards (last entry = front ball), free of power-ups. */
    private int colourFront(LinkedList<Ball> chain, int skip, int... coloursToFront) {
        int first = chain.size() - skip - coloursToFront.length;
        for (int i = 0; i < coloursToFront.length; i++) {
            chain.get(first + i).setColorIndex(coloursToFront[i]);
            plain.add(chain.get(first + i));
        }
        return first;
    }

    /** A tap between two chain balls: aims there, and the release fires the shooter's front ball. */
    private void shootBetween(Ball a, Ball b, int colour) {
        scene.shooter.balls[0].setColorIndex(colour);
        scene.shooter.balls[0].state = 0;
        tap((a.posX + b.posX) / 2, (a.posY + b.posY) / 2);
    }

    @Test
    public void dragAimsReleaseFiresTapOnShooterSwaps() {
        driver = GdxDriver.startGame().play(201);
        scene = JungleScreen.instance.world.loadingScreen;
        tap(240, 425); // start
        play(20);
        tap(240, 305); // normal mode
        play(205);
        tap(90, 205); // level 1 on the board
        assertSame(scene, JungleScreen.instance.world.activeScreen);
        playUntilRolling();
        BallShooter shooter = scene.shooter;
        assertEquals(245, BallShooter.anchorX, 0);
        assertEquals(410, BallShooter.anchorY, 0);

        // A drag aims: while the finger moves nothing is fired.
        touch(MotionEvent.ACTION_DOWN, 245, 250);
        play(1);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        play(1);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        play(1);
        assertNull("aiming only", shooter.getFiredBall());
        // The aim line points at the finger, at most 150 long.
        float ax = shooter.aimX - 245, ay = shooter.aimY - 410;
        assertEquals(0, (ax * (100 - 410) - ay * (100 - 245)) / Math.hypot(145, 310), 1.5);
        assertTrue(ax < 0 && ay < 0 && Math.hypot(ax, ay) <= 151);
        Ball front = shooter.balls[0];
        Ball second = shooter.balls[1];
        Ball third = shooter.balls[2];

        // The release fires the front ball; the queue moves up.
        touch(MotionEvent.ACTION_UP, 100, 100);
        play(1);
        assertSame("the front ball flies", front, shooter.getFiredBall());
        assertSame(second, shooter.balls[0]);
        assertSame(third, shooter.balls[1]);

        // A second release while it flies does not fire again.
        tap(400, 600);
        assertSame(front, shooter.getFiredBall());
        assertSame(second, shooter.balls[0]);

        // It flies along the aim (from 245,410 towards 100,100) until it lands on the chain.
        float lastDistance = 0;
        for (int i = 0; i < 40 && shooter.getFiredBall() == front; i++) {
            float dx = front.posX - 245, dy = front.posY - 410;
            float offAim = Math.abs(dx * (100 - 410) - dy * (100 - 245)) / (float) Math.hypot(145, 310);
            assertTrue("off the aim by " + offAim, offAim < 2);
            assertTrue(Math.hypot(dx, dy) >= lastDistance);
            lastDistance = (float) Math.hypot(dx, dy);
            play(1);
        }
        assertNull(shooter.getFiredBall());
        assertTrue("landed in the chain", scene.engines[0].balls.contains(front));

        // A tap on the shooter swaps the queue: each ball takes the colour of the one behind it,
        // a wild ball (its own animation) among them.
        shooter.balls[1].activate(7);
        play(10);
        List<Integer> onTrack = new ArrayList<>();
        for (Ball ball : scene.engines[0].balls)
            if (!onTrack.contains(ball.getColorIndex())) onTrack.add(ball.getColorIndex());
        int c0 = onTrack.get(0), c1 = onTrack.get(1), c2 = onTrack.get(2); // three colours to tell apart
        shooter.balls[0].setColorIndex(c0);
        shooter.balls[1].setColorIndex(c1);
        shooter.balls[2].setColorIndex(c2);
        tap(245, 410);
        assertNull("a swap fires nothing", shooter.getFiredBall());
        assertEquals(c1, shooter.balls[0].getColorIndex());
        assertEquals(c2, shooter.balls[1].getColorIndex());
        assertEquals(c0, shooter.balls[2].getColorIndex());
        play(5);

        // A shot down the screen misses the chain, leaves the screen and ends the multiplier.
        JungleGame.getInstance().bonusActive = 400;
        JungleGame.getInstance().bonusMultiplier = 1;
        Ball miss = shooter.balls[0];
        miss.state = 0; // a plain ball, not one of the shooter's random power-up balls
        int chainBalls = scene.engines[0].balls.size();
        tap(245, 790);
        assertSame(miss, shooter.getFiredBall());
        float lastY = 0;
        for (int i = 0; i < 40 && shooter.getFiredBall() == miss; i++) {
            lastY = miss.posY;
            play(1);
        }
        assertNull("gone", shooter.getFiredBall());
        assertTrue("left at the bottom: " + lastY, lastY > 780);
        assertFalse(scene.engines[0].balls.contains(miss));
        assertEquals(0, JungleGame.getInstance().bonusActive);
        assertEquals(0, JungleGame.getInstance().bonusMultiplier, 0);
        assertTrue(scene.engines[0].balls.size() >= chainBalls);
    }

    @Test
    public void runsOfThreePopScoreAndChain() {
        startToMainMenu();
        enterLevel(0, 0);
        recordSounds();
        RollEngine engine = scene.engines[0];
        LinkedList<Ball> chain = engine.balls;
        RollEngine.activatePause(); // the chain stands still while the shots are set up
        play(1);

        // From the back: 2, A A, B B, A, 3, 2 (front). A B between the Bs pops them (+30); the
        // front part slides back, its A meets the two As and pops them as a chain (+90).
        colourFront(chain, 0, 2, 0, 0, 1, 1, 0, 3, 2);
        int n = chain.size();
        Ball slider = chain.get(n - 2);
        float sliderBefore = slider.getValue();
        Ball shot = scene.shooter.balls[0];
        scores.clear(); // texts of an earlier test's game, still in the static effects list
        shootBetween(chain.get(n - 5), chain.get(n - 4), 1);
        for (int i = 0; i < 40 && !chain.contains(shot); i++)
            play(1);
        assertEquals("a shot that lands makes the chain one longer", n + 1, chain.size());
        play(6);
        assertEquals("three popped", n - 2, chain.size());
        assertEquals(List.of("+30"), scores);
        for (int i = 0; i < 120 && chain.size() > n - 5; i++)
            play(1);
        assertEquals("the chain popped three more", n - 5, chain.size());
        assertEquals(List.of("+30", "+90"), scores);
        assertEquals(1, JungleGame.getInstance().maxChain);
        // The shot pushed the front part one slot on; it slid back over the three popped slots.
        assertTrue("the front part slid back", slider.getValue() < sliderBefore - 60);
        assertTrue(sounds.contains("depth1"));
        assertTrue(sounds.contains("depth2"));

        // The next pop extends the combo: 3 balls at combo 3.
        play(5);
        int first = colourFront(chain, 2, 2, 1, 1, 3); // before the two balls of the front part
        n = chain.size();
        shootBetween(chain.get(first + 1), chain.get(first + 2), 1);
        for (int i = 0; i < 60 && chain.size() > n - 2; i++)
            play(1);
        assertEquals(n - 2, chain.size());
        assertEquals(List.of("+30", "+90", "+90"), scores);

        // A shot that misses ends the combo, so the next pop scores as the first did.
        tap(245, 790);
        play(30);
        first = colourFront(chain, 3, 2, 1, 1, 3); // behind the lone ball left by the last pop
        n = chain.size();
        shootBetween(chain.get(first + 1), chain.get(first + 2), 1);
        for (int i = 0; i < 60 && chain.size() > n - 2; i++)
            play(1);
        assertEquals(n - 2, chain.size());
        assertEquals(List.of("+30", "+90", "+90", "+30"), scores);
        assertEquals(3, JungleGame.getInstance().maxCombo);
        assertTrue("the pops scored, with +200 for every popped ball", JungleGame.getInstance().totalScore > 240);
    }

    /** The nearest chain ball to x,y. */
    private static Ball ballNear(LinkedList<Ball> chain, float x, float y) {
        Ball near = null;
        for (Ball ball : chain)
            if (near == null || Math.hypot(ball.posX - x, ball.posY - y) < Math.hypot(near.posX - x, near.posY - y))
                near = ball;
        return near;
    }

    @Test
    public void gapShotCounts() {
        // Level 2: the shooter stands at 240,690 below a track that runs right along y=90, then
        // back left along y=230; the chain fills both rows.
        startToMainMenu();
        enterLevel(0, 1);
        recordSounds();
        LinkedList<Ball> chain = scene.engines[0].balls;
        RollEngine.activatePause();
        play(1);

        // 2 B B 3 on the lower row; a B pops the Bs and leaves a gap between 2 and 3.
        int k = chain.indexOf(ballNear(chain, 300, 230));
        int[] colours = {2, 1, 1, 3};
        for (int i = 0; i < 4; i++) {
            chain.get(k - 2 + i).setColorIndex(colours[i]);
            plain.add(chain.get(k - 2 + i));
        }
        Ball before = chain.get(k - 2), after = chain.get(k + 1);
        int n = chain.size();
        shootBetween(chain.get(k - 1), chain.get(k), 1);
        for (int i = 0; i < 40 && chain.size() != n - 2; i++)
            play(1);
        assertEquals(n - 2, chain.size());
        assertEquals(0, JungleGame.getInstance().gapCount);
        play(5);
        assertTrue("a gap", after.getValue() - before.getValue() > 3 * RollPath.getBallSpacing());

        // A shot through the gap goes on to the upper row, where it makes a run: a gap shot.
        float gapX = (before.posX + after.posX) / 2, gapY = (before.posY + after.posY) / 2;
        float t = (690 - 90) / (690 - gapY);
        Ball target = ballNear(chain, 240 + (gapX - 240) * t, 90);
        int j = chain.indexOf(target);
        colours = new int[] {2, 0, 0, 0, 2};
        for (int i = 0; i < 5; i++) {
            chain.get(j - 2 + i).setColorIndex(colours[i]);
            plain.add(chain.get(j - 2 + i));
        }
        n = chain.size();
        scene.shooter.balls[0].setColorIndex(0);
        scene.shooter.balls[0].state = 0;
        tap(gapX, gapY);
        for (int i = 0; i < 60 && chain.size() >= n; i++)
            play(1);
        assertTrue("the upper run popped", chain.size() <= n - 3);
        assertFalse(chain.contains(target));
        assertEquals("one gap shot", 1, JungleGame.getInstance().gapCount);
        assertTrue(sounds.contains("gap"));
    }

    @Test
    public void musicAndSoundsFollowTheScene() {
        startToMainMenu();
        assertTrue(musicPlaying("bgm_menu"));
        recordSounds();
        scene.setLevel(1, 0, 0); // scene 1 plays bgm_game1
        JungleMenu.instance.startPendingLevel();
        for (int i = 0; i < 300 && scene.engines == null; i++)
            play(1);
        play(1);
        assertFalse(musicPlaying("bgm_menu"));
        assertTrue(musicPlaying("bgm_game1"));
        assertFalse(musicPlaying("bgm_game0"));
        playUntilRolling();
        assertTrue("the intro's sound", sounds.contains("path"));
        assertTrue("the roll-in", musicPlaying("bgm_roll"));
        scene.shooter.balls[0].state = 0;
        tap(240, 100);
        assertTrue(sounds.contains("shoot"));
        play(20);
        tap(245, 410);
        assertTrue(sounds.contains("changeball"));

        // The chain nearing the hole: the danger track plays in place of the scene's.
        RollEngine engine = scene.engines[0];
        float danger = engine.path.getPointCount() * JungleGame.crawlZoneStart + 40 - engine.balls.getLast().getValue();
        for (Ball ball : engine.balls) ball.shiftValue(danger);
        play(3);
        assertTrue(scene.dangerous);
        assertTrue(musicPlaying("bgm_danger"));
        assertFalse(musicPlaying("bgm_game1"));

        // The pause menu's music button turns it off, and on again: back to the danger track.
        driver.key(KeyEvent.KEYCODE_BACK);
        play(30);
        assertEquals("pause menu", 1, scene.state);
        Keyframe music = scene.menuButtons[5];
        tap(music.getCenterX(), music.getCenterY());
        assertFalse(JungleGame.musicEnabled);
        assertFalse(musicPlaying("bgm_danger"));
        tap(music.getCenterX(), music.getCenterY());
        assertTrue(JungleGame.musicEnabled);
        assertTrue(musicPlaying("bgm_danger"));
        assertFalse(musicPlaying("bgm_game1"));
    }
}
