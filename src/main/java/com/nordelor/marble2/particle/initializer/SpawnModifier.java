package com.nordelor.marble2.particle.initializer;

import com.nordelor.particles.Particle;

/**
 * Sets a value on a particle once, when it is spawned.
 */
public interface SpawnModifier {

	void apply(Particle particle);
}
