package com.nordelor.marble2.particle.emitter;

/**
 * Where an emitter spawns its particles. setPosition places the source (y up, as ParticleEmitter
 * hands it on), and getPosition writes one spawn point into out[0] and out[1].
 */
public interface PositionSource {

	void getPosition(float[] out);

	void setPosition(float x, float y);
}
