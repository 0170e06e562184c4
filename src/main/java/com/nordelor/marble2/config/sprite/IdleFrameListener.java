/*
 * FrameListener that keeps its owning player and ignores every onFrame call; used by the
 * one-argument AnimationPlayer constructor.
 */
package com.nordelor.marble2.config.sprite;

class IdleFrameListener implements AnimationPlayer.FrameListener {
	final AnimationPlayer owner;
	IdleFrameListener(AnimationPlayer owner) {
		this.owner = owner;
	}
	@Override
	public void onFrame(int currentAnimation) {

	}
	
}
