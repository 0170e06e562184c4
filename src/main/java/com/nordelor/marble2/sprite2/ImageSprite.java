/*
 * Draws a TextureSlice at the camera-shifted position with the sprite's width, height and mode
 * through TextPainter, and adds a debug bottom-edge line when GameConfig.debugOverlay is set.
 */
package com.nordelor.marble2.sprite2;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.util.TextPainter;

public class ImageSprite extends MapSprite {
    public byte mode;
    public TextureSlice image;
    public String text;

    @Override
    public void draw(FontBatch batch, float cameraX, float cameraY) {
        if (isVisible()) {
            TextPainter.drawSprite(batch, image, x + cameraX, y
                    + cameraY, 0, 0, width, height, mode);
        }

        // Debug overlay. It draws the bottom edge even when the sprite is hidden.
        if (GameConfig.debugOverlay) {
            batch.setColor(0x8800ff00);
            batch.drawLine(x + cameraX, getBottom() + cameraY,
                    x + cameraX + width, getBottom() + cameraY);
        }
    }

    @Override
    public void release() {
        if (image != null) {
            image.release();
            // Clearing image makes a repeated release do nothing.
            image = null;
        }
    }
}
