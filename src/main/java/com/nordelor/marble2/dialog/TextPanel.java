/*
 * Holds a colour-coded message laid out for on-screen display. parseText expands bracketed
 * symbols, wraps the text with its colour codes removed, and records each code's colour along with
 * its position in the stripped text. draw then walks the wrapped lines one character at a time,
 * switching colour at those positions. A single line is centred horizontally, and the block of
 * lines is centred vertically. startTime is set in the constructor so that isExpired can compare
 * elapsed time against durationMs. setAsCurrent publishes the panel as GameState.currentOverlay.
 */
package com.nordelor.marble2.dialog;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.script.ScriptCommands;
import com.nordelor.marble2.option.MarbleColor;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;

public abstract class TextPanel
{
	/**
	 * Parallel to offsets: colors[i] becomes the drawing colour once the running character count
	 * reaches offsets[i].
	 */
	protected int[] colors;
	protected int[] offsets;
	public boolean timed;
	public String[] lines;
	public long startTime = 0L;
	/**
	 * The default lifetime is 2000 ms; setDuration(-1) replaces it with Integer.MAX_VALUE.
	 */
	private int durationMs = 2000;

	public TextPanel() {
		this.timed = true;

		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Offsets are positions in the stripped text. For a code at index 0, two plain characters,
	 * then a code at index 3, the offsets are 0 and 3 - 1 = 2. parseText overwrites both arrays
	 * after this returns.
	 */
	private String[] wrapLines(String text, int maxWidth)
	{
		int idx = 0;

		int codeCount = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (MarbleColor.indexOfCode(text.charAt(i)) != -1)
				++codeCount;
		}
		this.colors = new int[codeCount];
		this.offsets = new int[codeCount];
		StringBuffer buffer = new StringBuffer();
		int codeIndex = 0;
		while (idx < text.length())
		{
			char ch = text.charAt(idx);
			int colorIndex = MarbleColor.indexOfCode(ch);
			if (colorIndex != -1) {
				this.colors[codeIndex] = MarbleColor.rgbValues[colorIndex];
				this.offsets[codeIndex] = (idx - codeIndex);
				++codeIndex;
			}
			else
			{
				buffer.append(ch);
			}
			++idx;
		}

		return Util.wrapText(GameConfig.metrics, buffer.toString(), maxWidth);
	}

	public void setDuration(int ms) {
		if (ms == -1)
			this.durationMs = Integer.MAX_VALUE;
		else
			this.durationMs = ms;
	}

	public void draw(FontBatch batch)
	{
		float textX;
		float lineWidth = GameConfig.metrics.measureString(this.lines[0]);
		float startX;
		// A single line is centred; several lines start at one eighth of the width, for example 30
		// when designWidth is 240.
		if (this.lines.length == 1)
			startX = (GameState.designWidth - GameConfig.metrics.measureString(this.lines[0])) / 2.0F;
		else {
			startX = GameState.designWidth >> 3;
		}
		// Centres the block vertically: with designHeight 320, three lines and lineHeight 20, the
		// first line sits at (320 - 60) / 2 = 130.
		float startY = (GameState.designHeight - this.lines.length * GameConfig.lineHeight) / 2.0F;

		float boxLeft = startX - 5.0F;
		float boxTop = startY - 5.0F;
		float boxWidth = lineWidth + 10;

		float boxHeight = this.lines.length * GameConfig.metrics.getFontHeight() + 10.0F;
		int srcIdx = 0;
		// Needs colors to hold at least one entry; parseText adds a leading code when the text
		// lacks one.
		batch.setColor(this.colors[srcIdx]);
		// offset is never reset between lines, so it counts characters across the whole stripped
		// text, just as the stored offsets do.
		float offset = 0.0F;
		for (int lineIdx = 0; lineIdx < this.lines.length; ++lineIdx) {
			textX = startX;
			for (srcIdx = 0; srcIdx < this.lines[lineIdx].length(); ++srcIdx, offset += 1.0F) {
				// Switch colour where a colour code was removed from the text
				for (int i = 0; i < this.offsets.length; ++i) {
					if (offset == this.offsets[i]) {
						batch.setColor(this.colors[i]);
						break;
					}
				}
				char ch = this.lines[lineIdx].charAt(srcIdx);
				// Each character is drawn separately, so the colour can change in the middle of a
				// line.
				batch.drawString("" + ch, textX, startY, 20);

				textX = textX + batch.getFont().measureChar(ch);
			}

			startY += GameConfig.lineHeight;
		}
	}

	protected void parseText(String text, int maxWidth)
	{
		int idx = 0;

		// Brackets are expanded before wrapping so that the substituted values are measured too.
		text = ScriptCommands.expandBrackets(null, text);
		// Wrapping uses the text before any default code is added; the colour arrays are rebuilt
		// from the adjusted text below.
		this.lines = wrapLines(text, maxWidth);
		boolean missingFirst = true;
		for (int i = 0; i < MarbleColor.codes.length; ++i) {
			// Requires non-empty text.
			if (text.charAt(0) == MarbleColor.codes[i]) {
				missingFirst = false;
				break;
			}
		}

		// Text without a leading colour code gets the default code 'D'
		if (missingFirst)
		{
			text = 'D' + text;
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); ++i) {
			boolean valid = true;
			for (int j = 0; j < MarbleColor.codes.length; ++j) {
				if (text.charAt(i) == MarbleColor.codes[j]) {
					valid = false;
					break;
				}
			}

			if (valid) {
				buffer.append(text.charAt(i));
			}
		}
		int codeCount = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (MarbleColor.indexOfCode(text.charAt(i)) != -1)
				++codeCount;
		}
		// These arrays replace those filled by wrapLines. Because the text now starts with a code,
		// the first offset is 0 and drawing begins with a set colour.
		this.colors = new int[codeCount];
		this.offsets = new int[codeCount];
		buffer = new StringBuffer();
		int codeIndex = 0;
		while (idx < text.length())
		{
			char ch = text.charAt(idx);
			int colorIndex = MarbleColor.indexOfCode(ch);
			if (colorIndex != -1) {
				this.colors[codeIndex] = MarbleColor.rgbValues[colorIndex];
				this.offsets[codeIndex] = (idx - codeIndex);
				++codeIndex;
			}
			else
			{
				buffer.append(ch);
			}
			++idx;
		}
	}

	public boolean isExpired()
	{
		// The comparison is strict, so the panel expires only after more than durationMs has
		// passed.
		return System.currentTimeMillis() - this.startTime > this.durationMs;
	}

	public void dismiss() {
		// Dismissal hands control to GameScreen.processQueue.
		GameScreen.processQueue();
	}

	public void setAsCurrent() {
		GameState.currentOverlay = this;
	}
}
