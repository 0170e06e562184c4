package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Starts each particle in a random direction around the emitter: radiusSpeed outward along that
 * direction and lineSpeed across it, so a burst spreads in a swirl. Speeds are pixels per second
 * with y up, stored negated as in VelocityInitializer.
 */
public class DCircleInitializer implements SpawnModifier {
	private final float lineSpeed;
	private final int radiusSpeed;

	public DCircleInitializer(float lineSpeed, int radiusSpeed) {
		this.lineSpeed = lineSpeed;
		this.radiusSpeed = radiusSpeed;
	}

	public void apply(Particle particle) {
		float angle = MathUtils.random() * MathUtils.PI2;
		float cos = MathUtils.cos(angle);
		float sin = MathUtils.sin(angle);
		particle.setDisplacement(-(this.radiusSpeed * cos - this.lineSpeed * sin),
				-(this.radiusSpeed * sin + this.lineSpeed * cos));
	}
}
