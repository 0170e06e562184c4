package com.nordelor.marble2.particle.emitter;

/**
 * Spawns every particle at the center.
 */
public class PointParticleEmitter extends SpawnSource {

	public PointParticleEmitter(float x, float y) {
		super(x, y);
	}

	public void getPosition(float[] out) {
		put(out, 0, 0);
	}
}
