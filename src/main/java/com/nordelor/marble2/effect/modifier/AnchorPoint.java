package com.nordelor.marble2.effect.modifier;

/**
 * One pull on a particle, stored by id so a later Particle.setAnchor with the same id only applies
 * the difference.
 */
public class AnchorPoint {
	public int id;
	public float x;
	public float y;

	public AnchorPoint(int id, float x, float y) {
		this.id = id;
		this.x = x;
		this.y = y;
	}
}
