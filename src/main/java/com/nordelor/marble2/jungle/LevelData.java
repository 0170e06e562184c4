package com.nordelor.marble2.jungle;

import java.util.Arrays;

/**
 * Level tables. The board has 32 scenes (rows) of levelsPerScene levels; play order is
 * levelsPerScene * scene + slot, and levelOrderMap turns it into the levelNumber that indexes the
 * per-level tables.
 */
public class LevelData {
	public static final int LEVEL_COUNT = 384;
	public static int levelsPerScene = 12;

	/** Play order to levelNumber; also the order in which levels are unlocked. */
	public static int[] levelOrderMap = new int[LEVEL_COUNT];
	/** By levelNumber: the player draws the track (the sixth level of every scene). */
	public static boolean[] drawnLevels = new boolean[LEVEL_COUNT];
	/** By play order: a golden lock that costs coins (the last level of every scene). */
	public static boolean[] lockedLevels = new boolean[LEVEL_COUNT];
	public static boolean[] coinBonus = new boolean[LEVEL_COUNT];

	/** True: tunnels come from spanStarts/spanEnds and gapStarts/gapLengths; false: from the track flags. */
	public static boolean fixedGaps = false;
	public static int[][] spanStarts = new int[3][LEVEL_COUNT];
	public static int[][] spanEnds = new int[3][LEVEL_COUNT];
	public static int[][] gapStarts = new int[3][LEVEL_COUNT];
	public static int[][] gapLengths = new int[3][LEVEL_COUNT];

	/** First UI_Game frame of the 8 track markers, and the UI_Game frame of the track shadow. */
	public static int[] trackFrames = new int[LEVEL_COUNT];
	public static int[] shadowFrames = new int[LEVEL_COUNT];

	/** By play order: the chain speed scale (Ball.setScale). */
	public static float[] speedScales = new float[LEVEL_COUNT];
	public static float[] onlineSpeedScales = new float[LEVEL_COUNT];

	/** Timed-mode score for 1, 2 and 3 stars by levelNumber. */
	public static int[][] starThresholds = new int[3][LEVEL_COUNT];

	static {
		for (int i = 0; i < LEVEL_COUNT; i++) {
			levelOrderMap[i] = i;
			drawnLevels[i] = i % levelsPerScene == 5;
			lockedLevels[i] = i % levelsPerScene == levelsPerScene - 1;
			starThresholds[0][i] = 10000;
			starThresholds[1][i] = 20000;
			starThresholds[2][i] = 30000;
		}
		Arrays.fill(trackFrames, 35);
		Arrays.fill(shadowFrames, 43);
		Arrays.fill(speedScales, 2.0F);
		Arrays.fill(onlineSpeedScales, 2.0F);
	}
}
