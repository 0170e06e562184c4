/*
 * Starts the whole game with GdxDriver, plays up to 400 frames until the menu reaches state 1,
 * then enters level 0 the way the level board does. It then plays up to 600 frames, until the
 * engines exist and the shared RollEngine.stateHolder reaches NormalState. Along the way it checks
 * that the loading bar never goes back, counts the TitleState intro frames, tries a shot at the
 * tenth of them, and notes whether InitState was seen. Finally it compares the scene with a fresh
 * SpawnBudget for level 0 and checks that the lead ball moves forward along its path for 20
 * frames.
 */
package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.core.RollPath;
import com.nordelor.marble2.jungle.level.SpawnBudget;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level from LevelData entered as the level board enters it (setLevel, then the loading bar that
 * calls loadAssets and loadLevel), and played frame by frame through JungleScene and its RollEngine
 * (play job 1: the level loads and starts).
 */
@RunWith(RobolectricTestRunner.class)
public class JungleSceneTest {

    @Test
    public void chainAdvancesAlongItsTrackEachFrame() {
        GdxDriver driver = GdxDriver.startGame();
        // Stops as soon as the menu state is 1, or after 400 frames; a menu that never gets there
        // shows up as later assertions failing.
        for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
            driver.play(1);
        JungleScene scene = JungleScreen.instance.world.loadingScreen;
        scene.setLevel(0, 0, 0);
        JungleMenu.instance.startPendingLevel();
        // The loading bar, then the intro that runs along the track, then the chain rolls in.
        int bar = 0;
        int introFrames = 0;
        boolean rolledIn = false;
        // The 600-frame cap keeps the test from hanging if NormalState never comes; the assertions
        // after the loop then show which step was not reached.
        for (int i = 0; i < 600 && !(scene.engines != null
                && RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++) {
            if (GameScreen.loading) {
                // bar holds the highest progress seen so far, so every frame's progress must be at
                // least the one before it.
                assertTrue("the bar only fills", GameScreen.loadProgress >= bar);
                bar = GameScreen.loadProgress;
            }
            if (scene.engines != null && RollEngine.stateHolder.state == RollEngine.EngineState.TitleState) {
                introFrames++;
                // Only on the tenth intro frame; the continue skips the play call at the end of
                // the loop because the tap already played a frame.
                if (introFrames == 10) {
                    // A shot during the intro is not fired.
                    Ball next = scene.shooter.balls[0];
                    driver.tap(240, 100);
                    driver.play(1);
                    assertNull(scene.shooter.getFiredBall());
                    assertSame(next, scene.shooter.balls[0]);
                    continue;
                }
            }
            // The |= keeps rolledIn true once InitState has been seen on any frame, even after the
            // engine moves on to NormalState.
            rolledIn |= scene.engines != null && RollEngine.stateHolder.state == RollEngine.EngineState.InitState;
            driver.play(1);
        }
        assertTrue("the loading bar filled", bar > 90);
        assertEquals(100, GameScreen.loadProgress);
        assertFalse(GameScreen.loading);
        assertEquals("playing", 0, scene.state);
        assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);
        assertTrue(rolledIn);

        // Level 0 as LevelData and SpawnBudget give it: its sheet, track, shooter and budget.
        assertNotNull("lev00's treasure spots", scene.sparkPoints);
        // Selected separately with the same 0,0, so the expected values do not come from the scene
        // being checked.
        SpawnBudget level = new SpawnBudget();
        level.select(0, 0);
        assertEquals(level.count(), scene.engines.length);
        RollPath track = level.createPath(0);
        assertEquals(track.getPointCount(), scene.engines[0].path.getPointCount());
        assertEquals("entry near 20,80", track.getPoint(0)[0], scene.engines[0].path.getPoint(0)[0], 0);
        assertEquals(track.getPoint(0)[1], scene.engines[0].path.getPoint(0)[1], 0);
        // Both entry coordinates must lie within 1.5 of (20,80).
        assertEquals(20, track.getPoint(0)[0], 1.5F);
        assertEquals(80, track.getPoint(0)[1], 1.5F);
        // A 300-point track needs at least 300 / 30 = 10 intro frames.
        assertTrue("the intro sweeps the whole track, 30 points a frame",
                introFrames >= track.getPointCount() / 30);
        assertEquals(245, BallShooter.anchorX, 0);
        assertEquals(410, BallShooter.anchorY, 0);
        RollEngine.SpawnBudget budget = level.createSettings();
        assertEquals(60, budget.target);
        assertEquals(budget.target, scene.engines[0].budget.target);
        assertTrue(scene.engines[0].budget.count >= budget.initial);
        // The first ball's path value must be no more than one ball spacing behind the start of
        // the track.
        assertTrue("rolled in", scene.engines[0].balls.getFirst().getValue() >= -RollPath.getBallSpacing());
        assertEquals(4, JungleGame.colourCount);

        RollEngine engine = scene.engines[0];
        // The last ball in the list is the lead one, and front keeps its path value from the frame
        // before.
        float front = engine.balls.getLast().getValue();
        for (int frame = 0; frame < 20; frame++) {
            driver.play(1);
            Ball lead = engine.balls.getLast();
            assertTrue("front at frame " + frame + ": " + lead.getValue() + " after " + front,
                    lead.getValue() > front);
            float[] point = engine.path.getPoint(lead.getValue());
            // The drawn position must lie within 0.5 of the path point at the ball's value, so
            // position keeps up with progress along the path.
            assertEquals(point[0], lead.posX, 0.5F);
            assertEquals(point[1], lead.posY, 0.5F);
            front = lead.getValue();
        }
    }
}
