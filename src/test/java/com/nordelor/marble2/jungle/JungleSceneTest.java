package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.RollEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A level from LevelData entered as the level board enters it (setLevel, then the loading bar that
 * calls loadAssets and loadLevel), and played frame by frame through JungleScene and its RollEngine.
 */
@RunWith(RobolectricTestRunner.class)
public class JungleSceneTest {

    @Test
    public void chainAdvancesAlongItsTrackEachFrame() {
        GdxDriver driver = GdxDriver.startGame();
        for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
            driver.play(1);
        JungleScene scene = JungleScreen.instance3.world.loadingScreen;
        scene.setLevel(0, 0, 0);
        JungleMenu.instance.startPendingLevel();
        // The loading bar, then the intro that runs along the track, then the chain rolls in.
        for (int i = 0; i < 600 && !(scene.engines != null
                && RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
            driver.play(1);
        assertEquals("playing", 0, scene.state);
        assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);

        RollEngine engine = scene.engines[0];
        float front = engine.balls.getLast().getValue();
        for (int frame = 0; frame < 20; frame++) {
            driver.play(1);
            Ball lead = engine.balls.getLast();
            assertTrue("front at frame " + frame + ": " + lead.getValue() + " after " + front,
                    lead.getValue() > front);
            float[] point = engine.path.getPoint(lead.getValue());
            assertEquals(point[0], lead.posX, 0.5F);
            assertEquals(point[1], lead.posY, 0.5F);
            front = lead.getValue();
        }
    }
}
