package com.nordelor.marble2.particle.emitter;

import com.badlogic.gdx.math.MathUtils;

/**
 * Spawns on the outline of a circle of the given radius around the center.
 */
public class CircleOutlineParticleEmitter extends SpawnSource {
	private final float radius;

	public CircleOutlineParticleEmitter(float centerX, float centerY, float radius) {
		super(centerX, centerY);
		this.radius = radius;
	}

	public void getPosition(float[] out) {
		float angle = randomAngle();
		put(out, this.radius * MathUtils.cos(angle), this.radius * MathUtils.sin(angle));
	}
}
