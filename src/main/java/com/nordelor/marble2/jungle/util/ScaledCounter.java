/*
 * Stores a count twice, once as is and once multiplied by a random scale; getCount restores the
 * plain count from the scaled copy when the two disagree.
 */
package com.nordelor.marble2.jungle.util;

import com.nordelor.marble2.util.Util;

public class ScaledCounter {

	private int scaledValue;
	private int count;
	private int scale = Util.nextBoundedInt(64) + 64;

	public int getCount() {
		// The scaled copy wins if the plain count no longer matches it
		if (count * scale != scaledValue) {
			// With scale 80 and count 5, scaledValue is 400; if count alone becomes 9, 9 * 80 =
			// 720 differs from 400, so count goes back to 400 / 80 = 5.
			count = scaledValue / scale;
		}
		return count;
	}

	public void add(int v) {
		setCount(count + v);
	}

	public void setCount(int count) {
		this.count = count;
		scaledValue = scale * count;
	}

	public void subtract(int v) {
		setCount(count - v);
	}

	@Override
	public String toString() {
		return "" + getCount();
	}

}
