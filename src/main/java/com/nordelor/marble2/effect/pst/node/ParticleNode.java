/*
 * Base node giving each particle config a name, "PST-Node" unless replaced, returned by toString.
 */
package com.nordelor.marble2.effect.pst.node;

public class ParticleNode {

	public String name;
	
	public ParticleNode() {
		name = "PST-Node";
	}
	
	public String toString() {
		return name;
	}
}
