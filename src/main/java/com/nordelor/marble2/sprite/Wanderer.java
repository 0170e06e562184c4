/*
 * Draws its image at its map position minus the level's scroll, then moves it one pixel per axis
 * each time that axis's timer reaches the absolute delay. The delay's sign sets direction and zero
 * stops that axis; with xDelay -3, x drops by one every third update. Once the image is fully off
 * one edge it jumps to the opposite edge.
 */
package com.nordelor.marble2.sprite;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;

public class Wanderer {
    public int x;
    public int y;
    public int xDelay;
    public int yDelay;
    public int xTimer;
    public int yTimer;
    public TileMap level;
    public boolean active;
    public TextureSlice image;

    public void release() {
        if (image != null) {
            image.release();
            image = null;
        }
    }

    public void update(FontBatch g) {
        int screenX = x - level.scrollX;
        int screenY = y - level.scrollY;

        g.drawImageAligned(image, screenX, screenY, 20);

        xTimer++;
        yTimer++;

        if (xDelay != 0 && xTimer == Math.abs(xDelay)) {
            xTimer = 0;
            if (xDelay > 0) {
                x++;
            } else {
                x--;
            }
        }

        if (yDelay != 0 && yTimer == Math.abs(yDelay)) {
            yTimer = 0;
            if (yDelay > 0) {
                y++;
            } else {
                y--;
            }
        }

        if (x + image.getWidth() < 0) {
            x = level.mapWidth;
        } else if (x > level.mapWidth) {
            x = 0;
        }
        if (y + image.getHeight() < 0) {
            y = level.mapHeight;
        } else if (y > level.mapHeight) {
            y = 0;
        }
    }
}
