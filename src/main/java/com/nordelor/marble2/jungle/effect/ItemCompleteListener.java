/*
 * Ends a FallingItem once its emitter runs empty: it notifies the item's listener, unregisters the
 * emitter from the scene, then calls setActive(false) on the item.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.particles.ParticleEmitter;

class ItemCompleteListener implements ParticleEmitter.EmptyListener {

	final FallingItem owner;

	ItemCompleteListener(FallingItem item) {
		owner = item;
	}

	@Override
	public void onEmpty() {
		owner.listener.onFinished();
		JungleScene.removeEmitter(owner.particles);
		owner.setActive(false);
	}
}
