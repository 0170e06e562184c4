package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Shoots each particle along heading, turned by up to range either way (degrees, counter-clockwise
 * with y up), at a speed between velocityMin and velocityMax pixels per second. The direction is
 * kept in Particle.angle.
 */
public class DInjectionInitializer implements SpawnModifier {
	private final float heading;
	private final float velocityMin;
	private final float velocityMax;
	private final float range;

	public DInjectionInitializer(float heading, float velocityMin, float velocityMax, float range) {
		this.heading = heading;
		this.velocityMin = velocityMin;
		this.velocityMax = velocityMax;
		this.range = range;
	}

	public void apply(Particle particle) {
		particle.angle = this.heading + MathUtils.random(-this.range, this.range);
		float speed = MathUtils.random(this.velocityMin, this.velocityMax);
		// stored negated, as in VelocityInitializer
		particle.setDisplacement(-speed * MathUtils.cosDeg(particle.angle), -speed * MathUtils.sinDeg(particle.angle));
	}
}
