package com.nordelor.marble2.gdx.graphics.fonts;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.FloatArray;

/**
 * BitmapFont as the font code uses it: one scale for both axes, the line height at scale 1, text
 * bounds, and a draw that puts extra pixels between letters.
 */
public class GameFont extends BitmapFont {
	private final float baseHeight;
	private final GlyphLayout bounds = new GlyphLayout();
	private final GlyphLayout layout = new GlyphLayout();

	public GameFont(FileHandle fontFile, TextureRegion region, boolean flip) {
		super(fontFile, region, flip);
		baseHeight = getLineHeight();
	}

	public void setScale(float scale) {
		getData().setScale(scale);
	}

	/**
	 * The line height at scale 1, whatever the scale is now.
	 */
	public float getBaseHeight() {
		return baseHeight;
	}

	/**
	 * Also the unscaled line height; callers multiply it by the scale.
	 */
	public float getHeight() {
		return baseHeight;
	}

	/**
	 * Measures the text at the current scale. The next call reuses the returned layout.
	 */
	public GlyphLayout getBounds(String text) {
		bounds.setText(this, text);
		return bounds;
	}

	/**
	 * Draws like draw(batch, text, x, y), with every letter after the first moved spacing pixels
	 * further from the one before it.
	 */
	public void draw(Batch batch, String text, float x, float y, int spacing) {
		layout.setText(this, text);
		for (int r = 0; r < layout.runs.size; r++) {
			// Entry 0 is the run's offset and the last entry the width of its last letter; the
			// ones between are the advances from letter to letter.
			FloatArray advances = layout.runs.get(r).xAdvances;
			for (int i = 1; i < advances.size - 1; i++)
				advances.items[i] += spacing;
		}
		draw(batch, layout, x, y);
	}
}
