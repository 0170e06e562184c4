/*
 * Pooled label that swells, then shrinks while sliding, fading over about 50 updates before
 * notifying its listener. The pool works as in the other text effects. draw ignores textX and
 * textY and always places the text at the design centre.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.jungle.GameScreen;
import com.nordelor.marble2.font.FontBatch;

public class RisingText extends Actor {
    public String text;
    public float textX, textY;
    public float velocityY;
    public int color;
    public float offsetY;
    public float alpha = 1;
    public boolean descending;
    private int timer;

    private static RisingText[] pool = new RisingText[32];

    public RisingText(String text, int color, float x, float y) {
        reset(text, color, x, y);
    }

    public static RisingText obtain(String text, int color, float x, float y) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null) {
                pool[i] = new RisingText(text, color, x, y);
                return pool[i];
            } else if (!pool[i].active) {
                return pool[i].reset(text, color, x, y);
            }
        }
        // pool is full: double its size and retry
        RisingText[] tmp = new RisingText[pool.length * 2];
        for (int i = 0; i < pool.length; i++)
            tmp[i] = pool[i];
        pool = tmp;
        return obtain(text, color, x, y);
    }

    @Override
    public void draw(FontBatch batch, float originX, float originY) {
        if (!finished) {
            GameScreen.fallbackStyle.setBaseSize(50, -10);
            // The line height tracks timer, which climbs from 50 to 92 in 21 updates and then
            // drops by 1 per update. The base size is restored to 8 afterwards for other users of
            // fallbackStyle.
            batch.setFont(GameScreen.fallbackStyle.setLineHeight(timer));
            batch.setColor(color);
            batch.setColor(batch.colorRed, batch.colorGreen, batch.colorBlue, alpha);
            // offsetY changes only while descending, by -5 per update, so the text ends about 145
            // toward smaller y.
            if (descending)
                batch.drawString(text, GameState.designCenterX, GameState.designCenterY + offsetY,
                        3);
            else 
                batch.drawString(text, GameState.designCenterX, GameState.designCenterY, 3);
            batch.setColor(1f, 1f, 1f, 1f);
            GameScreen.fallbackStyle.setBaseSize(8, -10);
        }
    }

    public RisingText reset(String text, int color, float x, float y) {
        this.text = text;
        this.color = color;
        this.textX = x;
        this.textY = y;
        this.finished = false;
        this.active = true;
        this.alpha = 1.0f;
        this.velocityY = 5;
        this.timer = 50;
        this.offsetY = 0;
        this.descending = false;

        return this;
    }

    @Override
    public void release() {
        active = false;
    }

    @Override
    public void update() {
        if (!finished) {
            // The switch is checked before stepping, so the timer peaks at 92. Once set,
            // descending is cleared only by reset.
            if (timer > 90)
                descending = true;
            if (!descending) {
                timer += 2;
            } else {
                offsetY -= 5;
                timer -= 1;
            }
            // Alpha falls in both phases, so the lifetime stays near 50 updates whatever the phase
            // switch does. The listener is notified before finished is set.
            alpha -= 0.02f;

            if (isFaded()) {
                listener.onFinished();
                finished = true;
            }
        }
    }

    public boolean isFaded() {
        if (alpha < 0) {
            alpha = 0;
            return true;
        }
        return false;
    }
}
