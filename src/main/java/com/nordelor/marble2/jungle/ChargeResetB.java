package com.nordelor.marble2.jungle;

import com.nordelor.marble2.jungle.effect.Callback;

/**
 * Resets the charge of the owner's shooter once the attached effect finishes.
 */
class ChargeResetB implements Callback {

	final JungleScene owner;

	ChargeResetB(final JungleScene owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished() {
		owner.shooter.resetCharge();
	}
}
