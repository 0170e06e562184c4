/*
 * Mutable integer x/y pair that prints as "pt x y".
 */
package com.nordelor.marble2.util;

public class Point {

	public int x;
	public int y;

	public Point() {

	}

	public Point(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	public String toString() {
		return "pt " + x + " " + y;
	}

}
