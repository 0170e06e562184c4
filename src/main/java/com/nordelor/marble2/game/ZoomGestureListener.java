/*
 * Turns a pinch into a target zoom for MarbleGame while zooming is enabled; render then eases the
 * real zoom toward it.
 */
package com.nordelor.marble2.game;

import com.badlogic.gdx.input.GestureDetector;

class ZoomGestureListener extends GestureDetector.GestureAdapter {
	final MarbleGame game;

	ZoomGestureListener(MarbleGame game) {
		this.game = game;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		if (this.game.zoomEnabled) {
			// A zoomBase of 1 with fingers spreading from 100 to 150 apart gives 1.5, which is
			// then clamped to the range minZoom to maxZoom.
			this.game.targetZoom = (this.game.zoomBase * distance / initialDistance);

			if (this.game.targetZoom > this.game.maxZoom) {
				this.game.targetZoom = this.game.maxZoom;
			} else if (this.game.targetZoom < this.game.minZoom)
				this.game.targetZoom = this.game.minZoom;
		}
		return false;
	}
}
