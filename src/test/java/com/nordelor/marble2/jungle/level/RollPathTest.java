package com.nordelor.marble2.jungle.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.nordelor.marble2.jungle.LevelData;
import com.nordelor.marble2.jungle.core.RollPath;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;

/**
 * A level's track as loadLevel builds it: SpawnBudget's control points, sampled by RollPath
 * through BezierCurve into points one unit apart, so that balls placed RollPath.getBallSpacing()
 * points apart sit one ball width apart from the entry to the hole.
 */
public class RollPathTest {

    /** GameState reads the screen size when it loads; a 480x800 screen is all it needs. */
    @Before
    public void screen() {
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[] {Graphics.class}, (proxy, method, args) -> method.getName().equals("getWidth") ? 480 : 800);
    }

    @Test
    public void samplesTrackAtBallSpacing() {
        int level = LevelData.levelOrderMap[0];
        SpawnBudget budget = new SpawnBudget();
        budget.select(level / LevelData.levelsPerScene, level % LevelData.levelsPerScene);
        RollPath path = budget.createPath(0);
        float[][] waypoints = budget.paths.get(0);
        ArrayList<float[]> points = path.getPath();

        float[] entry = waypoints[0];
        float[] hole = waypoints[waypoints.length - 1];
        assertEquals(entry[0], points.get(0)[0], 1.0F);
        assertEquals(entry[1], points.get(0)[1], 1.0F);
        assertEquals(hole[0], points.get(points.size() - 1)[0], 1.0F);
        assertEquals(hole[1], points.get(points.size() - 1)[1], 1.0F);

        // The appended end point closes the track and may lie nearer than one unit.
        for (int i = 0; i + 2 < points.size(); i++)
            assertEquals("step at " + i, 1.0, distance(points.get(i), points.get(i + 1)), 0.05);
        for (float[] p : points)
            assertTrue("on screen: " + p[0] + "," + p[1], p[0] >= 0 && p[0] <= 480 && p[1] >= 0 && p[1] <= 800);

        int slot = RollPath.getBallSpacing();
        for (int i = 0; i + slot < points.size(); i++) {
            double gap = distance(points.get(i), points.get(i + slot));
            assertTrue("ball gap at " + i + ": " + gap, gap > slot - 4 && gap <= slot + 1);
        }
    }

    private static double distance(float[] a, float[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }
}
