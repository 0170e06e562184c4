/*
 * Sets the starting scale at spawn, then on updates inside the open age window moves the x and y
 * scale by the same fraction t. Both axes therefore arrive together even when their ranges differ.
 */
package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Scales the particle from (fromScaleX, fromScaleY) to (toScaleX, toScaleY) while its age runs
 * from fromTime to toTime.
 */
public class ScaleModifier implements UpdateModifier {
	private final float fromScaleX;
	private final float toScaleX;
	private final float fromScaleY;
	private final float toScaleY;
	private final float fromTime;
	private final float toTime;

	public ScaleModifier(float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float fromTime, float toTime) {
		this.fromScaleX = fromScaleX;
		this.toScaleX = toScaleX;
		this.fromScaleY = fromScaleY;
		this.toScaleY = toScaleY;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
		particle.setScale(this.fromScaleX, this.fromScaleY);
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime) {
			// Example: x going from 1 to 3 and y from 1 to 0 over 0 to 1 seconds gives scale (1.5,
			// 0.75) at age 0.25. Past toTime the last value written stays.
			float t = (age - this.fromTime) / (this.toTime - this.fromTime);
			particle.setScale(this.fromScaleX + (this.toScaleX - this.fromScaleX) * t,
					this.fromScaleY + (this.toScaleY - this.fromScaleY) * t);
		}
	}
}
