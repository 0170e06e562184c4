package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Fades alpha from fromAlpha to toAlpha while the particle's age runs from fromTime to toTime
 * (seconds). The particle starts at fromAlpha and keeps the last value after the window.
 */
public class AlphaModifier implements UpdateModifier {
	private final float fromAlpha;
	private final float toAlpha;
	private final float fromTime;
	private final float toTime;

	public AlphaModifier(float fromAlpha, float toAlpha, float fromTime, float toTime) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
		particle.setAlpha(this.fromAlpha);
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime) {
			float t = (age - this.fromTime) / (this.toTime - this.fromTime);
			particle.setAlpha(this.fromAlpha + (this.toAlpha - this.fromAlpha) * t);
		}
	}
}
