/*
 * Writes the from colour at spawn and interpolates the three channels linearly on updates whose
 * age lies strictly inside the window. Outside the window nothing is written, so before fromTime
 * the particle shows the from colour. After toTime it keeps the last value written, which can fall
 * slightly short of the to colour.
 */
package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Shifts each colour channel (0 to 1) from its from value to its to value while the particle's
 * age runs from fromTime to toTime. The alpha is kept.
 */
public class ColorModifier implements UpdateModifier {
	private final float fromRed;
	private final float toRed;
	private final float fromGreen;
	private final float toGreen;
	private final float fromBlue;
	private final float toBlue;
	private final float fromTime;
	private final float toTime;

	public ColorModifier(float fromRed, float toRed, float fromGreen, float toGreen, float fromBlue, float toBlue,
			float fromTime, float toTime) {
		this.fromRed = fromRed;
		this.toRed = toRed;
		this.fromGreen = fromGreen;
		this.toGreen = toGreen;
		this.fromBlue = fromBlue;
		this.toBlue = toBlue;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
		particle.setColor(this.fromRed, this.fromGreen, this.fromBlue, particle.getColor().a);
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		// The strict bounds keep t inside 0 to 1, and an empty window with fromTime equal to
		// toTime never reaches the division. Example: a window of 0 to 2 seconds at age 0.5 gives
		// t 0.25, so red going from 1 to 0 becomes 0.75.
		if (age > this.fromTime && age < this.toTime) {
			float t = (age - this.fromTime) / (this.toTime - this.fromTime);
			particle.setColor(this.fromRed + (this.toRed - this.fromRed) * t,
					this.fromGreen + (this.toGreen - this.fromGreen) * t,
					this.fromBlue + (this.toBlue - this.fromBlue) * t, particle.getColor().a);
		}
	}
}
