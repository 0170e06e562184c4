/*
 * Pooled floating label that shrinks and fades in place, then notifies its listener. Callers take
 * an instance from obtain, run update and draw each frame, and call release so the slot can be
 * reused.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.font.FontBatch;

/**
 * Pooled text whose alpha drops 0.02 per update from 1, so it finishes after about 50 updates.
 * life falls by 2 per update alongside it and sets the font size.
 */
public class FadingText extends Actor {
	public String text;
	public float textX, textY;
	public float velocityY;
	public int color;
	public float alpha = 1;
	private int life;

	/**
	 * Shared by every instance. A slot is reused only after release clears active, so a finished
	 * but unreleased text keeps its slot.
	 */
	private static FadingText[] pool = new FadingText[32];

	public FadingText(String text, int color, float x, float y) {
		reset(text, color, x, y);
	}

	public static FadingText obtain(String text, int color, float x, float y) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new FadingText(text, color, x, y);
				return pool[i];
			} else if (!pool[i].active) {
				return pool[i].reset(text, color, x, y);
			}
		}
		// pool is full: double its size and retry
		FadingText[] tmp = new FadingText[pool.length * 2];
		for (int i = 0; i < pool.length; i++)
			tmp[i] = pool[i];
		pool = tmp;
		// The retry stops at the first empty slot, which sits at the old length, e.g. index 32
		// when all 32 slots were taken.
		return obtain(text, color, x, y);
	}

	public static void releaseAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null)
				pool[i].dispose();
			pool[i] = null;
		}
	}

	private void dispose() {

	}

	@Override
	public void draw(FontBatch batch, float originX, float originY) {
		if (!finished) {
			// The line height tracks life, which runs from 120 down to about 20 over the fade. The
			// shared font's base size is put back to 8 after drawing so other text using fontSmall
			// is unaffected.
			GameState.fontSmall.setBaseSize(50, -10);
			batch.setFont(GameState.fontSmall.setLineHeight(life));
			batch.setColor(color);

			batch.setColor(batch.colorRed, batch.colorGreen, batch.colorBlue, alpha);

			batch.drawString(text, textX, textY, 3);

			batch.setColor(1, 1, 1, 1); // reset color
			GameState.fontSmall.setBaseSize(8, -10);
		}
	}

	public FadingText reset(String text, int color, float x, float y) {
		this.text = text;
		this.color = color;
		this.textX = x;
		this.textY = y;
		this.finished = false;
		this.active = true;
		this.alpha = 1.0f;
		this.velocityY = -1.5f;
		this.life = 120;

		return this;
	}

	@Override
	public void release() {
		active = false;
	}

	@Override
	public void update() {
		if (!finished) {
			life -= 2;
			alpha -= 0.02f;

			if (isFaded()) {
				finished = true;
				listener.onFinished();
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
