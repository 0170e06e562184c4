package com.nordelor.marble2.particle.emitter;

import com.badlogic.gdx.math.MathUtils;

/**
 * Spawns on the edge of a width by height rectangle centered on (x, y). A point is picked along
 * the whole perimeter, so longer sides get more particles.
 */
public class RectangleOutlineParticleEmitter extends SpawnSource {
	private final float width;
	private final float height;

	public RectangleOutlineParticleEmitter(float x, float y, float width, float height) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	public void getPosition(float[] out) {
		float halfWidth = this.width * 0.5F;
		float halfHeight = this.height * 0.5F;
		float along = MathUtils.random() * (this.width + this.height);
		// The first width of the walk lies on a horizontal side, the rest on a vertical one.
		float side = MathUtils.randomBoolean() ? 1 : -1;
		if (along < this.width) {
			put(out, along - halfWidth, side * halfHeight);
		} else {
			put(out, side * halfWidth, along - this.width - halfHeight);
		}
	}
}
