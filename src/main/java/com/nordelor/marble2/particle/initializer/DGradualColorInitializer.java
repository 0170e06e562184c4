package com.nordelor.marble2.particle.initializer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.nordelor.particles.Particle;

/**
 * Gives each particle a colour from a random point of the gradient between two 0xRRGGBB colours.
 * The alpha is kept. The time window is the editor's and plays no part at spawn.
 */
public class DGradualColorInitializer implements SpawnModifier {
	private final Color colorBegin = new Color();
	private final Color colorEnd = new Color();
	private final Color color = new Color();

	public DGradualColorInitializer(int colorBegin, int colorEnd, float fromTime, float toTime) {
		Color.rgb888ToColor(this.colorBegin, colorBegin);
		Color.rgb888ToColor(this.colorEnd, colorEnd);
	}

	public void apply(Particle particle) {
		this.color.set(this.colorBegin).lerp(this.colorEnd, MathUtils.random());
		particle.setColor(this.color.r, this.color.g, this.color.b, particle.getColor().a);
	}
}
