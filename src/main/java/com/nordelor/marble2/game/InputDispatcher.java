package com.nordelor.marble2.game;

import com.badlogic.gdx.InputProcessor;

import java.util.Vector;

/**
 * Forwards every input event to all added processors, in the order they were added. Each handler
 * ignores the results and returns false, so one processor handling an event never hides it from
 * the next.
 */
public class InputDispatcher implements InputProcessor {
	private Vector<InputProcessor> processors = new Vector<InputProcessor>();

	public void addProcessor(InputProcessor processor) {
		this.processors.add(processor);
	}

	public boolean a(char character) {
		// size() is read on each pass, so a processor added during dispatch also gets the current
		// event.
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).a(character);
		return false;
	}

	public boolean a(int keycode) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).a(keycode);
		return false;
	}

	public boolean a(int screenX, int screenY) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).a(screenX, screenY);
		return false;
	}

	public boolean a(int screenX, int screenY, int pointer) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).a(screenX, screenY, pointer);
		return false;
	}

	public boolean a(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).a(screenX, screenY, pointer, button);
		return false;
	}

	public boolean b(int keycode) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).b(keycode);
		return false;
	}

	public boolean b(int screenX, int screenY, int pointer, int button) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).b(screenX, screenY, pointer, button);
		return false;
	}

	public boolean c(int amount) {
		for (int i = 0; i < this.processors.size(); ++i)
			this.processors.get(i).c(amount);
		return false;
	}
}
