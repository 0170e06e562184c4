package com.nordelor.marble2.jungle;

import java.util.Random;

public class RandomUtil {
/**
 * 
 * randomRange(100,200) is in [100,200)
 */
static Random random = new Random();
	public static final int randomRange(int i1, int i2) {
		int i3;
		if (i1 == i2)
			i3 = i1;
		else {
			if (i1 <= i2) {
				int i4 = i2;
				i2 = i1;
				i1 = i4;
			}
			// Arguments are swapped so i2 is the lower bound; >>> 1 keeps the remainder
			// non-negative.
			i3 = i2 + (random.nextInt() >>> 1) % (i1 - i2);
		}
		return i3;
	}
}
