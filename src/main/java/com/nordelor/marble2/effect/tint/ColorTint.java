package com.nordelor.marble2.effect.tint;

import com.nordelor.marble2.particle.initializer.SpawnModifier;
import com.nordelor.particles.Particle;

/**
 * Colours each spawned particle with one 0xRRGGBB colour, keeping its alpha. setColor changes it
 * for particles spawned afterwards, so one emitter can follow the colour of what it trails.
 */
public class ColorTint implements SpawnModifier {
	private float red;
	private float green;
	private float blue;

	public ColorTint(int color) {
		setColor(color);
	}

	public void setColor(int color) {
		this.red = ((color >> 16) & 0xff) / 255F;
		this.green = ((color >> 8) & 0xff) / 255F;
		this.blue = (color & 0xff) / 255F;
	}

	public void apply(Particle particle) {
		particle.setColor(this.red, this.green, this.blue, particle.getColor().a);
	}
}
