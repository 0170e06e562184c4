/*
 * Provides a Screen whose every callback, including onSave, has an empty body. GameScreen's
 * constructor makes one its first activeScreen, so any touch forwarding, update or rendering
 * before the first switchScreen reaches a screen that does nothing. The onHide that switch later
 * calls on it has no effect either.
 */
package com.nordelor.marble2.config;

import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.font.FontBatch;

public class NullScreen implements Screen {

	@Override
	public void onHide() {
	}

	@Override
	public void onChar(char ch) {
	}

	@Override
	public void onTouchDown(float x, float y, int pointer) {
	}

	@Override
	public void onKeyDown(int keyCode) {
	}

	@Override
	public void onSave(SaveWriter writer) {
	}

	@Override
	public void render(FontBatch batch) {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onTouchDragged(float x, float y, int pointer) {
	}

	@Override
	public void onKeyUp(int keyCode) {
	}

	@Override
	public void update() {
	}

	@Override
	public void onTouchUp(float x, float y, int pointer) {
	}

	@Override
	public void onTouchMoved(float x, float y, int pointer) {
	}

	@Override
	public void onTouchRelease(float x, float y, int pointer) {
	}

	@Override
	public void onTouchCancel(float x, float y, int pointer) {
	}

	@Override
	public void renderAt(FontBatch batch, float tx, float ty) {
	}
}
