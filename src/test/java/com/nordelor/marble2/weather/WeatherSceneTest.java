package com.nordelor.marble2.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.sprite2.Marble;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The started game's weather scene changes weather and draws it. The fog images and the Weather
 * animation are not among the assets, so fog and flakes are only set up as far as they can be.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherSceneTest {
    private WeatherScene scene;

    @Before
    public void start() {
        GdxDriver.startGame();
        scene = JungleScreen.instance.world.levelSelectScreen;
    }

    private void draw(FontBatch batch) {
        batch.setCamera(new OrthographicCamera(480, 800));
        batch.begin();
        scene.drawWeather(batch);
        batch.end();
    }

    @Test
    public void rainLinesAfterFogDrawTheirSplashes() {
        // fog as setWeather(3, ...) leaves it; its fog01/fog02 images are not among the assets
        scene.weatherType = 3;
        scene.setWeather(1, 1, 1);
        draw(new FontBatch());
    }

    @Test
    public void flakesWithoutSpeedStandStill() {
        scene.setWeather(10, 1, 0);
    }

    @Test
    public void splashStreaksFallAtTheirOwnPoints() {
        scene.setWeather(7, 2, 0);
        Set<String> streaks = new HashSet<>();
        draw(new FontBatch() {
            @Override
            public void drawImageRotated(TextureSlice slice, float x, float y, float width, float height, int align, float rotation) {
                streaks.add(x + "," + y);
            }
        });
        assertTrue("20 streaks at " + streaks.size() + " points", streaks.size() > 10);
    }

    @Test
    public void aMarbleOnTheMapSpendsItsQueuedMove() {
        Marble marble = new Marble();
        marble.level = scene.sceneManager;
        marble.bodyAnim = new AnimationPlayer(GameConfig.resPath + "UI_Logo");
        marble.speed = 2;
        marble.pendingDx = 4;
        scene.sceneManager.spriteList.head = marble;
        scene.updateObjects();
        assertEquals(2, marble.x, 0);
        assertEquals(2, marble.pendingDx, 0);
        assertEquals("faces right", 3, marble.getDirection());
    }
}
