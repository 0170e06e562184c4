package com.nordelor.lib.math.curve.bezier;

/**
 * One axis of a cubic Bezier segment. RollPath builds one per axis per segment from the four
 * control values.
 */
public class BezierCurve {
	public static final int DEFAULT_MODE = 0;

	private final double[] values;

	public BezierCurve(int mode, double[] v) {
		this.values = v.clone();
	}

	/**
	 * The cubic Bernstein form; t slightly above 1 extrapolates past the end value.
	 */
	public double valueAt(double t) {
		double u = 1.0 - t;
		return u * u * u * this.values[0] + 3.0 * u * u * t * this.values[1] + 3.0 * u * t * t * this.values[2]
				+ t * t * t * this.values[3];
	}
}
