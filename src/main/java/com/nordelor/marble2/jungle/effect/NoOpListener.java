/*
 * Callback bound to an actor whose onFinished does nothing, so completion is ignored.
 */
package com.nordelor.marble2.jungle.effect;

class NoOpListener implements Callback {

	final Actor owner;

	NoOpListener(final Actor owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFinished() {

	}
}
