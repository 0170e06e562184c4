package com.nordelor.marble2.particle.modifier;

import com.badlogic.gdx.math.MathUtils;
import com.nordelor.marble2.particle.emitter.PositionSource;
import com.nordelor.particles.Particle;

/**
 * While the particle's age runs from fromTime to toTime, it circles the emitter: it is placed on a
 * circle of radius around the emitter's spawn point shifted by (centerX, centerY), going once round
 * over the window. It follows the emitter as it moves.
 */
public class DPosChangeModifier implements UpdateModifier {
	private final PositionSource emt;
	private final float centerX;
	private final float centerY;
	private final float radius;
	private final float fromTime;
	private final float toTime;
	private final float[] point = new float[2];

	public DPosChangeModifier(PositionSource emt, float centerX, float centerY, float radius, float fromTime, float toTime) {
		this.emt = emt;
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public void onSpawn(Particle particle) {
	}

	public void onUpdate(Particle particle) {
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime) {
			float angle = (age - this.fromTime) / (this.toTime - this.fromTime) * MathUtils.PI2;
			this.emt.getPosition(this.point);
			particle.setPosition(this.point[0] + this.centerX + this.radius * MathUtils.cos(angle),
					this.point[1] + this.centerY + this.radius * MathUtils.sin(angle));
		}
	}
}
