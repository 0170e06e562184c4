/*
 * Checks what a TileMap draws from its marble list and its layer sprites: with nothing to draw,
 * the visible count stays 0, and in sprite-only mode only the marble inside the scrolled view is
 * drawn. marble() makes 10x10 marbles whose drawBody only records them, so the test sees exactly
 * which ones the map chose to draw.
 */
package com.nordelor.marble2.sprite;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.sprite2.MapSprite;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A map draws its marbles and layer sprites within the scrolled view. */
@RunWith(RobolectricTestRunner.class)
public class TileMapTest {

    private static Marble marble(float x, float y, List<Marble> drawn) {
        Marble m = new Marble() {
            @Override
            public void drawBody(FontBatch batch, float cameraX, float cameraY) {
                drawn.add(this);
            }
        };
        m.x = x;
        m.y = y;
        m.width = 10;
        m.height = 10;
        return m;
    }

    @Test
    public void noLayerSpritesAndNoMarblesDrawNothing() {
        TileMap map = new TileMap(null);
        map.spritesLayer1 = new MapSprite[0];
        map.visibleCache = new MapSprite[0];
        // With both sprite arrays empty and no marble in the list, visibleCount must stay 0.
        map.drawSpriteChain(map.spriteList, map.spritesLayer1, null, 0, 0, true);
        assertEquals(0, map.visibleCount);
    }

    @Test
    public void spriteOnlyModeDrawsTheMarblesInTheScrolledView() {
        GdxDriver.startGame();
        List<Marble> drawn = new ArrayList<>();
        TileMap map = new TileMap(null);
        map.spriteOnlyMode = true;
        map.viewWidth = 480;
        map.viewHeight = 800;
        // The view then spans x 300 to 780, so the marble at x 600 is inside, while the one at x
        // 100 ends at 110 and falls outside.
        map.scrollX = 300;
        Marble inView = marble(600, 100, drawn);
        // Two marbles chained head to next: render must walk the list and skip the one out of
        // view.
        map.spriteList.head = inView;
        inView.next = marble(100, 100, drawn);
        FontBatch batch = new FontBatch();
        batch.setCamera(new OrthographicCamera(480, 800));
        batch.begin();
        map.render(batch, 0, 0, true);
        batch.end();
        assertEquals(1, drawn.size());
        assertEquals(inView, drawn.get(0));
    }
}
