/*
 * Feeds ui-stage input into MarbleGame. Touches are mapped from screen pixels to stage
 * coordinates, then to the root actor's local space, and passed to handleTouchDown,
 * handleTouchDrag and handleTouchUp, which flip y and keep the per-pointer state. Key events reach
 * the game before the stage's own handling runs. Pointers at or above game.maxTouches are skipped.
 */
package com.nordelor.marble2.game;

import com.badlogic.gdx.math.Vector2;

class UiTouchStage extends WorldStage {
	final MarbleGame game;
	final Vector2 local = new Vector2();
	final Vector2 screen = new Vector2();

	UiTouchStage(MarbleGame game, float stageWidth, float stageHeight,
			boolean allowCrop) {
		super(stageWidth, stageHeight, allowCrop);
		this.game = game;
	}

	@Override
	public boolean keyTyped(char character) {
		this.game.handleCharTyped(character);
		return super.keyTyped(character);
	}

	@Override
	public boolean keyDown(int keycode) {
		// The game gets the raw code; onKeyDown translates it before calling onKeyPressed.
		this.game.onKeyDown(keycode);
		return super.keyDown(keycode);
	}

	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer < this.game.maxTouches) {
			this.game.camera.update();
			screenToStageCoordinates(this.local.set(screenX, screenY));
			getRoot().parentToLocalCoordinates(this.screen.set(this.local.x,
					this.local.y));
			// Y is passed unflipped here because handleTouchDrag flips it against the design
			// height itself.
			this.game.handleTouchDrag(this.screen.x, this.screen.y, pointer);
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
			this.game.handleTouchDown(this.screen.x, this.screen.y, pointer);
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		this.game.onKeyUp(keycode);
		return super.keyUp(keycode);
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer < this.game.maxTouches) {
			this.game.camera.update();
			screenToStageCoordinates(this.local.set(screenX, screenY));
			getRoot().parentToLocalCoordinates(this.screen.set(this.local.x,
					this.local.y));
			this.game.handleTouchUp(this.screen.x, this.screen.y, pointer);
		}
		return false;
	}
}
