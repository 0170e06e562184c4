/*
 * Describes a text style by kind, style bits and padding, and binds it lazily to one of the shared
 * FontBatch fonts so that it can measure text. Styles come from getDefault, from the getCached
 * factory, or from the constructor that wraps a given font. Each measuring method calls
 * resolveFont first. When no font can be bound, each falls back to fixed sizes.
 */
package com.nordelor.marble2.font;

import com.nordelor.marble2.gdx.graphics.fonts.GameFont;

import java.util.Hashtable;

public final class TextStyle {

	private static TextStyle defaultStyle = null;
	private static TextStyle[] presets = new TextStyle[] { defaultStyle, defaultStyle };
	private static Hashtable cache = new Hashtable();

	private int kind;
	private int styleMask;
	private int padding;
	public GameFont font;

	/**
	 * Rejects a kind outside 0, 32 and 64, or a padding outside 0, 8, 16 and 32. A mask is
	 * accepted if it is zero or has bit 1, 2 or 4 set, so mask 8 alone throws
	 * IllegalArgumentException.
	 */
	private TextStyle(int id, int mask, int pad) {
		if (id != 0 && id != 32 && id != 64) {
			throw new IllegalArgumentException();
		}
		styleMask = mask;
		if (!this.isPlain() && !this.isBold() && !this.isItalic()
				&& !this.isOutlined()) {
			throw new IllegalArgumentException();
		}
		if (pad != 8 && pad != 0 && pad != 16 && pad != 32) {
			throw new IllegalArgumentException();
		}
		kind = id;
		padding = pad;
		resolveFont();
	}

	/**
	 * Wraps an already loaded font and skips validation; mask 8 is set here, although the private
	 * constructor would reject it.
	 */
	public TextStyle(GameFont gameFont) {
		kind = 0;
		styleMask = 8;
		padding = 32;
		font = gameFont;
	}

	public static TextStyle getDefault() {
		if (defaultStyle == null) {
			// Created on first call and shared afterwards.
			defaultStyle = new TextStyle(0, 0, 0);
		}
		return defaultStyle;
	}

	/**
	 * Styles are cached by their three arguments.
	 */
	public static TextStyle getCached(int id, int mask, int pad) {
		// For example, (32, 1, 8) gives the key "32,1,8". Invalid arguments throw in the
		// constructor before anything is cached.
		String key = id + "," + mask + "," + pad;
		TextStyle result = (TextStyle) cache.get(key);
		if (result == null) {
			result = new TextStyle(id, mask, pad);
			cache.put(key, result);
		}
		return result;
	}

	/**
	 * Extra width added per character by both measure methods, before scaling.
	 */
	public int spacing;
	public float baseWidth;
	public float baseHeight;
	/**
	 * Applies only to measureChar and measureString results; the scaled-size getters use the
	 * font's own scale instead.
	 */
	public float scale = 1.0F;
	private float baseScale = 1.0F;
	private int size = 32;
	private int lineHeight;
	private int previousSpacing;

	public float measureChar(char ch) {
		resolveFont();
		// Without a bound font, every character counts as 12 before scaling.
		return (font == null ? 12.0F : font.getBounds("" + ch).width + spacing)
				* scale;
	}

	public float measureString(String text) {
		resolveFont();
		// Spacing counts once per character. For example, a 20-wide "ab" with spacing 2 and scale
		// 1.5 gives (20 + 2*2) * 1.5 = 36, while a missing font gives 12 * scale whatever the
		// length.
		return (font == null ? 12.0F : font.getBounds(text).width + spacing
				* text.length()) * scale;
	}

	public void setBaseSize(float sizeX, float sizeY) {
		baseWidth = sizeX;
		baseHeight = sizeY;
	}

	public void setSpacing(int newSpacing) {
		previousSpacing = spacing;
		spacing = newSpacing;
	}

	public float getFontHeight() {
		resolveFont();
		return font == null ? 32.0F : font.getHeight() * font.getScaleX();
	}

	public TextStyle setLineHeight(int height) {
		lineHeight = height;
		return this;
	}

	public float getScaledWidth() {
		resolveFont();
		return font == null ? baseWidth : font.getScaleX() * baseWidth;
	}

	public float getScaledHeight() {
		resolveFont();
		return font == null ? baseHeight : font.getScaleY() * baseHeight;
	}

	public int getPadding() {
		return padding;
	}

	public int getLineHeight() {
		// Zero means "not set": the font's line height is then read and kept, so setLineHeight(0)
		// causes a fresh read.
		if (lineHeight == 0 && font != null)
			lineHeight = (int) font.getLineHeight();
		return lineHeight;
	}

	public boolean isBold() {
		return (styleMask & 0x1) != 0;
	}

	public boolean isItalic() {
		return (styleMask & 0x2) != 0;
	}

	public int hashCode() {
		// Unequal styles can give equal sums, and equals is not overridden; getCached relies on
		// its string key instead.
		return styleMask + padding + kind;
	}

	public boolean isPlain() {
		return styleMask == 0;
	}

	public boolean isOutlined() {
		return (styleMask & 0x4) != 0;
	}

	public void resolveFont() {
		if (font == null) {
			// Only masks 0, 2 and 1 map to a font; any other mask, such as 4 or 3, leaves font
			// null, so the fallback sizes apply.
			if (styleMask == 0)
				font = FontBatch.fontDefault;
			else if (styleMask == 2)
				font = FontBatch.fontItalic;
			else if (styleMask == 1)
				font = FontBatch.fontBold;

		}
	}
}
