/*
 * Fans each input event out to every registered processor in the order they were added, ignoring
 * what each one returns. Because no processor can stop an event, MarbleGame's world stage, ui
 * stage and pinch detector all see every touch and key.
 */
package com.nordelor.marble2.game;

import com.badlogic.gdx.InputProcessor;

import java.util.Vector;

public class InputDispatcher implements InputProcessor {
	/**
	 * A Vector is synchronized, and each loop rereads size(), so a processor added during dispatch
	 * is still reached in the same pass.
	 */
	private Vector<InputProcessor> processors = new Vector<InputProcessor>();

	public void addProcessor(InputProcessor processor) {
		this.processors.add(processor);
	}

	@Override
	public boolean keyTyped(char character) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).keyTyped(character);
		// Every method returns false, reporting the event as not consumed whatever the processors
		// did.
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).keyDown(keycode);
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).mouseMoved(screenX, screenY);
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).touchDragged(screenX, screenY, pointer);
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).touchDown(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).keyUp(keycode);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).touchUp(screenX, screenY, pointer, button);
		return false;
	}

	/**
	 * A touch the system cancelled reaches every processor as touchUp, so the game still sees its
	 * finger lifted.
	 */
	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).touchUp(screenX, screenY, pointer, button);
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).scrolled(amountX, amountY);
		return false;
	}
}
