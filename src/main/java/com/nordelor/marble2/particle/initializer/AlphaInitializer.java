package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle an alpha picked between minAlpha and maxAlpha. The colour is kept.
 */
public class AlphaInitializer implements SpawnModifier {
	private final float minAlpha;
	private final float maxAlpha;

	public AlphaInitializer(float minAlpha, float maxAlpha) {
		this.minAlpha = minAlpha;
		this.maxAlpha = maxAlpha;
	}

	public void apply(Particle particle) {
		particle.setAlpha(MathUtils.random(this.minAlpha, this.maxAlpha));
	}
}
