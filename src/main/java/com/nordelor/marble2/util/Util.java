/*
 * Shared static helpers for random numbers, angles and distances, rectangle tests, string
 * splitting and wrapping by TextStyle width, and image or stream loading. All random helpers draw
 * from the single shared Random.
 */
package com.nordelor.marble2.util;

import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.font.TextStyle;
import com.nordelor.marble2.font.TextureSlice;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class Util {

	public static Random random = new Random();

	/**
	 * Converts the atan2 angle to degrees and rotates it by 270. A target to the right gives 270,
	 * and one directly below (larger y) gives 90 + 270 = 360, so 0. The atan2 range keeps the sum
	 * from going negative before the modulo.
	 */
	public static float angle(float x1, float y1, float x2, float y2) {
		return (float) (270.0D + 180.0D * Math.atan2(y2 - y1, x2 - x1) / Math.PI) % 360;
	}

	public static int nextNonNegativeInt() {
		// The unsigned shift clears the sign bit, so the result is in [0, 2^31). nextBoundedInt
		// takes it modulo bound, which must be positive or the division throws.
		return random.nextInt() >>> 1;
	}

	public static int nextBoundedInt(int bound) {
		return (random.nextInt() >>> 1) % bound;
	}

	public static int intDistance(int x1, int y1, int x2, int y2) {
		// The squared distance is computed in int arithmetic, then passed to isqrt as a long.
		return (int) isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	// Integer square root, computed bit by bit
	public static final long isqrt(long n) {
		// Floor square root: each step tests one bit pair from the highest down. For n = 10 this
		// yields 3.
		long c = 0, d = 0x4000000000000000L, e;
		while (d != 0) {
			e = c + d;
			if (n >= e) {
				n -= e;
				c = (c >> 1) + d;
			} else {
				c >>= 1;
			}
			d >>= 2;
		}
		return c;
	}

	public static Velocity fromPolar(float x, float y, double angle, float speed) {
		final Velocity ret = new Velocity();
		// The stored angle is shifted by 90 and x and y are ignored. For angle 0: dx = cos(180°) *
		// speed = -speed and dy = 0. For angle 90: dx = 0 and dy = speed.
		ret.angle = angle - 90;
		ret.dx = (float) (Math.cos(Math.toRadians(180 - angle)) * speed);
		ret.dy = (float) (Math.sin(Math.toRadians(180 - angle)) * speed);
		return ret;
	}

	public static class Velocity {
		public double angle;
		public float dx = 0;
		public float dy = 0;
	}

	public static DataInputStream openStream(String path) {
		return new DataInputStream(FileResolver.resolveDefault(path).read());
	}

	public static boolean isInRect(float x, float y, float rectX, float rectY,
	                               float rectWidth, float rectHeight) {

		// First check bounds
		if (rectWidth <= 0 || rectHeight <= 0) {
			return false;
		}

		// Then check coordinates
		if (x < rectX || y < rectY) {
			return false;
		}

		// Finally check boundaries
		if (x < rectX || x > rectX + rectWidth) {
			return false;
		}

		if (y < rectY || y > rectY + rectHeight) {
			return false;
		}

		return true;
	}

	public static boolean rectsOverlap(float x1, float y1, float w1, float h1,
	                                    float x2, float y2, float w2, float h2) {
		// Compares center distances with half the summed sizes, so rectangles that only touch
		// count as overlapping.
		float xd = Math.abs((x1 + w1 / 2) - (x2 + w2 / 2));
		float yd = Math.abs((y1 + h1 / 2) - (y2 + h2 / 2));
		return (xd <= (w1 + w2) / 2 && yd <= (h1 + h2) / 2);
	}

	public static boolean rollUnder(int target, int ceiling) {
		// Roughly a target/(ceiling+1) chance, since randomInRange includes both ends.
		return randomInRange(0, ceiling) < target;
	}

	public static float[] normalizedDirection(float fromX, float fromY, float toX, float toY, float speed) {
		float[] ret = new float[2];
		float diffX = toX - fromX;
		float diffY = toY - fromY;
		// Scales by the Manhattan length, so |dx| + |dy| equals speed. From (0,0) to (3,1) at
		// speed 8 this gives (6, 2). Coincident points divide 0 by 0 and give NaN.
		float total = Math.abs(diffX) + Math.abs(diffY);
		ret[0] = (diffX / total) * speed;
		ret[1] = (diffY / total) * speed;
		return ret;
	}

	public static String[] wrapText(TextStyle font, String text, float maxWidth) {
		Vector lines = new Vector();
		StringBuffer currentLine = new StringBuffer();

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);

			// Wraps per character: a character that would push the line past maxWidth starts the
			// next line.
			if (font.measureString(currentLine.toString() + text.charAt(i)) > maxWidth) {
				lines.addElement(currentLine.toString());
				currentLine.delete(0, currentLine.toString().length());
				currentLine.append(ch);
			} else {
				currentLine.append(ch);
			}
		}

		lines.addElement(currentLine.toString());

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// If the delimiter is not empty, split by word and wrap; else fall back to character wrap
	public static String[] wrapTextBySeparator(TextStyle font, String text, float maxWidth, String delimiter) {
		String[] lines;
		if (!delimiter.equals("")) {
			String[] words = split(text, delimiter);
			Vector lineList = new Vector();
			float currentWidth = 0.0F;
			int lineStart = 0;

			for (int i = 0; i < words.length; i++) {
				// Each word is charged its width plus one space. On overflow, the earlier words
				// are emitted, each followed by a space, and the count restarts from the current
				// word, so every line ends with a trailing space.
				currentWidth += font.measureString(words[i]) + font.measureChar(' ');
				if (currentWidth > maxWidth) {
					StringBuffer lineContent = new StringBuffer();
					for (; lineStart < i; lineStart++)
						lineContent.append(words[lineStart]).append(" ");
					lineList.addElement(lineContent.toString());
					currentWidth = font.measureString(words[i]);
					currentWidth += font.measureChar(' ');
					lineStart = i;
				}
			}

			StringBuffer lastLine = new StringBuffer();
			for (; lineStart < words.length; lineStart++)
				lastLine.append(words[lineStart]).append(" ");
			lineList.addElement(lastLine.toString());

			lines = new String[lineList.size()];
			lineList.copyInto(lines);
		} else {
			lines = Util.wrapText(font, text, maxWidth);
		}
		return lines;
	}

	public static String[] split(String input, String delimiter) {
		int start = 0;
		int end = (-1);
		Vector result = new Vector();
		end = input.indexOf(delimiter);
		// Keeps empty pieces. "a,,b" split by "," gives ["a", "", "b"], and "a," gives ["a", ""].
		while (end < input.length() && end != (-1)) {
			result.addElement(input.substring(start, end));
			start = end + delimiter.length();
			end = input.indexOf(delimiter, start);
		}

		result.addElement(input.substring(start));
		String[] stringResult = new String[result.size()];

		int c = 0;
		while (c < result.size()) {
			stringResult[c] = ((String) result.elementAt(c));
			c++;
		}

		return stringResult;
	}

	public static double distance(float x1, float y1, float x2, float y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public static int randomInRange(int min, int max) {
		// Both ends are included. For min 2 and max 5 the value is taken modulo 4, then 2 is
		// added, giving 2 to 5.
		return nextNonNegativeInt() % (max - min + 1) + min;
	}

	public static TextureSlice loadImage(String path) {
		// Any path not ending in .jpg or .png gets ".png" appended, so "icon" loads "icon.png".
		if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
			path = path + ".png";
		}
		TextureSlice image = null;
		try {
			image = TextureSlice.load(path);
		} catch (IOException ex) {
			// a missing image yields null
		}

		return image;
	}


	public static boolean coinFlip() {
		// True when the drawn int is even; for a negative odd int the remainder is -1, so the
		// result is false.
		return random.nextInt() % 2 == 0;
	}

	// Returns a value in [0.0, 1.0)
	public static float nextFloat() {
		return random.nextFloat();
	}

	public static float floatDistance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
}
