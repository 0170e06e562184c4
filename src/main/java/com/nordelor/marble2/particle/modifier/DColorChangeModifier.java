/*
 * Takes its endpoints as packed 0xRRGGBB ints, which the constructor decodes once into Color
 * fields. One scratch Color is reused for every interpolation, so updates allocate nothing.
 */
package com.nordelor.marble2.particle.modifier;

import com.badlogic.gdx.graphics.Color;
import com.nordelor.particles.Particle;

/**
 * Shifts the colour from one 0xRRGGBB colour to another while the particle's age runs from
 * fromTime to toTime. The alpha is kept.
 */
public class DColorChangeModifier implements UpdateModifier {
	private final Color colorBegin = new Color();
	private final Color colorEnd = new Color();
	private final Color color = new Color();
	private final float fromTime;
	private final float toTime;

	public DColorChangeModifier(int hexColorBegin, int hexColorEnd, float fromTime, float toTime) {
		Color.rgb888ToColor(this.colorBegin, hexColorBegin);
		Color.rgb888ToColor(this.colorEnd, hexColorEnd);
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
		particle.setColor(this.colorBegin.r, this.colorBegin.g, this.colorBegin.b, particle.getColor().a);
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime) {
			// set copies colorBegin into the scratch colour first because lerp changes the colour
			// it is called on. Lerping colorBegin directly would move the start colour for every
			// later particle. Example: 0xFF0000 to 0x0000FF at t 0.5 gives (0.5, 0, 0.5).
			this.color.set(this.colorBegin).lerp(this.colorEnd, (age - this.fromTime) / (this.toTime - this.fromTime));
			particle.setColor(this.color.r, this.color.g, this.color.b, particle.getColor().a);
		}
	}
}
