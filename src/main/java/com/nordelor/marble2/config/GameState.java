/*
 * Holds the game's shared static state: the design, window and display sizes with their centres
 * and scale factors, the current key and touch coordinates, the dialog flags, the story and
 * credits text, the queued notices and the save slot data. The static initializer sets the design
 * size to 480 by 800 and picks deviceProfile from the libGDX window size, so the class must not
 * load before Gdx.graphics exists. Key codes go through normalizeKey, and the key predicates read
 * only currentKey, which InputHandler sets and resetInput clears.
 */
package com.nordelor.marble2.config;

import com.badlogic.gdx.Gdx;
import com.nordelor.marble2.dialog.TextPanel;
import com.nordelor.marble2.quest.ItemStack;
import com.nordelor.marble2.quest.Quest;
import com.nordelor.marble2.option.Tally;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.sprite2.MarbleType;

import java.util.Hashtable;
import java.util.Vector;

public class GameState extends GameConfig {

	public static String primaryText;
	public static String secondaryText;
	public static int displayWidth;
	public static int displayHeight;
	public static float scaleX;
	public static float scaleY;
	public static int windowWidth;
	public static int windowHeight;
	public static int designWidth;
	public static int designHeight;
	public static int windowCenterX;
	public static int windowCenterY;
	public static int designCenterX;
	public static int designCenterY;
	public static int canvasHeight;
	public static int canvasWidth;
	public static long frameCount;
	public static float aspectX;
	public static float aspectY;
	public static String[] menuLabels;
	public static boolean initialized;
	public static int deviceProfile;
	public static boolean useBoldFont;
	public static boolean useItalicFont;
	public static boolean playerControl;
	public static ItemStack[] menuItems;
	public static int[] textColors;
	public static int[] colorOffsets;
	public static Quest[] quests;
	public static MarbleType[] marbleTypes;
	/**
	 * TextPanel notices waiting to be shown; GameScreen.processQueue takes them in insertion
	 * order.
	 */
	public static Vector taskQueue;
	public static Vector overlays;
	public static int textX;
	public static int textY;
	public static int money;
	public static int speakerIndex;
	/**
	 * Lines that the story dialog shows two at a time and that the credits scroll upward.
	 */
	public static String[] textLines;
	public static TextPanel currentOverlay;
	/**
	 * True while a notice from taskQueue is on screen; GameScreen reads currentOverlay whenever
	 * this is true, so the two must change together.
	 */
	public static boolean queueBusy;
	public static Marble leader;
	public static int viewportWidth;
	public static int viewportHeight;
	public static int scrollStepsX;
	/**
	 * Remaining vertical scroll steps, the partner of scrollStepsX (horizontal).
	 */
	public static int scrollStepsY;
	/**
	 * TypeId of the marble the camera follows; -1 turns centering off.
	 */
	public static int followTypeId = -1;
	public static Tally[] rewards;
	public static int slotCount;
	public static String[] slotDates;
	public static String[] slotTimes;
	public static boolean[] slotSaved;
	public static String saveName;
	public static String saveDirectory;
	public static Hashtable cache;
	public static boolean optionsMenu;
	public static boolean creditsActive;
	public static boolean storyActive;
	public static boolean confirmDialog;

	/**
	 * -1 marks a coordinate with no touch recorded yet; beginTouch puts the pointer values back to
	 * -1 and cancelTouch does the same for the drag values.
	 */
	public static float rawX = -1.0F;
	public static float rawY = -1.0F;
	public static float pointerX = -1.0F;
	public static float pointerY = -1.0F;
	public static float downX = -1.0F;
	public static float downY = -1.0F;
	public static float prevPointerX = -1.0F;
	public static float prevPointerY = -1.0F;
	public static float dragX = -1.0f;
	public static float dragY = -1.0f;
	public static float prevDragX = -1.0f;
	public static float prevDragY = -1.0f;
	public static float releaseX = -1.0f;
	public static float releaseY = -1.0f;
	public static float cancelX = -1.0f;
	public static float cancelY = -1.0f;
	public static boolean tapped;
	public static boolean dragging;
	public static boolean inputEnabled = true;
	/**
	 * When set, pressKey stores the key only in batchedKey and leaves currentKey, pressedKeys and
	 * flagMask as they were.
	 */
	public static boolean batchMode;
	public static int batchedKey;
	public static int currentKey;

