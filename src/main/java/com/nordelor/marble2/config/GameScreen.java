/*
 * Runs the game's frame loop and screen switching on top of the static state shared with GameState
 * and InputHandler. Touch events first update the shared pointer fields, then go to activeScreen.
 * updateFrame advances either scriptRunner or the open story, options, confirm or credits dialog,
 * and then the active screen. draw paints these layers in order: the active screen, the open
 * dialog, the overlay sprites, the queued TextPanel notices, a full-screen flash and the
 * showDialog layer. While loadProgress is below 100 it draws only the loading counter.
 */
package com.nordelor.marble2.config;

import static com.nordelor.marble2.config.GameState.*;

import com.nordelor.marble2.dialog.TextPanel;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.save.GameSaver;
import com.nordelor.marble2.scene.SceneAdapter;
import com.nordelor.marble2.script.ScriptCommands;
import com.nordelor.marble2.script.ScriptKeywords;
import com.nordelor.marble2.script.ScriptRunner;
import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.sprite3.OverlaySprite;
import com.nordelor.marble2.track.Level;
import com.nordelor.marble2.util.TextPainter;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.weather.WeatherScene;
import com.nordelor.marble2.font.FontBatch;

import java.util.Vector;

public class GameScreen extends InputHandler {

	/**
	 * Counts the characters of the current story pair already revealed; updateState jumps it to
	 * the pair's full length on the first dismiss.
	 */
	public static int textOffset;
	public static int contentWidth;
	public static int contentX;
	public static int contentBottom;
	public static int[] shakeAmplitudes;
	public static int shakeStep;
	public static int sidePadding;
	public static int textWidth;
	/**
	 * Set by the constructor, and restart reaches the game through it, so restart needs a
	 * GameScreen to have been built.
	 */
	public static GameScreen instance;
	public static int loadTarget;
	public static int loadProgress;
	public static int bottomBarHeight;
	public static int padding;
	private static int lineStep;
	public static int buttonHeight;
	public static int innerWidth;
	public static int innerX;
	public static int innerY;
	public static int shakeTimer;
	public static int shakeMode;
	public static int shakeOffsetX;
	public static int shakeOffsetY;
	public static boolean loading;
	public static int flashColorA;
	public static int flashColorB;
	public static int flashFrames;
	public static AnimationPlayer speakerAnimation;

	static {
		// Layout is worked out once, when the class loads, from designWidth, designHeight and
		// lineHeight as they are at that moment; a later setDesignSize does not update these
		// fields. With the default 480 by 800 design, textWidth and innerWidth are both 430 and
		// innerX is 25. bottomBarHeight is two line heights plus 10, so contentBottom is 790 minus
		// two line heights.
		loadProgress = 100;
		padding = 5;
		lineStep = 2;
		bottomBarHeight = (int) (lineHeight * lineStep + padding * 2);
		contentWidth = designWidth;
		contentX = 0;
		contentBottom = designHeight - bottomBarHeight;
		// Holds one amplitude for each shakeMode from 0 to 3, so shakeMode must stay in that
		// range; mode 3 uses random offsets instead of its entry.
		shakeAmplitudes = new int[]{10, 2, 10, 2};
		shakeStep = 2;
		sidePadding = 25;
		textWidth = designWidth - 50;
		buttonHeight = bottomBarHeight - padding * 2;
		innerWidth = contentWidth - sidePadding * 2;
		innerX = contentX + sidePadding;
		innerY = contentBottom + padding;
	}

	public int swipeX;
	public int swipeY;
	public int swipeStartX;
	public int swipeStartY;
	public Screen pendingScreen;
	public Screen previousScreen;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Index order comes from registerScreens: 0 is titleScreen, 1 is levelSelectScreen and 2 is
	 * storyScreen.
	 */
	public Vector childScreens;
	public GameSaver saver;
	public Screen titleScreen;
	public WeatherScene levelSelectScreen;
	public Level storyScreen;
	public ScriptRunner scriptRunner;
	public Screen activeScreen;
	public int viewportWidth;
	public int viewportHeight;
	private boolean paused;
	private boolean showDialog;
	private boolean busy;
	public AnimationPlayer creditsAnimation;
	public boolean shakeIncreasing;
	public boolean shakeFlip;
	/**
	 * Top edge for the credits: lines at or above it are not drawn, and the credits close once the
	 * whole block has scrolled past it.
	 */
	public int clipTop;
	private int textIndex;
	private int frameTick;
	private int scrollStep;
	private int frameInterval;

