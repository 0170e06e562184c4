package com.nordelor.marble2.jungle;

import com.nordelor.marble2.jungle.effect.Callback;

/**
 * Advances the owner's board once the attached effect finishes.
 */
class ActionHandlerC implements Callback {

	final JungleScene owner;

	ActionHandlerC(final JungleScene owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished() {
		owner.board.resetCharge();
	}
}
