package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Changes a value over a particle's life: onSpawn gives the starting value, and onUpdate runs
 * before each update of a live particle.
 */
public interface UpdateModifier {

	void onSpawn(Particle particle);

	void onUpdate(Particle particle);
}