	public GameScreen() {
		this.childScreens = new Vector();
		this.screenWidth = designWidth;
		this.screenHeight = designHeight;
		// Starts on a NullScreen so that input forwarding and rendering have a target before the
		// first switchScreen.
		this.activeScreen = new NullScreen();
		this.viewportWidth = designWidth;
		this.viewportHeight = designHeight;
		this.shakeIncreasing = true;
		this.shakeFlip = true;
		this.clipTop = 0;
		this.scrollStep = 1;
		this.frameInterval = 2;
		instance = this;
		this.saver = new GameSaver(this);
		this.titleScreen = new SceneAdapter(this);
		this.levelSelectScreen = new WeatherScene(this);
		this.storyScreen = new Level(this);
		this.scriptRunner = new ScriptRunner(this);
		// Must run after the screens and scriptRunner above are created, since it adds those
		// references to childScreens and saver.listeners.
		registerScreens();
	}

	/**
	 * Shows the oldest queued TextPanel by making it current and removing it, and keeps queueBusy
	 * true while one is up. With an empty queue it clears queueBusy and currentOverlay. draw calls
	 * it when no panel is up but the queue has entries, or when the current panel has expired.
	 * reset calls it after emptying the queue, which drops the panel on screen.
	 */
	public static void processQueue() {
		if (taskQueue.size() != 0) {
			queueBusy = true;
			TextPanel text = (TextPanel) taskQueue.elementAt(0);
			text.setAsCurrent();
			taskQueue.removeElement(text);
		} else {
			queueBusy = false;
			currentOverlay = null;
		}
	}

	private void onTransition(int transition) {
	}

	/**
	 * Clears the flag before releasing, and a second call finds creditsAnimation null and only
	 * clears the flag again.
	 */
	private void closeCredits() {
		creditsActive = false;
		if (this.creditsAnimation != null) {
			this.creditsAnimation.release();
			this.creditsAnimation = null;
		}
	}

	/**
	 * When several flags are set, the first in this order wins: story, confirm, options, credits.
	 */
	private void renderActiveState(FontBatch batch) {
		if (storyActive) {
			renderStory(batch);
		} else if (confirmDialog) {
			renderConfirm(batch);
		} else if (optionsMenu) {
			renderOptions(batch);
		} else if (creditsActive) {
			renderCredits(batch);
		}
	}

	private void renderOverlay(FontBatch batch) {
	}

	@Override
	public void setPointer(float x, float y, int pointer) {
		// Each touch hook first records the coordinates through InputHandler and then forwards
		// them to activeScreen. This one forwards to onTouchDown, resetPointer forwards to
		// onTouchDragged and beginTouch forwards to onTouchUp, none of them with a loading check.
		super.setPointer(x, y, pointer);
		this.activeScreen.onTouchDown(x, y, pointer);
	}

	/**
	 * previousScreen is captured before the swap, so onHide runs on the outgoing screen. A
	 * transition of -1 means none and also clears showDialog; any other value goes to
	 * onTransition. Input is cleared last, so a key or tap that caused the switch does not reach
	 * the new screen's first update.
	 */
	public void switchScreen(Screen newScreen, int transition, boolean hideCurrent, boolean showNew, boolean keepState) {
		this.previousScreen = this.activeScreen;
		this.activeScreen = newScreen;
		if (hideCurrent) {
			this.previousScreen.onHide();
		}
		if (showNew) {
			this.activeScreen.onShow();
		}
		if (transition != -1) {
			onTransition(transition);
		} else {
			this.showDialog = false;
		}
		resetInput();
	}

