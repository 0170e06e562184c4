/*
 * FrameListener that keeps its owning player and ignores every onFrame call; used by the
 * three-argument AnimationPlayer constructor.
 */
package com.nordelor.marble2.config.sprite;

class SilentFrameListener implements AnimationPlayer.FrameListener {
	final AnimationPlayer owner;
	SilentFrameListener(AnimationPlayer owner) {
		this.owner = owner;
	}
	@Override
	public void onFrame(int currentAnimation) {

	}
	
}
