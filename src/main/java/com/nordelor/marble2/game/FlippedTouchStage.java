/*
 * Forwards touch events to the game's onTouchBegan, onTouchMoved and onTouchEnded hooks. It turns
 * raw screen pixels into stage coordinates, then into the root actor's local space. Pointers at or
 * above game.maxTouches are dropped, and the two vectors are reused as scratch space by every
 * handler.
 */
package com.nordelor.marble2.game;

import com.badlogic.gdx.math.Vector2;
import com.nordelor.marble2.config.GameState;

class FlippedTouchStage extends WorldStage {
	final MarbleGame game;
	final Vector2 local = new Vector2();
	final Vector2 screen = new Vector2();

	FlippedTouchStage(MarbleGame game, float stageWidth, float stageHeight,
			boolean allowCrop) {
		super(stageWidth, stageHeight, allowCrop);
		this.game = game;
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer < this.game.maxTouches) {
			this.game.camera.update();
			screenToStageCoordinates(this.local.set(screenX, screenY));
			getRoot().parentToLocalCoordinates(this.screen.set(this.local.x,
					this.local.y));
			// Y is flipped against the window height, so with windowHeight 600 a local y of 100
			// reaches the game as 500.
			this.game.onTouchMoved(this.screen.x, GameState.windowHeight
					- this.screen.y, pointer);
		}
		return false;
	}

	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (pointer < this.game.maxTouches) {
			this.game.camera.update();
			screenToStageCoordinates(this.local.set(screenX, screenY));
			getRoot().parentToLocalCoordinates(this.screen.set(this.local.x,
					this.local.y));
			this.game.onTouchBegan(this.screen.x, GameState.windowHeight
					- this.screen.y, pointer);
		}
		return false;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer < this.game.maxTouches) {
			this.game.camera.update();
			screenToStageCoordinates(this.local.set(screenX, screenY));
			getRoot().parentToLocalCoordinates(this.screen.set(this.local.x,
					this.local.y));
			this.game.onTouchEnded(this.screen.x, GameState.windowHeight
					- this.screen.y, pointer);
		}
		return false;
	}
}
