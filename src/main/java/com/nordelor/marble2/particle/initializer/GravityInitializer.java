package com.nordelor.marble2.particle.initializer;

import com.nordelor.particles.Particle;

/**
 * Pulls every particle down (y is up here) by one earth gravity, counted in pixels per second
 * squared.
 */
public class GravityInitializer implements SpawnModifier {

	public void apply(Particle particle) {
		particle.moveBy(0, -9.80665F);
	}
}
