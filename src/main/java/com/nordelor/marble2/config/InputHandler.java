/*
 * Records raw input into the static fields of GameState and this class, and GameScreen overrides
 * these methods to forward events to the active screen. Keys are normalized and kept in
 * pressedKeys in press order, with the newest as currentKey, and are mirrored as bits in flagMask.
 * Touch events store their coordinates and set the dragging and tapped flags.
 */
package com.nordelor.marble2.config;

import static com.nordelor.marble2.config.GameState.*;

import java.util.Vector;

public abstract class InputHandler {

	static Vector pressedKeys;
	public static boolean touched = false;
	public static int flagMask = 0;

	static {
		pressedKeys = new Vector();
	}

	/**
	 * The canvas size is copied from the design size at construction; a later setDesignSize leaves
	 * it unchanged.
	 */
	public InputHandler() {
		canvasWidth = designWidth;
		canvasHeight = designHeight;
	}

	/**
	 * Gives each normalized key its own bit. Code 0, which normalizeKey returns for unknown keys,
	 * falls to the default bit 524288.
	 */
	protected int keyToFlag(int keyCode) {
		switch (keyCode) {
			case -1: return 4096;
			case -2: return 8192;
			case -3: return 16384;
			case -4: return 32768;
			case -5: return 65536;
			case -6: return 262144;
			case -7: return 131072;
			case 35: return 2048;
			case 42: return 1024;
			case 48: return 1;
			case 49: return 2;
			case 50: return 4;
			case 51: return 8;
			case 52: return 16;
			case 53: return 32;
			case 54: return 64;
			case 55: return 128;
			case 56: return 256;
			case 57: return 512;
			default: return 524288;
		}
	}

	/* ---- common input helpers ---- */

	public void restoreLastKey() {
		if (!pressedKeys.isEmpty()) {
			currentKey = ((Integer) pressedKeys.lastElement()).intValue();
		} else {
			resetInput();
		}
	}

	public void setPointer(float x, float y, int pointer) {
		prevPointerX = pointerX;
		prevPointerY = pointerY;
		pointerX = x;
		pointerY = y;
	}

	public void resetPointer(float x, float y, int pointer) {
		rawX = x;
		rawY = y;
		pointerX = x;
		pointerY = y;
	}

	public void pressKey(int keyCode) {
		int key = GameState.normalizeKey(keyCode);
		touched = true;

		if (batchMode) {
			batchedKey = key;
		} else {
			Integer wrapper = new Integer(key);
			if (!pressedKeys.contains(wrapper)) {
				pressedKeys.addElement(wrapper);
			}
			currentKey = key;
			flagMask |= keyToFlag(key);
		}
	}

	public void beginTouch(float x, float y, int pointer) {
		downX = x;
		downY = y;
		pointerX = -1.0f;
		pointerY = -1.0f;
	}

	public void releaseKey(int keyCode) {
		int key = GameState.normalizeKey(keyCode);
		flagMask &= ~keyToFlag(key);
		pressedKeys.removeElement(new Integer(key));
		restoreLastKey();
	}

	public void moveTouch(float x, float y, int pointer) {
		prevDragX = dragX;
		prevDragY = dragY;
		dragX = x;
		dragY = y;
		dragging = true;
	}

	public void endTouch(float x, float y, int pointer) {
		releaseX = x;
		releaseY = y;
		dragX = x;
		dragY = y;
		dragging = false;
		tapped = true;
	}

	public void cancelTouch(float x, float y, int pointer) {
		cancelX = x;
		cancelY = y;
		dragX = -1.0f;
		dragY = -1.0f;
		tapped = false;
	}
}
