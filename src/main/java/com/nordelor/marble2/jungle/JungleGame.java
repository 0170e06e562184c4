package com.nordelor.marble2.jungle;

import com.nordelor.marble2.jungle.util.ScaledCounter;

/**
 * The game's progress and settings as statics, and the running score of one level behind
 * getInstance(). Per-level tables are indexed by levelNumber (LevelData.LEVEL_COUNT entries).
 */
public class JungleGame {
	private static JungleGame instance;

	/** Rotated (landscape) layout. False gives the 480x800 portrait layout. */
	public static boolean landscape = false;
	/** First-play day stamp, set once by JungleMenu. */
	public static int firstPlayDay;

	/** Normal-mode stars per level: -1 locked, 0 open, 1 to 3 cleared. */
	public static int[] starRecords = new int[LevelData.LEVEL_COUNT];
	/** Timed-mode stars per level, 0 when not cleared. */
	public static int[] timedStars = new int[LevelData.LEVEL_COUNT];
	/** Timed-mode top three scores, three entries per level, highest first. */
	public static int[] timedTopScores = new int[LevelData.LEVEL_COUNT * 3];
	/** Saved in pairs with timedTopScores, three entries per level. */
	public static int[] scoreBuffer = new int[LevelData.LEVEL_COUNT * 3];
	/** Last normal-mode score per level; summed for the leaderboard. */
	public static int[] lastScores = new int[LevelData.LEVEL_COUNT];
	/** Last timed-mode score per level. */
	public static int[] lastTimedScores = new int[LevelData.LEVEL_COUNT];
	/** Stars earned in the current run (0 to 3). */
	public static int starsEarned;

	/** Coin price of a golden-lock level, one per two board rows. */
	public static int[] bonusValues = { 100, 150, 200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700,
			750, 800, 850 };
	/** Upgrade levels: [0..7] shop items 8-15, [8] item 6 (shot speed), [9] item 7. */
	public static ScaledCounter[] monsters = new ScaledCounter[10];
	/** Prop stock; items 0-5 are sold in the shop, 6 and 7 are the multiplayer attacks. */
	public static ScaledCounter[] itemCounts = new ScaledCounter[10];
	public static int[] itemPrices = { 50, 80, 80, 100, 60, 60 };
	public static int maxLevel = 15;
	public static int[][] unlockCosts = new int[10][15];
	public static int upgradeCount = 8;
	/** Number of shop items. */
	public static int shopItemCount = 16;
	/** Percent shown for each upgrade level. */
	public static int[] upgradePercents = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
	/** Per-mille chance of a marble type for each upgrade level (upgradePercents in tenths of a percent). */
	public static int[] upgradeChances = { 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160 };
	/** Shot travel per step for each shot-speed upgrade level. */
	public static int[] shotSpeeds = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
	public static int[] upgradeTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
	public static int activeUpgrade;

	public static boolean adsRemoved;
	public static boolean musicEnabled = true;
	public static int lastRateDay;
	public static boolean rated;
	/** MapScreen's selected node, -1 for none. */
	public static int selectedNode = -1;
	public static int spawnCount = -1;

	/** Colours in play; set per level by RollEngine.SpawnBudget.setColourCount. */
	public static int colourCount = 4;
	/** Most colours a level can reach. */
	public static int maxColours = 6;
	/** Percent chance that the next ball repeats a previous colour. */
	public static int repeatColourChance = 30;
	/** Fractions of the track where the crawl, slow and normal zones start. */
	public static float crawlZoneStart = 0.8F;
	public static float slowZoneStart = 0.6F;
	public static float normalZoneStart = 0.1F;
	/** Fraction of the track where the rush-in ends. */
	public static float rushInEnd = 0.2F;
	/** Point index below which the chain rushes in and props end early. */
	public static int maxDistance = 300;
	/** Timed mode: speed +0.5 every speedUpInterval spawned balls, up to speedFactor. */
	public static int speedUpInterval = 30;
	public static float speedFactor = 4.0F;
	/** Radius around the shooter in which a release swaps the balls. */
	public static float swapRadius = 60.0F;

	/** Multiplayer bars, own and opponent percent. */
	public static int ownProgress;
	public static int opponentProgress;

	/** Debug switches. */
	public static boolean debugMode;
	public static boolean musicOn;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static boolean effectsOn;

	static {
		for (int i = 0; i < unlockCosts.length; i++)
			for (int j = 0; j < unlockCosts[i].length; j++)
				unlockCosts[i][j] = 100 * (j + 1);
		for (int i = 0; i < monsters.length; i++) {
			monsters[i] = new ScaledCounter();
			itemCounts[i] = new ScaledCounter();
			itemCounts[i].setCount(3);
		}
	}

	public int totalScore;
	/** Consecutive matching shots. */
	private int combo;
	public int maxCombo;
	public int maxChain;
	/** Gap shots of this run. */
	public int gapCount;
	/** Opponent's combo, chain and gap counts in the multiplayer summary. */
	public int opponentCombo;
	public int opponentChain;
	public int opponentGaps;
	/** Frames a multiplier lasts; also the ticks between multiplier balls in timed mode. */
	public int multiplierFrames = 400;
	/** Frames left of the current multiplier. */
	public int bonusActive;
	public float bonusMultiplier;
	public float comboMultiplier = 1.0F;

	public static JungleGame getInstance() {
		if (instance == null)
			instance = new JungleGame();
		return instance;
	}

	/**
	 * Upgrade level for a marble state (0 is the shot speed) from the shop counters.
	 */
	public static int upgradeLevel(int state) {
		return monsters[state == 0 ? 8 : (state == 1 ? 9 : (state == 10 ? 7 : state - 2))].getCount();
	}

	public void reset() {
		this.totalScore = 0;
		this.combo = 0;
		this.maxCombo = 0;
		this.maxChain = 0;
		this.gapCount = 0;
		this.bonusActive = 0;
		this.bonusMultiplier = 0.0F;
		this.comboMultiplier = 1.0F;
	}

	public int getScore() {
		return this.totalScore;
	}

	public int addScore(int points) {
		this.totalScore += points;
		return points;
	}

	/**
	 * Points for popping count balls at cascade depth; each pop extends the combo. The multiplier
	 * balls count only while their time lasts.
	 */
	public int calculateScore(int count, int depth) {
		this.combo++;
		if (this.combo > this.maxCombo)
			this.maxCombo = this.combo;
		if (depth > this.maxChain)
			this.maxChain = depth;
		if (this.bonusActive <= 0)
			this.bonusMultiplier = 0.0F;
		return addScore((int) (count * 10 * (depth + this.combo) * (this.comboMultiplier + this.bonusMultiplier)));
	}

	public void resetCombo() {
		this.combo = 0;
	}

	/** A shot that missed ends the combo and the multiplier. */
	public void resetMultiplier() {
		this.combo = 0;
		this.bonusActive = 0;
		this.bonusMultiplier = 0.0F;
	}

	public void setGapCount(int gaps) {
		this.gapCount = gaps;
	}
}
