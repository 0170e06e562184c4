package com.nordelor.marble2.particle.modifier;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a life time between minLifeTime and maxLifeTime seconds. Particle.update
 * kills it once its age passes that time.
 */
public class ExpireModifier implements UpdateModifier {
	private final float minLifeTime;
	private final float maxLifeTime;

	public ExpireModifier(float minLifeTime, float maxLifeTime) {
		this.minLifeTime = minLifeTime;
		this.maxLifeTime = maxLifeTime;
	}

	public void onSpawn(Particle particle) {
		particle.setLifeTime(MathUtils.random(this.minLifeTime, this.maxLifeTime));
	}

	public void onUpdate(Particle particle) {
	}
}
