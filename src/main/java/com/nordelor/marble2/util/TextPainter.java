/*
 * Static drawing helpers that forward to a FontBatch; the coloured variants leave the batch colour
 * changed after they return.
 */
package com.nordelor.marble2.util;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;

public final class TextPainter {

	public static void drawSprite(FontBatch g, TextureSlice image, float x, float y, float regionX, float regionY, int width, int height, int orientation) {
		g.drawImageRegion(image, regionX, regionY, width, height, orientation, x, y, 20);
	}

	public static void drawText(FontBatch g, String text, float x, float y, int anchor) {
		g.drawString(text, x, y, anchor);
	}

	public static void drawTextColored(FontBatch g, String text, float x, float y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Draws the text at the eight one-pixel offsets in the outline colour, then once at the exact
	 * position in the text colour on top. The batch is left set to textColor.
	 */
	public static void drawOutlinedText(FontBatch g, String text, float x, float y, int anchor,
	                                     int outlineColor, int textColor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}
}
