/*
 * Pooled text labels whose y position falls by 1.5 per update while they fade out. obtain hands
 * out a label from a static pool, update moves and fades it, and draw renders it with the current
 * alpha. release marks it inactive so obtain can reuse it, and releaseAll empties the pool.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.GameScreen;

public class FadingLabel extends Actor {

	private static FadingLabel[] pool = new FadingLabel[32];

	public String text;
	public int color;

	public float alpha = 1f;

	public float posX;
	public float posY;

	public float speedY;

	/**
	 * Reuses the first null or inactive slot; when every slot holds an active label the pool
	 * doubles and the retry fills the first new slot, e.g. 32 active labels grow the pool to 64
	 * and fill slot 32.
	 */
	public static FadingLabel obtain(String text, int color, float posX,
			float posY) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new FadingLabel(text, color, posX, posY);
				return pool[i];
			} else if (!pool[i].active) {
				return pool[i].reset(text, color, posX, posY);
			}
		}
		FadingLabel[] grown = new FadingLabel[pool.length * 2];
		for (int i = 0; i < pool.length; i++) {
			grown[i] = pool[i];
		}
		pool = grown;
		return obtain(text, color, posX, posY);
	}

	public static void releaseAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				pool[i].dispose();
				pool[i] = null;
			}
		}
	}

	private void dispose() {

	}

	public FadingLabel(String text, int color, float posX, float posY) {
		this.reset(text, color, posX, posY);
	}

	public FadingLabel reset(String text, int color, float posX, float posY) {
		this.text = text;
		this.color = color;
		this.posX = posX;
		this.posY = posY;
		finished = false;
		active = true;
		alpha = 1f;
		speedY = -1.5f;
		return this;
	}

	@Override
	public void update() {
		// Alpha drops by 0.01 per update from 1, so a label finishes after about 100 updates;
		// finished stops updating and drawing, but the slot is reusable only after release.
		if (!finished) {
			posY += speedY;
			alpha -= 0.01f;
			if (isFadedOut()) {
				finished = true;
			}
		}
	}

	@Override
	public void release() {
		active = false;
	}

	@Override
	public void draw(FontBatch batch, float x, float y) {
		if (!finished) {
			batch.setFont(GameScreen.fallbackStyle.setLineHeight(24));
			batch.setColor(color);
			// Keeps the colour just set but replaces its alpha with the fade value.
			batch.setColor(batch.colorRed, batch.colorGreen, batch.colorBlue, alpha);
			batch.drawString(text, posX, posY, 3);
			batch.setColor(1, 1, 1, 1);
		}
	}

	public boolean isFadedOut() {
		if (alpha < 0) {
			alpha = 0;
			return true;
		}

		return false;
	}
}
