package com.nordelor.marble2.particle.emitter;

import com.badlogic.gdx.math.MathUtils;

/**
 * Spawns anywhere inside the ellipse with radii radiusX and radiusY around the center. The square
 * root spreads points evenly over the area instead of crowding the middle.
 */
public class CircleParticleEmitter extends SpawnSource {
	private final float radiusX;
	private final float radiusY;

	public CircleParticleEmitter(float centerX, float centerY, float radiusX, float radiusY) {
		super(centerX, centerY);
		this.radiusX = radiusX;
		this.radiusY = radiusY;
	}

	public void getPosition(float[] out) {
		float angle = randomAngle();
		float distance = (float) Math.sqrt(MathUtils.random());
		put(out, this.radiusX * distance * MathUtils.cos(angle), this.radiusY * distance * MathUtils.sin(angle));
	}
}
