/*
 * Declares the callbacks GameScreen calls on activeScreen, in addition to those of SaveListener:
 * onShow and onHide when screens switch, update, render and renderAt each frame, and the touch
 * hooks. The hook names differ from their callers: setPointer calls onTouchDown and beginTouch
 * calls onTouchUp.
 */
package com.nordelor.marble2.config;

import com.nordelor.marble2.save.SaveListener;
import com.nordelor.marble2.font.FontBatch;

public interface Screen extends SaveListener {

	void onHide();

	void onChar(char ch);

	void onTouchDown(float x, float y, int pointer);

	void onKeyDown(int keyCode);

	void render(FontBatch batch);

	void renderAt(FontBatch batch, float tx, float ty);

	void onShow();

	void onTouchDragged(float x, float y, int pointer);

	void onKeyUp(int keyCode);

	void update();

	void onTouchUp(float x, float y, int pointer);

	void onTouchMoved(float x, float y, int pointer);

	void onTouchRelease(float x, float y, int pointer);

	void onTouchCancel(float x, float y, int pointer);
}
