/*
 * Marker implementation that only holds a reference to its owning scene.
 */
package com.nordelor.marble2.jungle;

import com.nordelor.marble2.jungle.util.Marker;

class OwnerBoundListener implements Marker {

	final JungleScene owner;

	OwnerBoundListener(final JungleScene owner) {
		this.owner = owner;
	}
}
