/*
 * Draws one map cell at a screen position as a tileSize square: the image region from its top-left
 * corner with the tile's layer, or, when no image is set, a square filled with color.
 */
package com.nordelor.marble2.sprite;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;
import com.nordelor.marble2.util.TextPainter;

public class Tile {

    public TextureSlice image;
    public int frame;
    public byte layer;
    private int color;


    public void draw(FontBatch g, float screenX, float screenY) {
        if (image != null) {
            TextPainter.drawSprite(g, image, screenX, screenY,
                    0, 0, TileMap.tileSize, TileMap.tileSize, layer);
        } else {
            g.setColor(color);
            g.fillRect(screenX, screenY, TileMap.tileSize, TileMap.tileSize);
        }
    }
}
