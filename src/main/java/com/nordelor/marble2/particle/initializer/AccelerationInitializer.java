package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a constant acceleration picked within the ranges, in pixels per second
 * squared with y up. Particle.moveBy turns it into that pull.
 */
public class AccelerationInitializer implements SpawnModifier {
	private final float minAccelerationX;
	private final float maxAccelerationX;
	private final float minAccelerationY;
	private final float maxAccelerationY;

	public AccelerationInitializer(float minAccelerationX, float maxAccelerationX, float minAccelerationY, float maxAccelerationY) {
		this.minAccelerationX = minAccelerationX;
		this.maxAccelerationX = maxAccelerationX;
		this.minAccelerationY = minAccelerationY;
		this.maxAccelerationY = maxAccelerationY;
	}

	public void apply(Particle particle) {
		particle.moveBy(MathUtils.random(this.minAccelerationX, this.maxAccelerationX),
				MathUtils.random(this.minAccelerationY, this.maxAccelerationY));
	}
}
