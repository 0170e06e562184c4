/*
 * Float rectangle given by its top-left corner and size, with y growing downward as getBottom
 * shows, plus helpers for its edges, center and point containment.
 */
package com.nordelor.marble2.util;

public class Rect {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rect() {
	}

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean isWithin(float x, float y) {
		return isWithinBounds(x, y);
	}

	public float getBottom() {
		return y + height;
	}

	/**
	 * Containment is half-open: the left and top edges count, the right and bottom edges do not. A
	 * negative width or height always gives false.
	 */
	public boolean isWithinBounds(float pointX, float pointY) {
		float w = width;
		float h = height;
		if (w >= 0 && h >= 0) {
			float left = this.x;
			float top = this.y;
			if (pointX >= left && pointY >= top) {
				final float right = w + left;
				final float bottom = h + top;
				if ((right < left || right > pointX) && (bottom < top || bottom > pointY)) {
					return true;
				}
			}
		}
		return false;
	}

	public float getCenterX() {
		return x + width / 2;
	}

	public float getCenterY() {
		return y + height / 2;
	}

	public float getRight() {
		return x + width;
	}
}
