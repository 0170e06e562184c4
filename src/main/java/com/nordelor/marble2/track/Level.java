/*
 * A screen that plays a frame-timed script of Task items, and whose frame counter also serves as
 * the clock for Track drawing. start() resets the frame and switches to the story screen. After
 * that, each update() runs the tasks scheduled for the current frame and advances the frame until
 * maxFrame is passed, then calls finish(). finish() stops updates, releases or cleans up the board
 * depending on success and mode, and switches to nextScreen.
 */
package com.nordelor.marble2.track;

import com.badlogic.gdx.utils.Disposable;
import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.Screen;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.task.Task;

public class Level extends EmptyScreen {
    public Level(GameScreen game) {
        this.game = game;
        // By default the level returns to the level select screen when it finishes.
        nextScreen = game.levelSelectScreen;
    }

    @Override
    public void onHide() {
        // items is dropped here and scene is disposed, so scene must be non-null whenever the
        // screen is hidden.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
        scene.dispose();
        scene = null;
    }

    @Override
    public void onTouchRelease(float x, float y, int pointer) {

    }

    @Override
    public void onTouchDown(float x, float y, int pointer) {

    }

    @Override
    public void onSave(SaveWriter writer) {

    }

    @Override
    public void render(FontBatch batch) {

    }

    public void showText(String text) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onTouchDragged(float x, float y, int pointer) {

    }

    @Override
    public void update() {
        // While a story is active the frame does not advance, which pauses the whole script.
        if (active && !GameState.storyActive) {
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // A task runs when its priority equals the current frame, so several tasks can
                    // share a frame and run in array order; every entry must be non-null.
                    if (items[i].priority == frame) {
                        items[i].run();
                    }
                }
            }
            advanceFrame();
        }
    }

    @Override
    public void onTouchUp(float x, float y, int pointer) {
    }

    public void advanceFrame() {
        // With maxFrame 3, four updates run tasks at frames 0 to 3, and the fourth update calls
        // finish() after running frame 3's tasks.
        if (frame < maxFrame) ++frame;
        else finish();
    }

    @Override
    public void onTouchMoved(float x, float y, int pointer) {

    }

    public void start() {
        // active must be true and frame reset to 0 before updates can drive the script; success
        // picks which switchScreen arguments are used.
        active = true;
        frame = 0;
        if (success)
            game.switchScreen(game.storyScreen, 0, true, true, true);
        else
            game.switchScreen(game.storyScreen, -1, false, true, false);
    }

    @Override
    public void onTouchCancel(float x, float y, int pointer) {

    }

    public void finish() {
        // Clearing active first means update() does nothing more while the screen switches.
        active = false;
        if (success) {
            // On success the board is destroyed outright; on failure only mode 1 refreshes it and
            // removes the three track groups, and other modes keep the board.
            board.destroy();
            board = null;
            game.switchScreen(nextScreen, 0, true, true, true);
        } else {
            if (mode == 1) {
                board.refresh();
                // Each track group is removed from its own layer: entry from layer 0, mid from
                // layer 1 and exit from layer 2.
                board.removeSpritesFromLayer(entryTracks, 0);
                board.removeSpritesFromLayer(midTracks, 1);
                board.removeSpritesFromLayer(exitTracks, 2);
                board = null;
            }
            game.switchScreen(nextScreen, -1, false, false, false);
        }
    }

    public TileMap board;
    public Task[] items;
    public int maxFrame;
    public int frame;
    public Disposable scene;
    public boolean success;
    public GameScreen game;
    private Screen nextScreen;

    public Track[] entryTracks;
    public Track[] midTracks;
    public Track[] exitTracks;
    public boolean active;
    public int mode;
}