	static {
		deviceProfile = 3;
		taskQueue = new Vector();
		saveName = "marblejungle";
		saveDirectory = "/sdcard/jungle/";
		cache = new Hashtable();
		overlays = new Vector();
		designWidth = 480;
		designHeight = 800;
		designCenterX = designWidth >> 1;
		designCenterY = designHeight >> 1;
		windowWidth = 480;
		windowHeight = 800;
		windowCenterX = windowWidth >> 1;
		windowCenterY = windowHeight >> 1;
		slotCount = 1;
		// The three slot arrays share slotCount as their length; loadAssets fills slotSaved for
		// each index.
		slotSaved = new boolean[slotCount];
		slotDates = new String[slotCount];
		slotTimes = new String[slotCount];

		// Either dimension decides. Any side of 1136 gives profile 1; failing that, 960 or 480
		// gives 0; failing that, 2048 or 1024 gives 2; otherwise 3 stays. A 480 by 800 window
		// gives 0, and 1024 by 768 gives 2.
		if (Gdx.graphics.getWidth() != 1136 && Gdx.graphics.getHeight() != 1136) {
			if (Gdx.graphics.getWidth() != 960 && Gdx.graphics.getHeight() != 960 &&
					Gdx.graphics.getWidth() != 480 && Gdx.graphics.getHeight() != 480) {
				if (Gdx.graphics.getWidth() != 2048 && Gdx.graphics.getHeight() != 2048 &&
						Gdx.graphics.getWidth() != 1024 && Gdx.graphics.getHeight() != 1024) {
					// keep 3
				} else {
					deviceProfile = 2;
				}
			} else {
				deviceProfile = 0;
			}
		} else {
			deviceProfile = 1;
		}
	}

	public static void setMode(int mode) {
		frameStep = mode;
	}

	/**
	 * Scale is the display size over the design size: a 960 by 1600 display on the 480 by 800
	 * design gives 2.0 on both axes. setDesignSize does not recompute these, so call it before
	 * setViewport.
	 */
	public static void setViewport(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		scaleX = (float) displayWidth / (float) designWidth;
		scaleY = (float) displayHeight / (float) designHeight;
	}

	public static final boolean isBackPressed() {
		return currentKey == -7;
	}

	public static boolean loadSlot(int index, String path) {
		return false;
	}

	/**
	 * Passes through the 19 listed codes (-1 to -7, 35, 42 and 48 to 57) and maps every other code
	 * to 0, so all unknown keys look the same to the predicates below and to InputHandler.
	 */
	public static int normalizeKey(int code) {
		switch (code) {
			case -1:
				return -1;
			case -2:
				return -2;
			case -3:
				return -3;
			case -4:
				return -4;
			case -5:
				return -5;
			case -6:
				return -6;
			case -7:
				return -7;
			case 35:
				return 35;
			case 42:
				return 42;
			case 48:
				return 48;
			case 49:
				return 49;
			case 50:
				return 50;
			case 51:
				return 51;
			case 52:
				return 52;
			case 53:
				return 53;
			case 54:
				return 54;
			case 55:
				return 55;
			case 56:
				return 56;
			case 57:
				return 57;
			default:
				return 0;
		}
	}

	/**
	 * The centres use a right shift, so an odd size rounds down: 481 gives 240.
	 */
	public static void setWindowSize(int width, int height) {
		windowWidth = width;
		windowHeight = height;
		windowCenterX = windowWidth >> 1;
		windowCenterY = windowHeight >> 1;
	}

	/**
	 * Confirm accepts -6 as well as -5 and 53. isDismissKey accepts only -5 and 53, but it is
	 * always true while debugMode is set.
	 */
	public static final boolean isConfirmKey() {
		int key = currentKey;
		return key == -5 || key == 53 || key == -6;
	}

	public static void setDesignSize(int width, int height) {
		designWidth = width;
		designHeight = height;
		designCenterX = designWidth >> 1;
		designCenterY = designHeight >> 1;
	}

	public static final boolean isDownKey() {
		int key = currentKey;
		return key == -2 || key == 56;
	}

	public static final boolean isDismissKey() {
		return debugMode || currentKey == -5 || currentKey == 53;
	}

	public static final boolean isLeftKey() {
		int key = currentKey;
		return key == -3 || key == 52;
	}

	public static final boolean isRightKey() {
		int key = currentKey;
		return key == -4 || key == 54;
	}

	public static final boolean isUpKey() {
		int key = currentKey;
		return key == -1 || key == 50;
	}

	/**
	 * GameConfig.reset runs only on the first call, but the slot check repeats on every call; slot
	 * i is looked up at saveDirectory + saveName + i.
	 */
	public static void loadAssets() {
		if (!initialized) {
			initialized = true;
			GameConfig.reset();
		}
		for (int i = 0; i < slotCount; i++) {
			slotSaved[i] = loadSlot(i, saveDirectory + saveName + i);
		}
	}

	/**
	 * Clears the held-key list, currentKey, touched and tapped; the touch coordinates are left as
	 * they are.
	 */
	public static void resetInput() {
		GameScreen.touched = false;
		GameScreen.pressedKeys.removeAllElements();
		currentKey = 0;
		tapped = false;
	}
}
