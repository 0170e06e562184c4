package com.nordelor.marble2.particle.modifier;

/**
 * The editor's own rotation kind. On a flat sprite turning about z is the plain rotation, so it
 * works as RotationModifier.
 */
public class DRotationZModifier extends RotationModifier {

	public DRotationZModifier(float fromRotation, float toRotation, float fromTime, float toTime) {
		super(fromRotation, toRotation, fromTime, toTime);
	}
}
