package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle one of particleSum bright colours spread evenly round the colour wheel, at
 * random. The alpha is kept.
 */
public class DRandomColorInitializer implements SpawnModifier {
	private final int particleSum;
	private final Color color = new Color();

	public DRandomColorInitializer(int particleSum) {
		this.particleSum = Math.max(1, particleSum);
	}

	public void apply(Particle particle) {
		this.color.fromHsv(MathUtils.random(this.particleSum - 1) * 360F / this.particleSum, 1, 1);
		particle.setColor(this.color.r, this.color.g, this.color.b, particle.getColor().a);
	}
}
