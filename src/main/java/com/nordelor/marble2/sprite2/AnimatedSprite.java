/*
 * Plays one AnimationPlayer loaded from GameConfig.resPath plus a slot name, sizing the sprite
 * from the first keyframe of the chosen frame set. draw advances the player on each call while
 * visible; in normal mode a finished animation is released and the sprite hidden, while
 * middleStart first plays the action half the animation count past frame, then hands over to
 * normal mode. reload rebuilds the player from resourceName after release.
 */
package com.nordelor.marble2.sprite2;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Rect;

public class AnimatedSprite extends MapSprite {
    private static final int MIDDLE_START_FRAME_COUNT = 1;

    public boolean middleStart;
    public String resourceName;
    public AnimationPlayer anim;
    public int frame;
    /**
     * Stays -1 unless the three-argument constructor sets it; it is advance's second argument in
     * load and in normal drawing.
     */
    private int speed = -1;

    public AnimatedSprite() {
    }

    public AnimatedSprite(String slotName, int frameIndex, int speedOffset) {
        speed = speedOffset;
        load(slotName, frameIndex);
    }

    @Override
    public void release() {
        if (anim != null) {
            anim.release();
            anim = null;
        }
    }

    @Override
    public void draw(FontBatch batch, float cameraX, float cameraY) {
        if (isVisible())
            if (!middleStart) {
                anim.advance(frame, speed);

                if (anim.isDone()) {
                    release();
                    setVisible(false);
                } else {
                    anim.drawAt(batch, getX() + cameraX, y + cameraY + height);
                }
            } else {
                // Example: 8 animations and frame 2 play index 6; when it ends, middleStart clears
                // and later draws play frame 2.
                anim.advance((anim.getAnimationCount() >> 1) + frame,
                        MIDDLE_START_FRAME_COUNT);
                if (anim.isDone())
                    middleStart = false;

                anim.drawAt(batch, getX() + cameraX, y + cameraY + height);
            }
    }

    public void load(String slotName, int frameIndex) {
        // records it for later reloading
        resourceName = new StringBuilder(String.valueOf(
                GameConfig.resPath)).append(slotName).toString();
        frame = frameIndex;
        anim = new AnimationPlayer(
                new StringBuilder(String.valueOf(GameConfig.resPath))
                        .append(slotName).toString());
        anim.advance(frameIndex, speed);

        Rect bounds = anim.getFrameSet(frameIndex).frames[0].getBounds();
        width = (int) bounds.width;
        height = (int) bounds.height;
    }

    @Override
    public float getX() {
        // Returns the horizontal centre: x 10 and width 33 give 10 + 16 = 26.
        return x + (width >> 1);
    }

    public void reload() {
        if (anim != null)
            release();

        anim = new AnimationPlayer(resourceName);
    }
}
