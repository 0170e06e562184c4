/*
 * Single-method callback that AnimationPlayer.notifyFinished runs when an animation's loop count
 * reaches zero.
 */
package com.nordelor.marble2.config.sprite;

public interface FrameCallback {
	
	public void run();

}
