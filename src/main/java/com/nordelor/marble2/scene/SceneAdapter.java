/*
 * Gives a screen bound to a GameScreen whose touch, save, render, update, show and hide callbacks
 * all do nothing. A subclass can override only the callbacks it needs and inherit these no-ops for
 * the rest.
 */
package com.nordelor.marble2.scene;

import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.save.SaveWriter;

public class SceneAdapter extends EmptyScreen {

    /**
     * Set once by the constructor and public, so subclasses and callers read it directly.
     */
    public GameScreen world;

    public SceneAdapter(GameScreen world) {
        this.world = world;
    }

    @Override
    public void onTouchDown(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onSave(SaveWriter output) {
    }

    @Override
    public void render(FontBatch g) {
    }

    @Override
    public void update() {
    }

    @Override
    public void onTouchUp(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onTouchDragged(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onTouchMoved(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onTouchRelease(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onTouchCancel(float touchX, float touchY, int pointer) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }
}