	protected void renderConfirm(FontBatch batch) {
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Starts over on the title screen with every dialog closed.
	 */
	public static void restart() {
		instance.reset();
		instance.switchScreen(instance.titleScreen, -1, true, true, false);
	}

	/**
	 * Shows the loading progress while a screen is set up, as MapScreen.enterLevel does before it
	 * switches.
	 */
	public void prepareScreen(int index) {
		loading = true;
		loadProgress = 0;
		loadTarget = 100;
	}

	/**
	 * Closes the story, options, confirm and credits dialogs and drops the queued notices, shake
	 * and flash, so nothing of the old screen carries over.
	 */
	public void reset() {
		storyActive = false;
		optionsMenu = false;
		confirmDialog = false;
		closeCredits();
		taskQueue.removeAllElements();
		processQueue();
		shakeTimer = 0;
		flashFrames = 0;
	}

	/**
	 * Switches to the child screen at index, the same list script op 22 switches through.
	 */
	public void loadScreen(int index) {
		// For example, loadScreen(1) hides the current screen and shows levelSelectScreen.
		switchScreen((Screen) this.childScreens.elementAt(index), -1, true, true, true);
	}

	@Override
	public void resetPointer(float x, float y, int pointer) {
		super.resetPointer(x, y, pointer);
		this.activeScreen.onTouchDragged(x, y, pointer);
	}

	@Override
	public void pressKey(int keyCode) {
		super.pressKey(keyCode);
	}

	protected void renderOptions(FontBatch batch) {
	}

	/**
	 * Runs only after loading has finished and while showDialog is off. While a timed TextPanel is
	 * showing, the active screen is frozen and only a confirm key dismisses the panel; input is
	 * then cleared so the same press does nothing else. This relies on currentOverlay being set
	 * whenever queueBusy is true.
	 */
	public void updateScreen() {
		if (loadProgress >= 100 && !showDialog) {
			if (queueBusy && currentOverlay.timed) {
				if (isConfirmKey()) {
					currentOverlay.dismiss();
					resetInput();
				}
			} else if (!showDialog) {
				this.activeScreen.update();
			}
		}
	}

	@Override
	public void beginTouch(float x, float y, int pointer) {
		super.beginTouch(x, y, pointer);
		this.activeScreen.onTouchUp(x, y, pointer);
	}

	/**
	 * Advances loadProgress by one per call up to loadTarget and draws the label with the
	 * percentage centred on the design area. After prepareScreen sets it to run from 0 to 100,
	 * this takes 100 draw calls. On the call that reaches 100, loading ends and loadTarget drops
	 * to 0, which reopens the input checks that compare loadProgress with loadTarget.
	 */
	public void renderLoading(FontBatch batch) {
		if (loading) {
			if (loadProgress < loadTarget) {
				loadProgress++;
			}
			batch.setColor(0xFFFFFFFF);
			TextPainter.drawText(batch, "\u8f7d\u5165\u4e2d" + loadProgress + "%",
					designWidth >> 1, designHeight >> 1, 17);
			if (loadProgress == 100) {
				loading = false;
				loadTarget = 0;
			}
		}
	}

	@Override
	public void moveTouch(float x, float y, int pointer) {
		super.moveTouch(x, y, pointer);
		// While a load started by prepareScreen runs, loadProgress is below loadTarget, so drags,
		// releases and cancels are kept from the screen; the super call still updates the shared
		// coordinates.
		if (loadProgress >= loadTarget) {
			this.activeScreen.onTouchMoved(x, y, pointer);
		}
	}

	protected void renderStory(FontBatch batch) {
	}

	public boolean isBusy() {
		return this.busy;
	}

	public void updateFrame() {
		// frameCount counts every call, even one made while busy or loading.
		frameCount++;

		// When story, options, confirm or credits are active, they take the update in place of
		// scriptRunner.
		if (!isBusy() && loadProgress >= loadTarget) {
			if (!storyActive && !optionsMenu && !confirmDialog && !creditsActive) {
				// A timed TextPanel also halts scriptRunner, and updateScreen then waits for the
				// confirm key.
				if (!queueBusy || !currentOverlay.timed) {
					this.scriptRunner.update();
				}
			} else {
				// updateState ends with resetInput, so on a frame where a dialog handled input,
				// the active screen's update below sees no key or tap.
				updateState();
			}
			updateScreen();
		}
	}

	@Override
	public void endTouch(float x, float y, int pointer) {
		super.endTouch(x, y, pointer);
		if (loadProgress >= loadTarget) {
			this.activeScreen.onTouchRelease(x, y, pointer);
		}
	}

	/**
	 * Advances one shake frame and counts shakeTimer down; renderScene calls it only while
	 * shakeTimer is positive. In modes 0 to 2, shakeOffsetY swings by shakeStep each frame between
	 * the limits set by that mode's amplitude. Traced from 0 in mode 0, it goes -2, -4 and so on
	 * down to -12, turns once it is below -10, climbs to 12 and turns once it is above 10. The
	 * offsets persist between shakes, because reset only zeroes shakeTimer.
	 */
	public void updateShake(FontBatch batch) {
		shakeTimer--;

		// Mode 3 jitters both axes on their own each frame, using randomInRange(0, 10) shifted
		// down by 5.
		if (shakeMode == 3) {
			shakeOffsetX = Util.randomInRange(0, 10) - 5;
			shakeOffsetY = Util.randomInRange(0, 10) - 5;
		} else {
			if (this.shakeIncreasing) {
				shakeOffsetY -= shakeStep;
				if (shakeOffsetY < -shakeAmplitudes[shakeMode]) {
					this.shakeIncreasing = false;
					this.shakeFlip = !this.shakeFlip;
				}
			} else {
				shakeOffsetY += shakeStep;
				// Mode 1 turns back at 0 rather than at +2, so with amplitude 2 its Y swings only
				// between 0 and -4.
				if (shakeMode == 1) {
					if (shakeOffsetY >= 0) {
						this.shakeIncreasing = true;
					}
				} else if (shakeOffsetY > shakeAmplitudes[shakeMode]) {
					this.shakeIncreasing = true;
				}
			}

			// Mode 1 also drives X from Y, with the sign picked by shakeFlip and the direction.
			// shakeFlip toggles at each lower turn, so successive swings are mirrored on X.
			if (shakeMode == 1) {
				if (this.shakeFlip) {
					shakeOffsetX = this.shakeIncreasing ? shakeOffsetY : -shakeOffsetY;
				} else {
					shakeOffsetX = this.shakeIncreasing ? -shakeOffsetY : shakeOffsetY;
				}
			}
		}
	}

	/**
	 * Handles input for whichever dialog is open, checked in the order story, credits, confirm,
	 * options, and always clears input at the end so that one press acts only once.
	 */
	public void updateState() {
		if (storyActive) {
			if (isDismissKey() || tapped) {
				// Lines are shown lineStep (two) at a time. The first dismiss reveals the whole
				// current pair; the next moves to the following pair. After the last pair the
				// story ends and speakerAnimation is released. textLines must be non-empty while
				// storyActive.
				int nextOffset = textLines[textIndex].length();
				// Example with the lines "abc", "de", "f": the first dismiss sets textOffset to 5,
				// and the second moves textIndex to 2 with textOffset 0. The third sets textOffset
				// to 1, because no line follows. The fourth ends the story, since 2 + 2 = 4 is not
				// below 3.
				if (textLines.length > textIndex + 1) {
					nextOffset += textLines[textIndex + 1].length();
				}
				if (textOffset < nextOffset) {
					textOffset = nextOffset;
				} else if (textIndex + lineStep < textLines.length) {
					textOffset = 0;
					textIndex += lineStep;
				} else {
					textIndex = 0;
					if (speakerAnimation != null) {
						speakerAnimation.release();
						speakerAnimation = null;
					}
					storyActive = false;
				}
			}
		} else if (creditsActive) {
			if (isBackPressed()) {
				closeCredits();
			} else {
				this.scrollStep = 2;
			}
		} else if (confirmDialog) {
			// Both the confirm and the options dialog report through the symbol named by
			// ScriptKeywords.keys[2]. Here confirm writes 0 and back writes 1; any other input
			// leaves the dialog open.
			OptionEntry sel = ScriptCommands.findSymbol(ScriptKeywords.keys[2]);
			if (isConfirmKey()) {
				sel.setValue(0);
				confirmDialog = false;
			} else if (isBackPressed()) {
				sel.setValue(1);
				confirmDialog = false;
			}
		} else if (optionsMenu) {
			OptionEntry sel = ScriptCommands.findSymbol(ScriptKeywords.keys[2]);
			if (isUpKey()) {
				// Up and down wrap around: with 3 labels, up from 0 gives (0 - 1 + 3) % 3 = 2, and
				// down from 2 gives (2 + 1 + 3) % 3 = 0. Adding the length keeps the dividend
				// non-negative. menuLabels must not be empty, or the modulo divides by zero.
				sel.setValue((sel.getValue() - 1 + menuLabels.length) % menuLabels.length);
			} else if (isDownKey()) {
				sel.setValue((sel.getValue() + 1 + menuLabels.length) % menuLabels.length);
			} else if (isDismissKey()) {
				optionsMenu = false;
			}
		}
		resetInput();
	}

	@Override
	public void cancelTouch(float x, float y, int pointer) {
		super.cancelTouch(x, y, pointer);
		if (loadProgress >= loadTarget) {
			this.activeScreen.onTouchCancel(x, y, pointer);
		}
	}

	/**
	 * Alternates the two colours over the whole design area, A on even counts and B on odd, one
	 * step per draw. For example, flashFrames 4 gives A, B, A, B, and then draw stops calling it
	 * at 0.
	 */
	public void renderFlash(FontBatch batch) {
		if ((flashFrames % 2) == 0) {
			batch.setColor(flashColorA);
		} else {
			batch.setColor(flashColorB);
		}

		batch.fillRect(0, 0, designWidth, designHeight);
		flashFrames--;
	}

	/**
	 * Also subscribes levelSelectScreen and scriptRunner to saver.listeners; a second call would
	 * add every entry again.
	 */
	public void registerScreens() {
		this.childScreens.addElement(this.titleScreen);
		this.childScreens.addElement(this.levelSelectScreen);
		this.childScreens.addElement(this.storyScreen);

		this.saver.listeners.addElement(this.levelSelectScreen);
		this.saver.listeners.addElement(this.scriptRunner);
	}

	/**
	 * Scrolls textLines upward over a black fill. Line i sits at textY plus i times the font
	 * height and is drawn only when strictly between clipTop and designHeight. textY moves up by
	 * scrollStep once every frameInterval (2) calls. The credits close once the whole block is
	 * above clipTop: with 20 lines of height 20 and clipTop 0, that happens when textY drops below
	 * -400. The corner label is drawn last, so it stays on top.
	 */
	protected void renderCredits(FontBatch batch) {
		batch.setColor(0xFF000000);
		batch.fillRect(0, 0, designWidth, designHeight);

		batch.setColor(0xFFFFFFFF);
		for (int i = 0; i < textLines.length; i++) {
			if (textY + i * batch.getFont().getFontHeight() > this.clipTop
					&& textY + i * batch.getFont().getFontHeight() < designHeight) {
				TextPainter.drawText(batch, textLines[i], textX,
						textY + i * batch.getFont().getFontHeight(), 0x4 | 0x10);
			}
		}

		if (this.creditsAnimation != null) {
			this.creditsAnimation.advance(0, -1);
			this.creditsAnimation.drawAt(batch, designWidth >> 1,
					designHeight >> 1);
		}

		this.frameTick = (this.frameTick + 1) % this.frameInterval;
		if (this.frameTick == 0) {
			textY -= this.scrollStep;
		}

		if (textY + textLines.length * batch.getFont().getFontHeight() < this.clipTop) {
			closeCredits();
		}

		batch.setColor(0xFFFFFFFF);
		TextPainter.drawText(batch, "\u8df3\u8fc7", designWidth,
				designHeight, 0x20 | 0x8);
	}

	/**
	 * Zeroes the swipe positions and sets both size pairs back to the design size.
	 */
	public void resetViewport() {
		this.swipeStartX = 0;
		this.swipeStartY = 0;
		this.swipeY = 0;
		this.swipeX = 0;
		this.viewportHeight = designHeight;
		this.screenHeight = designHeight;
		this.viewportWidth = designWidth;
		this.screenWidth = designWidth;
	}

	/**
	 * Mode 2 swaps the axes, matching the swapped offsets renderScene passes for that mode, so
	 * mode 2 moves sideways what modes 0 and 1 move vertically.
	 */
	public void applyShake(FontBatch batch) {
		if (shakeMode == 2) {
			batch.translate(-shakeOffsetY, -shakeOffsetX);
		} else {
			batch.translate(-shakeOffsetX, -shakeOffsetY);
		}
	}

	/**
	 * Clears to black, then draws the active screen shifted by the shake offsets while shakeTimer
	 * is positive, or unshifted otherwise. While loading or paused, only the clear is drawn.
	 */
	public void renderScene(FontBatch batch) {
		batch.setColor(0xFF000000);
		batch.fillRect(0, 0, designWidth, designHeight);

		if (loadProgress >= 100 && !this.paused) {
			if (shakeTimer > 0) {
				updateShake(batch);
				if (shakeMode == 2) {
					this.activeScreen.renderAt(batch, shakeOffsetY, shakeOffsetX);
				} else {
					this.activeScreen.renderAt(batch, shakeOffsetX, shakeOffsetY);
				}
				applyShake(batch);
			} else {
				this.activeScreen.renderAt(batch, 0, 0);
			}
		}
	}

	public void draw(FontBatch batch) {
		if (loadProgress < 100) {
			renderLoading(batch);
		} else {
			// Pausing hides only the active screen; dialogs, notices and flashes still draw.
			if (!this.paused) {
				this.activeScreen.render(batch);
			}
			renderActiveState(batch);
			// Overlay sprites are drawn only while the active screen is a WeatherScene, such as
			// levelSelectScreen.
			if (this.activeScreen instanceof WeatherScene) {
				for (int i = 0; i < overlays.size(); i++) {
					((OverlaySprite) overlays.elementAt(i)).draw(batch, 0, 0);
				}
			}
			// Only one TextPanel is drawn at a time. The next one is taken from taskQueue only
			// when no panel is up or the current one has expired, and the frame that makes the
			// swap draws no panel.
			if (!queueBusy) {
				if (taskQueue.size() > 0) {
					processQueue();
				}
			} else {
				if (currentOverlay.isExpired()) {
					processQueue();
				} else {
					currentOverlay.draw(batch);
				}
			}
			if (flashFrames > 0) {
				renderFlash(batch);
			}
			if (this.showDialog) {
				renderOverlay(batch);
			}
		}
	}
}
