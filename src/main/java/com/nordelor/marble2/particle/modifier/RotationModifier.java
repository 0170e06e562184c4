/*
 * Writes fromRotate at spawn and a linearly interpolated angle on updates whose age lies strictly
 * inside the window. DRotationZModifier inherits this unchanged.
 */
package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Turns the particle from fromRotate to toRotate degrees while its age runs from fromTime to
 * toTime.
 */
public class RotationModifier implements UpdateModifier {
	private final float fromRotate;
	private final float toRotate;
	private final float fromTime;
	private final float toTime;

	public RotationModifier(float fromRotate, float toRotate, float fromTime, float toTime) {
		this.fromRotate = fromRotate;
		this.toRotate = toRotate;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
		particle.setRotation(this.fromRotate);
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime) {
			// Example: 0 to 360 degrees over 1 to 3 seconds gives t 0.5 at age 2, so the rotation
			// is 180. Values are not wrapped, so a target of 720 turns twice.
			float t = (age - this.fromTime) / (this.toTime - this.fromTime);
			particle.setRotation(this.fromRotate + (this.toRotate - this.fromRotate) * t);
		}
	}
}
