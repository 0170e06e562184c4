package com.nordelor.marble2.particle.modifier;

import com.nordelor.particles.Particle;

/**
 * Pulls particles within radius of (x, y) toward it with the given acceleration (pixels per second
 * squared, y up) while their age runs from fromTime to toTime. The pull is kept as a particle
 * anchor, so it is replaced each update and taken back once the particle leaves the radius or the
 * window.
 */
public class DAttractorModifier implements UpdateModifier {
	private static int nextId;
	private final int id;
	private final float x;
	private final float y;
	private final float radius;
	private final float acceleration;
	private final float fromTime;
	private final float toTime;

	public DAttractorModifier(float x, float y, float radius, float acceleration, float fromTime, float toTime) {
		this.id = nextId++;
		this.x = x;
		this.y = y;
		this.radius = radius;
		this.acceleration = acceleration;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	/**
	 * reset() clears a reused particle's velocity but not its anchors, so the old pull is dropped
	 * here.
	 */
	public void onSpawn(Particle particle) {
		particle.removeAnchor(this.id);
	}

	public void onUpdate(Particle particle) {
		float dx = this.x - particle.getX();
		float dy = this.y - particle.getY();
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		float age = particle.getAge();
		if (age > this.fromTime && age < this.toTime && distance < this.radius && distance > 0) {
			particle.setAnchor(this.id, dx / distance * this.acceleration, dy / distance * this.acceleration);
		} else {
			particle.setAnchor(this.id, 0, 0);
		}
	}
}
