package com.nordelor.marble2.jungle;

import java.util.Random;

public class RandomUtil {
/**
 * 
 * randomRange(100,200) is in [100,200)
 */
static Random random = new Random();
	public static final int randomRange(int bound1, int bound2) {
		int result;
		if (bound1 == bound2)
			result = bound1;
		else {
			if (bound1 <= bound2) {
				int swap = bound2;
				bound2 = bound1;
				bound1 = swap;
			}
			// Arguments are swapped so bound2 is the lower bound; >>> 1 keeps the remainder
			// non-negative.
			result = bound2 + (random.nextInt() >>> 1) % (bound1 - bound2);
		}
		return result;
	}
}
