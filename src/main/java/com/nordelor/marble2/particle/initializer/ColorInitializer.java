/*
 * Each red, green and blue value comes from its own MathUtils.random call on every spawn, so the
 * result can be any mix of channel values, not only a point between two colours.
 */
package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a colour whose channels (0 to 1) are each picked within their range. The
 * alpha is kept.
 */
public class ColorInitializer implements SpawnModifier {
	private final float minRed;
	private final float maxRed;
	private final float minGreen;
	private final float maxGreen;
	private final float minBlue;
	private final float maxBlue;

	public ColorInitializer(float minRed, float maxRed, float minGreen, float maxGreen, float minBlue, float maxBlue) {
		this.minRed = minRed;
		this.maxRed = maxRed;
		this.minGreen = minGreen;
		this.maxGreen = maxGreen;
		this.minBlue = minBlue;
		this.maxBlue = maxBlue;
	}

	public void apply(Particle particle) {
		// Example: ranges 0.2 to 0.8 on every channel can give (0.7, 0.3, 0.5). Reading
		// getColor().a passes through whatever alpha was set before this runs.
		particle.setColor(MathUtils.random(this.minRed, this.maxRed), MathUtils.random(this.minGreen, this.maxGreen),
				MathUtils.random(this.minBlue, this.maxBlue), particle.getColor().a);
	}
}
