package com.nordelor.marble2.particle.emitter;

import com.badlogic.gdx.math.MathUtils;

/**
 * Spawns anywhere inside a width by height rectangle centered on (x, y).
 */
public class RectangleParticleEmitter extends SpawnSource {
	private final float width;
	private final float height;

	public RectangleParticleEmitter(float x, float y, float width, float height) {
		super(x, y);
		this.width = width;
		this.height = height;
	}

	public void getPosition(float[] out) {
		put(out, (MathUtils.random() - 0.5F) * this.width, (MathUtils.random() - 0.5F) * this.height);
	}
}
