package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a start velocity picked within the ranges, in pixels per second with y up.
 * Particle.update subtracts its displacement, so the velocity is stored negated.
 */
public class VelocityInitializer implements SpawnModifier {
	private final float minVelocityX;
	private final float maxVelocityX;
	private final float minVelocityY;
	private final float maxVelocityY;

	public VelocityInitializer(float minVelocityX, float maxVelocityX, float minVelocityY, float maxVelocityY) {
		this.minVelocityX = minVelocityX;
		this.maxVelocityX = maxVelocityX;
		this.minVelocityY = minVelocityY;
		this.maxVelocityY = maxVelocityY;
	}

	public void apply(Particle particle) {
		particle.setDisplacement(-MathUtils.random(this.minVelocityX, this.maxVelocityX),
				-MathUtils.random(this.minVelocityY, this.maxVelocityY));
	}
}
