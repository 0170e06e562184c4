package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a start rotation, in degrees, picked between minRotation and maxRotation.
 */
public class RotationInitializer implements SpawnModifier {
	private final float minRotation;
	private final float maxRotation;

	public RotationInitializer(float minRotation, float maxRotation) {
		this.minRotation = minRotation;
		this.maxRotation = maxRotation;
	}

	public void apply(Particle particle) {
		particle.setRotation(MathUtils.random(this.minRotation, this.maxRotation));
	}
}
