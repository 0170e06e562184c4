package com.nordelor.marble2.particle.emitter;

import com.badlogic.gdx.math.MathUtils;

/**
 * Base of every emitter shape. The shape's center from the PST file is kept as an offset from the
 * source position, so a source at (100, 50) with center (0, 10) spawns around (100, 60). A source
 * that was never placed spawns around the center itself.
 */
public abstract class SpawnSource implements PositionSource {
	protected float centerX;
	protected float centerY;
	protected float x;
	protected float y;

	public SpawnSource(float centerX, float centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Writes the shape point (dx, dy), measured from the center, as an absolute spawn point.
	 */
	protected void put(float[] out, float dx, float dy) {
		out[0] = this.x + this.centerX + dx;
		out[1] = this.y + this.centerY + dy;
	}

	/**
	 * A random angle in radians, 0 inclusive to a full turn exclusive.
	 */
	protected static float randomAngle() {
		return MathUtils.random() * MathUtils.PI2;
	}
}
