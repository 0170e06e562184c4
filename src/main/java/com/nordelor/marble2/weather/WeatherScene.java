/*
 * WeatherScene is a map screen that draws a tile map with its sprites and puts one of eleven
 * numbered weather effects over them. setWeather first releases the old effect's state through
 * releaseWeatherState, then stores intensity and speed and calls the matching init method, which
 * sizes the particle arrays from intensity. Each frame, renderScene draws the map and then, when
 * weatherType is above 0, calls drawWeather, which dispatches to a draw method that advances that
 * effect and draws it. Several effects share the same fields (activeCount, particleX/Y, spawnX/Y,
 * fogX/Y, flipX, windTimer, tickCounter), so only the most recently initialized effect has valid
 * state, and its init must run before its draw. update calls sceneManager.init and then either
 * updateScene or checkReturnToMenu, depending on screenState; both read the leader that
 * selectLeader chose from sceneNodes.
 */
package com.nordelor.marble2.weather;

import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.dialog.DialogPanel;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.state.StateHolder;
import com.nordelor.marble2.util.TextPainter;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.event.ScriptEvent;
import com.nordelor.marble2.pathing.PathFinder;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;

/**
 * 天气场景系统
 *
 * 管理地图中的天气效果，包括：
 * - 雨/雪/粒子系统
 * - 雾效
 * - 光源效果
 * - 场景精灵（npcs、触发器等）
 */
public class WeatherScene extends EmptyScreen {
	int[] sparkleSecondY;
	int[] sparkleTimers;
	int[] cloudAngles;
	int[] leafX;
	int[] leafY;
	/**
	 * Number of snow dots for type 5. initSnowDots sets it instead of activeCount, and
	 * drawSnowDots loops over dropX.length.
	 */
	int particleCount;
	boolean[] driftLeft;
	int[] dropX;
	int[] dropY;
	int[] dropSpeedX;
	int[] dropSpeedY;
	int[] dropLandY;
	float[] dropScale;
	int snowTick;
	/**
	 * Number of leaf streaks for type 6. drawLeafStreaks loops over streakX.length, not over this
	 * count.
	 */
	int streakCount;
	boolean[] streakDrift;
	int[] streakX;
	int[] streakY;
	int[] streakDriftX;
	int[] streakFallSpeed;
	int[] streakFadeY;
	float[] streakScale;
	int streakTick;
	float[] streakSpin;
	boolean[] streakUseLeaf;
	/**
	 * Random point picked last by drawSplashes. It is overwritten for every slot on every frame
	 * and copied into spawnX/spawnY when a splash restarts.
	 */
	int lastRandX;
	int lastRandY;
	/**
	 * Six ray alphas, each kept in 0..1 by drawSun and stepped by 0.05 per frame. sunPulseUp holds
	 * whether each one is currently rising.
	 */
	float[] sunPulse;
	boolean[] sunPulseUp;
	/**
	 * Gust direction, 0–3. Gust code adds 1 to y for 0, subtracts 1 from y for 1, subtracts 1 from
	 * x for 2 and adds 1 to x for 3.
	 */
	private int weatherDirection;
	/**
	 * Fixed horizontal step per frame for fog puffs. initFog copies it from speed.
	 */
	private int fogSpeed;
	private boolean[] fogBig;
	/**
	 * Holds positions for fog puffs (type 3) and for flakes (type 10). Either init replaces it.
	 */
	private int[] fogX;
	private int[] fogY;
	private TextureSlice fogBigTex;
	private TextureSlice fogSmallTex;
	/**
	 * Index into sceneNodes of the current leader. onSave writes it first.
	 */
	private int selectedIndex;
	/**
	 * Frames left in the current gust. The rain-dot, snow-dot, cloud-drop, rising-leaf and
	 * leaf-streak effects all count it down and restart it.
	 */
	private int windTimer;
	private AnimationPlayer flakeAnim;
	private AnimationPlayer sparkleAnim;
	private AnimationPlayer cloudAnim;
	private AnimationPlayer leafAnim;
	private int[] flakeType;
	private int[] flakeSpeed;
	private AnimationPlayer sunAnim;
	/**
	 * Stepped as (t + 20) % 19, which equals t + 1 modulo 19. Starting from 0 it goes 1, 2, …, 18,
	 * 0, so the speed reshuffle fires once every 19 frames.
	 */
	int tickCounter;
	/**
	 * Per-slot countdown used by the splash, rain-line and spawn effects. A slot restarts at 3
	 * when it reaches 0, so each slot cycles 3, 2, 1, 0.
	 */
	int[] spawnTimers;
	int[] spawnX;
	int[] spawnY;
	public Marble[] sceneNodes;
	boolean[] flipX;
	public TileMap sceneManager;
	/**
	 * Minimum length of a rain streak or splash offset. The drawn offset is rand % spawnRange +
	 * spawnBase.
	 */
	int spawnBase;
	/**
	 * Set to 30 - |speed| * 5; speed 2 gives 20, so offsets run 10..29. When |speed| is 6 this
	 * becomes 0, and the modulo in the draw methods throws ArithmeticException.
	 */
	int spawnRange;
	/**
	 * Per-particle frame or size selector. Rain dots use it as the rectangle size; cloud drops and
	 * rising leaves use it to pick an animation frame.
	 */
	int[] particleKind;
	/**
	 * Horizontal slant of rain lines, copied from speed. drawRainLines shifts the top of each line
	 * by windX * offset / 10.
	 */
	int windX;
	int[] particleX;
	int[] particleY;
	int[] particleDrift;
	int[] particleFall;
	/**
	 * Slot count for the active effect. It is written by every init except initSun, initSnowDots
	 * and initLeafStreaks.
	 */
	int activeCount;


	/**
	 * Density multiplier. Each init multiplies it by a per-effect factor, for example 64 for rain
	 * dots and 2 for fog.
	 */
	public int intensity;
	public int speed;

	/**
	 * Active effect, 1–11. Any other value draws no weather; renderScene skips drawWeather when it
	 * is 0 or less.
	 */
	public int weatherType;
	public int[] frameOffsets = {100, 103, 106, 109, 112, 114, 116};

	public int pendingWeather = -1;
	public int defaultFrame = 1;

	public GameScreen game;
	public StateHolder stateHolder;
	public PathFinder pathFinder;
	/** Sub-state: 0=scene, 1=failed, waiting to exit */
	public int screenState;

	// fogTex — misty overlay (repeated background)
	private TextureSlice fogTex;

	/** Snow particle sprite texture (snow.png) */
	public TextureSlice snowTex;

	/** Leaf particle sprite texture (leaf.png) */
	public TextureSlice leafTex;

	/** Secondary leaf texture (leaf1.png) */
	public TextureSlice leafAltTex;

	/** Rain drop texture (rain.png) */
	public TextureSlice rainTex;

	/**
	 * 创建天气场景
	 *
	 * @param game 游戏主循环
	 */
	public WeatherScene(GameScreen game) {
		this.game = game;
		// The holder receives this screen before the map exists, because createWorld runs on the
		// next line.
		this.stateHolder = new StateHolder(this);
		// Builds sceneManager, which onShow, update and renderScene all use.
		createWorld();
		this.screenState = 0;
		// Loaded here as well as in initFog and initRainSpawn, since drawRainLines draws its
		// splashes with fogTex and a fog or flake release drops it.
		fogTex = Util.loadImage(GameConfig.addPath + "fog.png");
		// These four textures are loaded only here, and no release method clears them, so the
		// snow, streak and splash effects can be restarted without reloading.
		snowTex = Util.loadImage(GameConfig.addPath + "snow.png");
		leafTex = Util.loadImage(GameConfig.addPath + "leaf.png");
		leafAltTex = Util.loadImage(GameConfig.addPath + "leaf1.png");
		rainTex = Util.loadImage(GameConfig.addPath + "rain.png");
	}

	/** Initialize rain dot particles */
	private void initRainDrops() {
		// 64 dots per intensity level; intensity 2 gives 128.
		activeCount = intensity * 64;
		particleX = new int[activeCount];
		particleY = new int[activeCount];
		flipX = new boolean[activeCount];
		particleDrift = new int[activeCount];
		particleFall = new int[activeCount];
		particleKind = new int[activeCount];
		for (int i = 0; i < particleX.length; i++) {
			particleX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
			particleY[i] = Util.nextNonNegativeInt() % GameState.designHeight;
			// Random.nextInt() % 2 can be -1, 0 or 1, and only 0 counts as true.
			flipX[i] = Util.random.nextInt() % 2 == 0;
			// Horizontal step is speed or speed + 1, and fall step is 1 or 2.
			particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
			particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
			// Kind is 1 with one chance in three, otherwise 0. drawRainDots passes it as the width
			// and height of the rectangle.
			particleKind[i] = Util.nextNonNegativeInt() % 3 < 1 ? 1 : 0;
		}
	}

	/** Release fog effect textures and coordinate arrays */
	private void clearFogTextures() {
		fogX = null;
		fogY = null;
		fogBig = null;
		fogTex = null;
		fogBigTex = null;
		fogSmallTex = null;
	}

	/** Release spawn position/timer arrays */
	private void clearSpawnGrids() {
		spawnX = null;
		spawnY = null;
		spawnTimers = null;
	}

	/** Release rain drop particle arrays */
	private void clearRainDrops() {
		particleX = null;
		particleY = null;
		particleDrift = null;
		particleFall = null;
		particleKind = null;
	}

	/** Draw drifting flake sprites that wrap around horizontally */
	private void drawFlakes(FontBatch batch) {
		// Flakes draw at 70% alpha; the colour is reset to opaque after the loop.
		batch.setColor(1.0f, 1.0f, 1.0f, 0.7f);
		for (int i = 0; i < activeCount; i++) {
			// Frames 3–5 of the Weather animation, chosen by flakeType 0–2.
			flakeAnim.getFrame(flakeType[i] + 3).draw(batch, fogX[i], fogY[i]);
			fogX[i] += flakeSpeed[i];
			// Flakes live in the band from -designWidth to 2*designWidth. With designWidth 480, a
			// flake passing x 960 jumps to -480 at a new random y, and one left of -480 jumps to
			// 960.
			if (fogX[i] > GameState.designWidth * 2) {
				fogX[i] = -GameState.designWidth;
				fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			}
			else if (fogX[i] + GameState.designWidth < 0) {
				fogX[i] = GameState.designWidth * 2;
				fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			}
		}
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/** Draw sparkle particles */
	private void drawSparkles(FontBatch batch) {
		batch.setColor(0xFFFFFFFF);
		for (int i = 0; i < activeCount; i++) {
			// A new random point is drawn for every slot on every frame, but it is stored only
			// when that slot's timer has reached 0.
			int x = Util.nextNonNegativeInt() % GameState.designWidth;
			int y = Util.nextNonNegativeInt() % GameState.designHeight;
			// A timer of 0 restarts the sparkle at the new point with timer 3, so each sparkle
			// lasts four frames: 3, 2, 1, 0.
			if (sparkleTimers[i] == 0) {
				spawnX[i] = x;
				spawnY[i] = y;
				// Holds a y value of 360–459 for the second phase; the loop below draws there
				// instead of at spawnY.
				sparkleSecondY[i] = Util.nextBoundedInt(100) + 360;
				sparkleTimers[i] = 3;
				// The first frame of set 0 is drawn only on the restart frame.
				sparkleAnim.getFrameSet(0).frames[0].draw(batch, spawnX[i], spawnY[i]);
			}
			else {
				sparkleTimers[i]--;
			}
		}
		for (int i = 0; i < activeCount; i++) {
			// Timers 3 and 2 pick frames 2 and 1 of set 1.
			if (sparkleTimers[i] > 1) {
				sparkleAnim.getFrameSet(1).frames[sparkleTimers[i] - 1].draw(batch, spawnX[i], sparkleSecondY[i]);
			}
		}
	}

	/** Update for the failed state; the dismiss key queues a return notice */
	private void checkReturnToMenu() {
		// Same camera rule as updateScene.
		if (GameState.scrollStepsX == 0) {
			if (GameState.scrollStepsY == 0) {
				sceneManager.centerCamera();
			}
		}
		// Sprites keep moving while the failure text is shown.
		updateObjects();
		// The dismiss key sets screenState back to 0 and queues a dialog panel with the escaped
		// text.
		if (GameState.isDismissKey()) {
			screenState = 0;
			GameState.taskQueue.addElement(new DialogPanel("\u9700\u8981\u56de\u4e3b\u754c\u9762\uff01", true));
		}
	}

	/** Draw water splash particles */
	private void drawSplashes(FontBatch batch) {
		for (int i = 0; i < activeCount; i++) {
			lastRandX = Util.nextNonNegativeInt() % GameState.designWidth;
			lastRandY = Util.nextNonNegativeInt() % GameState.designHeight;
			// Offset of the splash below the random point, in the range spawnBase..spawnBase +
			// spawnRange - 1.
			int offset = Util.nextNonNegativeInt() % spawnRange + spawnBase;
			// Every slot draws a rotated rain texture at a fresh random point each frame, 2 wide
			// and spawnRange tall, with 20 as the rotation argument.
			batch.drawImageRotated(rainTex, lastRandX, lastRandY, 2f, spawnRange, 0, 20f);
			// A splash restarts only when its timer is 0, so its position stays fixed for the next
			// three frames.
			if (spawnTimers[i] == 0) {
				spawnX[i] = lastRandX;
				spawnY[i] = offset + lastRandY;
				spawnTimers[i] = 3;
			}
			else {
				spawnTimers[i]--;
			}
		}
		for (int i = 0; i < activeCount; i++) {
			if (spawnTimers[i] > 1) {
				// While the timer is 3 or 2, a small 5x5 drop is drawn to the right of the splash,
				// moving one unit left each frame.
				batch.drawImage(rainTex, spawnX[i] + 3 + spawnTimers[i], spawnY[i] - 3, 5.0f, 5.0f, 0);
			}
		}
		// Tint for the splash arcs, restored to opaque white after the loop.
		batch.setColor(0.305f, 0.698f, 0.745f, 0.8f);
		for (int i = 0; i < activeCount; i++) {
			// The half-ellipse shrinks and sinks as the timer counts down. For timers 3, 2, 1, 0
			// its width is 10, 7, 4, 1, its height is 6, 4, 2, 0 and its y offset is 3, 4, 5, 6.
			batch.drawArc(spawnX[i] - spawnTimers[i], spawnY[i] + (6 - spawnTimers[i]), 10 - (3 - spawnTimers[i]) * 3, 6 - (3 - spawnTimers[i]) * 2, 0, 180);
		}
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/** Initialize snowflake particles */
	private void initFlakes() {
		// Opens the Weather animation set, which releaseFlakes later releases.
		flakeAnim = new AnimationPlayer(GameConfig.resPath + "Weather", true, true);
		// 4 flakes per intensity level.
		activeCount = intensity * 4;
		fogX = new int[activeCount];
		fogY = new int[activeCount];
		flakeType = new int[activeCount];
		flakeSpeed = new int[activeCount];
		for (int i = 0; i < activeCount; i++) {
			fogX[i] = Util.nextBoundedInt(GameState.designWidth);
			fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			flakeType[i] = Util.nextBoundedInt(3);
			// Each flake drifts in the direction of speed's sign, with a random magnitude bounded
			// by |speed|. With speed 0 every flake stays still, and nextBoundedInt is never called
			// with 0.
			flakeSpeed[i] = speed == 0 ? 0 : Integer.signum(speed) * Util.nextBoundedInt(Math.abs(speed));
		}
	}

	/** Draw snow dots particles */
	private void drawSnowDots(FontBatch batch) {
		// During a gust, every drop is shifted one unit per frame toward weatherDirection on top
		// of its own motion.
		if (windTimer > 0) {
			windTimer--;
			switch (weatherDirection) {
			case 0:
				for (int i = 0; i < dropY.length; i++) {
					dropY[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < dropY.length; i++) {
					dropY[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < dropX.length; i++) {
					dropX[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < dropX.length; i++) {
					dropX[i]++;
				}
				break;
			default:
				break;

			}
		}
		else {
			// When no gust is running, Util.rollUnder(1, 100) decides each frame whether a new
			// 120-frame gust starts. A direction is picked only when one does.
			windTimer = Util.rollUnder(1, 100) ? 120 : 0;
			if (windTimer > 0) {
				weatherDirection = Util.nextNonNegativeInt() % 4;
			}
		}
		// Reaches 0 once every 19 frames; see tickCounter.
		snowTick = (snowTick + 20) % 19;
		if (snowTick == 0) {
			// Re-rolls drift and fall for a strided subset of drops: the start is 0–9 and the
			// stride is 1–10, so start 4 with step 3 touches indices 4, 7, 10, and so on.
			int start = Util.nextNonNegativeInt() % 10;
			int step = Util.nextNonNegativeInt() % 10 + 1;
			for (int i = start; i < dropX.length; i += step) {
				driftLeft[i] = Util.nextNonNegativeInt() % 2 == 0;
				dropSpeedX[i] = Util.nextNonNegativeInt() % 2 + speed;
				dropSpeedY[i] = Util.nextNonNegativeInt() % 2 + 1;
			}
		}
		for (int i = 0; i < dropX.length; i++) {
			dropY[i] += dropSpeedY[i];
			dropX[i] = driftLeft[i] ? dropX[i] - dropSpeedX[i] : dropX[i] + dropSpeedX[i];
			// The Java remainder keeps x between -designWidth and designWidth, and a negative x
			// stays negative.
			dropX[i] = dropX[i] % GameState.designWidth;
			// A drop lands at its own random height, dropLandY, or at the bottom edge, whichever
			// comes first. It restarts at the top with a new landing height between 0 and
			// designHeight.
			if (dropY[i] >= GameState.designHeight || dropY[i] >= dropLandY[i]) {
				dropY[i] = 0;
				dropX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
				driftLeft[i] = Util.nextNonNegativeInt() % 2 == 0;
				dropSpeedX[i] = Util.nextNonNegativeInt() % 2 + speed;
				dropSpeedY[i] = Util.nextNonNegativeInt() % 2 + 1;
				dropScale[i] = Util.randomInRange(1, 4) / 10F;
				dropLandY[i] = Util.randomInRange(dropY[i], GameState.designHeight);
			}
		}
		for (int i = 0; i < dropX.length; i++) {
			// Every drop draws snow.png at a fixed 5x5 size.
			batch.drawImage(snowTex, dropX[i], dropY[i], 5.0f, 5.0f, 3);
		}
	}

	/** Initialize sparkle particles */
	private void initSparkles() {
		sparkleAnim = new AnimationPlayer(GameConfig.resPath + "Weather", true, true);
		// 10 sparkle slots per intensity level.
		activeCount = intensity * 10;
		spawnBase = 10;
		spawnRange = 30 - Math.abs(speed) * 5;
		windX = speed;
		spawnX = new int[activeCount];
		spawnY = new int[activeCount];
		sparkleSecondY = new int[activeCount];
		sparkleTimers = new int[activeCount];
		for (int i = 0; i < activeCount; i++) {
			// Timers start at 0–2 so the slots do not all restart on the same frame.
			sparkleTimers[i] = Util.nextNonNegativeInt() % 3;
		}
	}

	/** Draw sun rays with pulsing alpha */
	private void drawSun(FontBatch batch) {
		// Each ray runs a triangle wave between 0 and 1 in steps of 0.05, so one sweep takes 20
		// frames. A ray at 0.5 that is rising reaches 1.0 after 10 frames and then starts falling.
		for (int i = 0; i < sunPulse.length; i++) {
			if (sunPulseUp[i]) {
				sunPulse[i] += 0.05f;
				if (sunPulse[i] >= 1.0f) {
					sunPulse[i] = 1.0f;
					sunPulseUp[i] = false;
				}
			}
			else {
				sunPulse[i] -= 0.05f;
				if (sunPulse[i] <= 0.0f) {
					sunPulse[i] = 0.0f;
					sunPulseUp[i] = true;
				}
			}
		}
		// sunPulse[4] and sunPulse[5] serve as both the alpha and the rotation argument for frames
		// 2 and 3. Each draw sets its own alpha and then resets the colour to opaque.
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[4]);
		sunAnim.getFrame(2).drawRotated(batch, GameState.designCenterX - 165, GameState.designCenterY - 400, sunPulse[4], true, 1.0f, 1.3f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[5]);
		sunAnim.getFrame(3).drawRotated(batch, GameState.designCenterX - 165, GameState.designCenterY - 400, sunPulse[5], true, 1.0f, 1.3f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[0]);
		// The other four rays keep fixed rotation arguments (22, 20, 35, 50) and a 1.5 scale; only
		// their alpha pulses.
		sunAnim.getFrame(0).drawRotated(batch, GameState.designCenterX - 160, GameState.designCenterY - 100, 22.0f, true, 1.0f, 1.5f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[1]);
		sunAnim.getFrame(1).drawRotated(batch, GameState.designCenterX - 190, GameState.designCenterY + 10, 20.0f, true, 1.0f, 1.5f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[2]);
		sunAnim.getFrame(1).drawRotated(batch, GameState.designCenterX - 160, GameState.designCenterY - 50, 35.0f, true, 1.0f, 1.5f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setColor(1.0f, 1.0f, 1.0f, sunPulse[3]);
		sunAnim.getFrame(0).drawRotated(batch, GameState.designCenterX - 160, GameState.designCenterY - 100, 50.0f, true, 1.0f, 1.5f);
		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/** Initialize rotated cloud drop particles */
	private void initCloudDrops() {
		cloudAnim = new AnimationPlayer(GameConfig.resPath + "Weather", true, true);
		// 64 drops per intensity level; intensity 1 gives 64.
		activeCount = intensity * 64;
		particleX = new int[activeCount];
		particleY = new int[activeCount];
		flipX = new boolean[activeCount];
		particleDrift = new int[activeCount];
		particleFall = new int[activeCount];
		particleKind = new int[activeCount];
		cloudAngles = new int[activeCount];
		for (int i = 0; i < particleX.length; i++) {
			particleX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
			particleY[i] = Util.nextNonNegativeInt() % GameState.designHeight;
			flipX[i] = Util.random.nextInt() % 2 == 0;
			particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
			particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
			// Initial kinds are 1 or 2, selecting frames 1–2; drawCloudDrops respawns drops with 0
			// or 1.
			particleKind[i] = Util.nextNonNegativeInt() % 2 + 1;
			// The angle is fixed for the drop's whole life; drawCloudDrops never changes
			// cloudAngles.
			cloudAngles[i] = Util.nextBoundedInt(360);
		}
	}

	/** Draw fog/mist particles */
	private void drawFog(FontBatch batch) {
		// Tiles fogTex across the screen using designWidth / width + 1 columns and the same rule
		// for rows. A width of 480 with a 128 texture gives 4 columns covering 512.
		for (int i = 0; i < GameState.designWidth / fogTex.getWidth() + 1; i++) {
			for (int j = 0; j < GameState.designHeight / fogTex.getHeight() + 1; j++) {
				batch.drawImageAligned(fogTex, fogTex.getWidth() * i, fogTex.getHeight() * j, 20);
			}
		}
		for (int i = 0; i < activeCount; i++) {
			// Each puff uses the big or the small texture, according to fogBig.
			batch.drawImageAligned(fogBig[i] ? fogBigTex : fogSmallTex, fogX[i], fogY[i], 20);
			fogX[i] += fogSpeed;
			// A puff leaving on the right restarts one texture width left of the screen, so it
			// slides back in; one leaving on the left restarts at the right edge. Either way it
			// gets a new random y.
			if (fogX[i] > GameState.designWidth) {
				fogX[i] = -(fogBig[i] ? fogBigTex.getWidth() : fogSmallTex.getWidth());
				fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			}
			else if (fogX[i] + (fogBig[i] ? fogBigTex.getWidth() : fogSmallTex.getWidth()) < 0) {
				fogX[i] = GameState.designWidth;
				fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			}
		}
	}

	/** Initialize rising leaf particles */
	private void initRisingLeaves() {
		leafAnim = new AnimationPlayer(GameConfig.resPath + "Weather", true, true);
		// 24 leaves per intensity level. flipX, particleDrift, particleFall, particleKind and
		// cloudAngles are shared with the rain-dot and cloud-drop effects.
		activeCount = intensity * 24;
		leafX = new int[activeCount];
		leafY = new int[activeCount];
		flipX = new boolean[activeCount];
		particleDrift = new int[activeCount];
		particleFall = new int[activeCount];
		particleKind = new int[activeCount];
		cloudAngles = new int[activeCount];
		for (int i = 0; i < leafX.length; i++) {
			leafX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
			leafY[i] = Util.nextNonNegativeInt() % GameState.designHeight;
			flipX[i] = Util.random.nextInt() % 2 == 0;
			particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
			// A negative fall speed of -1 or -2 makes these leaves rise. drawRisingLeaves wraps them
			// from above the top back to the bottom.
			particleFall[i] = -1 - Util.nextNonNegativeInt() % 2;
			// Initial kinds 0–2 select frames 10–12; leaves that restart get kind 0 or 1.
			particleKind[i] = Util.nextNonNegativeInt() % 3;
		}
	}

	/** Draw slanted rain lines and their splashes */
	private void drawRainLines(FontBatch batch) {
		// Rain lines draw at half alpha.
		batch.setColor(1f, 1f, 1f, 0.5f);
		for (int i = 0; i < activeCount; i++) {
			int x = Util.nextNonNegativeInt() % GameState.designWidth;
			int y = Util.nextNonNegativeInt() % GameState.designHeight;
			int offset = Util.nextNonNegativeInt() % spawnRange + spawnBase;
			// Draws a slanted streak from (x - windX*offset/10, y) down to (x, y + offset). With
			// speed 2 and offset 20, the top sits 4 units left of the bottom; integer division
			// truncates toward zero.
			batch.drawLine(x - windX * offset / 10, y, x, y + offset);
			if (spawnTimers[i] == 0) {
				spawnX[i] = x;
				// The splash sits at the bottom end of the streak.
				spawnY[i] = y + offset;
				spawnTimers[i] = 3;
			}
			else {
				spawnTimers[i]--;
			}
		}
		for (int i = 0; i < activeCount; i++) {
			if (spawnTimers[i] > 1) {
				// Each call has equal start and end points, so it marks one point on each side of
				// the splash. The points move outward as the timer falls, at ±6 for timer 3 and ±5
				// for timer 2.
				batch.drawLine(spawnX[i] - 3 - spawnTimers[i], spawnY[i] - 3, spawnX[i] - 3 - spawnTimers[i], spawnY[i] - 3);
				batch.drawLine(spawnX[i] + 3 + spawnTimers[i], spawnY[i] - 3, spawnX[i] + 3 + spawnTimers[i], spawnY[i] - 3);
			}
			batch.drawImageAligned(fogTex, spawnX[i] - spawnTimers[i], spawnY[i] + (6 - spawnTimers[i]), 20);
			batch.setColor(1f, 1f, 1f, 1f);
		}
	}

	/** Release snowflake particle arrays */
	private void releaseFlakes() {
		fogX = null;
		fogY = null;
		fogBig = null;
		// Releases the Weather animation loaded by initFlakes.
		flakeAnim.release();
		fogTex = null;
	}

	/** Draw rain dots particles */
	private void drawRainDots(FontBatch batch) {
		if (windTimer > 0) {
			windTimer--;
			switch (weatherDirection) {
			case 0:
				for (int i = 0; i < particleY.length; i++) {
					particleY[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < particleY.length; i++) {
					particleY[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < particleX.length; i++) {
					particleX[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < particleX.length; i++) {
					particleX[i]++;
				}
				break;
			default:
				break;
			}
		}
		else {
			windTimer = Util.rollUnder(1, 100) ? 120 : 0;
			if (windTimer > 0) {
				weatherDirection = Util.nextNonNegativeInt() % 4;
			}
		}
		batch.setColor(0xFFFFFFFF);
		// Dots are drawn before this frame's movement, so they appear at last frame's positions.
		for (int i = 0; i < particleX.length; i++) {
			batch.drawRect(particleX[i], particleY[i], particleKind[i], particleKind[i]);
		}
		tickCounter = (tickCounter + 20) % 19;
		if (tickCounter == 0) {
			int start = Util.nextNonNegativeInt() % 10;
			int step = Util.nextNonNegativeInt() % 10 + 1;
			// Re-rolls direction, drift and fall for a strided subset, as in drawSnowDots.
			for (int i = start; i < particleX.length; i += step) {
				flipX[i] = Util.nextNonNegativeInt() % 2 == 0;
				particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
				particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
			}
		}
		for (int i = 0; i < particleX.length; i++) {
			particleY[i] += particleFall[i];
			particleX[i] = flipX[i] ? particleX[i] - particleDrift[i] : particleX[i] + particleDrift[i];
			particleX[i] = particleX[i] % GameState.designWidth;
			// Only crossing the bottom edge restarts a dot at the top, with a new x and kind.
			if (particleY[i] >= GameState.designHeight) {
				particleY[i] = 0;
				particleX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
				flipX[i] = Util.nextNonNegativeInt() % 2 == 0;
				particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
				particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
				particleKind[i] = Util.nextNonNegativeInt() % 3 < 1 ? 1 : 0;
			}
		}
	}

	/** Draw rotated cloud drop sprites drifting down */
	private void drawCloudDrops(FontBatch batch) {
		if (windTimer > 0) {
			windTimer--;
			switch (weatherDirection) {
			case 0:
				for (int i = 0; i < particleY.length; i++) {
					particleY[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < particleY.length; i++) {
					particleY[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < particleX.length; i++) {
					particleX[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < particleX.length; i++) {
					particleX[i]++;
				}
				break;
			default:
				break;
			}
		}
		else {
			windTimer = Util.rollUnder(1, 100) ? 120 : 0;
			if (windTimer > 0) {
				weatherDirection = Util.nextNonNegativeInt() % 4;
			}
		}
		for (int i = 0; i < particleX.length; i++) {
			// Frame index comes from particleKind, and each drop keeps its own fixed angle.
			cloudAnim.getFrame(particleKind[i]).drawRotated(batch, particleX[i], particleY[i], cloudAngles[i], false, 1.0f, 1.0f);
		}
		tickCounter = (tickCounter + 20) % 19;
		if (tickCounter == 0) {
			int start = Util.nextNonNegativeInt() % 10;
			int step = Util.nextNonNegativeInt() % 10 + 1;
			for (int i = start; i < particleX.length; i += step) {
				// Only fall speed is re-rolled here; direction and drift change only when a drop
				// restarts.
				particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
			}
		}
		for (int i = 0; i < particleX.length; i++) {
			particleY[i] += particleFall[i];
			particleX[i] = flipX[i] ? particleX[i] - particleDrift[i] : particleX[i] + particleDrift[i];
			particleX[i] = particleX[i] % GameState.designWidth;
			if (particleY[i] >= GameState.designHeight) {
				particleY[i] = 0;
				particleX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
				flipX[i] = Util.nextNonNegativeInt() % 2 == 0;
				particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
				particleFall[i] = Util.nextNonNegativeInt() % 2 + 1;
				particleKind[i] = Util.nextNonNegativeInt() % 3 < 1 ? 1 : 0;
			}
		}
	}

	/** Draw leaf sprites rising from the bottom edge */
	private void drawRisingLeaves(FontBatch batch) {
		if (windTimer > 0) {
			windTimer--;
			switch (weatherDirection) {
			case 0:
				for (int i = 0; i < leafY.length; i++) {
					leafY[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < leafY.length; i++) {
					leafY[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < leafX.length; i++) {
					leafX[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < leafX.length; i++) {
					leafX[i]++;
				}
				break;
			default:
				break;
			}
		}
		else {
			windTimer = Util.rollUnder(1, 100) ? 120 : 0;
			if (windTimer > 0) {
				weatherDirection = Util.nextNonNegativeInt() % 4;
			}
		}
		for (int i = 0; i < leafX.length; i++) {
			// Frames 10 and up, chosen by particleKind.
			leafAnim.getFrame(particleKind[i] + 10).drawRotated(batch, leafX[i], leafY[i], cloudAngles[i], false, 1.0f, 1.0f);
		}
		tickCounter = (tickCounter + 20) % 19;
		if (tickCounter == 0) {
			int start = Util.nextNonNegativeInt() % 10;
			int step = Util.nextNonNegativeInt() % 10 + 1;
			for (int i = start; i < leafX.length; i += step) {
				flipX[i] = Util.nextNonNegativeInt() % 2 == 0;
				particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
				// Fall stays -1 or -2, so the leaves keep rising.
				particleFall[i] = -1 - Util.nextNonNegativeInt() % 2;
			}
		}
		for (int i = 0; i < leafX.length; i++) {
			leafY[i] += particleFall[i];
			leafX[i] = flipX[i] ? leafX[i] - particleDrift[i] : leafX[i] + particleDrift[i];
			leafX[i] = leafX[i] % GameState.designWidth;
			// A leaf that passes the top edge restarts at y = designHeight with a new x, drift and
			// kind.
			if (leafY[i] < 0) {
				leafY[i] = GameState.designHeight;
				leafX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
				flipX[i] = Util.nextNonNegativeInt() % 2 == 0;
				particleDrift[i] = Util.nextNonNegativeInt() % 2 + speed;
				particleFall[i] = -1 - Util.nextNonNegativeInt() % 2;
				particleKind[i] = Util.nextNonNegativeInt() % 3 < 1 ? 1 : 0;
			}
		}
	}

	/** Draw spinning leaf streaks, alternating between the two leaf textures */
	private void drawLeafStreaks(FontBatch batch) {
		if (windTimer > 0) {
			windTimer--;
			switch (weatherDirection) {
			case 0:
				for (int i = 0; i < streakY.length; i++) {
					streakY[i]++;
				}
				break;
			case 1:
				for (int i = 0; i < streakY.length; i++) {
					streakY[i]--;
				}
				break;
			case 2:
				for (int i = 0; i < streakX.length; i++) {
					streakX[i]--;
				}
				break;
			case 3:
				for (int i = 0; i < streakX.length; i++) {
					streakX[i]++;
				}
				break;
			default:
				break;
			}
		}
		else {
			windTimer = Util.rollUnder(1, 100) ? 120 : 0;
			if (windTimer > 0) {
				weatherDirection = Util.nextNonNegativeInt() % 4;
			}
		}
		streakTick = (streakTick + 20) % 19;
		if (streakTick == 0) {
			int start = Util.nextNonNegativeInt() % 10;
			int step = Util.nextNonNegativeInt() % 10 + 1;
			for (int i = start; i < streakX.length; i += step) {
				streakDrift[i] = Util.nextNonNegativeInt() % 2 == 0;
				streakDriftX[i] = Util.nextNonNegativeInt() % 2 + speed;
				streakFallSpeed[i] = Util.nextNonNegativeInt() % 2 + 1;
			}
		}
		for (int i = 0; i < streakX.length; i++) {
			streakY[i] += streakFallSpeed[i];
			streakX[i] = streakDrift[i] ? streakX[i] - streakDriftX[i] : streakX[i] + streakDriftX[i];
			streakX[i] = streakX[i] % GameState.designWidth;
			// A streak vanishes at its own random height, streakFadeY, or at the bottom edge.
			if (streakY[i] >= GameState.designHeight || streakY[i] >= streakFadeY[i]) {
				streakY[i] = 0;
				streakX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
				streakDrift[i] = Util.nextNonNegativeInt() % 2 == 0;
				streakDriftX[i] = Util.nextNonNegativeInt() % 2 + speed;
				streakFallSpeed[i] = Util.nextNonNegativeInt() % 2 + 1;
				streakScale[i] = Util.randomInRange(1, 4) / 10F;
				streakSpin[i] = Util.randomInRange(1, 4) / 10F;
				// streakY was just set to 0, so the new fade height lies between 0 and
				// designHeight.
				streakFadeY[i] = Util.randomInRange(streakY[i], GameState.designHeight);
				// Picks leaf.png when the roll is 0 and leaf1.png otherwise.
				streakUseLeaf[i] = Util.randomInRange(0, 1) == 0;
			}
		}
		for (int i = 0; i < streakX.length; i++) {
			// both textures are sized by leaf.png
			if (streakUseLeaf[i]) {
				// streakScale scales half the texture size: 0.3 on a 64-px-wide leaf gives 0.3 *
				// 32 = 9.6. Rotation is 120 * streakSpin, e.g. 0.2 gives 24.
				batch.drawImageRotated(leafTex, streakX[i], streakY[i], streakScale[i] * (leafTex.getWidth() / 2), streakScale[i] * (leafTex.getHeight() / 2), 0, 120.0f * streakSpin[i]);
			}
			else {
				batch.drawImageRotated(leafAltTex, streakX[i], streakY[i], streakScale[i] * (leafTex.getWidth() / 2), streakScale[i] * (leafTex.getHeight() / 2), 0, 120.0f * streakSpin[i]);
			}
		}
	}

	/** Release sparkle particle arrays */
	private void releaseSparkles() {
		spawnX = null;
		spawnY = null;
		sparkleSecondY = null;
		sparkleTimers = null;
		// Releases the animation and drops the reference, so a second release would fail on null.
		sparkleAnim.release();
		sparkleAnim = null;
	}

	/** Release rain drop particle arrays */
	private void releaseCloudDrops() {
		particleX = null;
		particleY = null;
		particleDrift = null;
		particleFall = null;
		particleKind = null;
		cloudAnim.release();
		cloudAnim = null;
	}

	/** Release leaf particle arrays */
	private void releaseLeaves() {
		leafX = null;
		leafY = null;
		particleDrift = null;
		particleFall = null;
		particleKind = null;
		leafAnim.release();
		leafAnim = null;
	}

	/** Initialize snow dots particles */
	private void initSnowDots() {
		// 64 dots per intensity level, counted in particleCount rather than activeCount.
		particleCount = intensity * 64;
		dropX = new int[particleCount];
		dropY = new int[particleCount];
		driftLeft = new boolean[particleCount];
		dropSpeedX = new int[particleCount];
		dropSpeedY = new int[particleCount];
		dropScale = new float[particleCount];
		dropLandY = new int[particleCount];
		for (int i = 0; i < dropX.length; i++) {
			dropX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
			dropY[i] = Util.nextNonNegativeInt() % GameState.designHeight;
			// Landing height is at or below the starting y.
			dropLandY[i] = Util.randomInRange(dropY[i], GameState.designHeight);
			driftLeft[i] = Util.random.nextInt() % 2 == 0;
			dropSpeedX[i] = Util.nextNonNegativeInt() % 2 + speed;
			dropSpeedY[i] = Util.nextNonNegativeInt() % 2 + 1;
			dropScale[i] = Util.randomInRange(1, 4) / 10F;
		}
	}

	/** Initialize leaf streaks particles */
	private void initLeafStreaks() {
		// 64 streaks per intensity level.
		streakCount = intensity * 64;
		streakX = new int[streakCount];
		streakY = new int[streakCount];
		streakDrift = new boolean[streakCount];
		streakDriftX = new int[streakCount];
		streakFallSpeed = new int[streakCount];
		streakFadeY = new int[streakCount];
		streakScale = new float[streakCount];
		streakSpin = new float[streakCount];
		streakUseLeaf = new boolean[streakCount];
		for (int i = 0; i < streakX.length; i++) {
			streakX[i] = Util.nextNonNegativeInt() % GameState.designWidth;
			streakY[i] = Util.nextNonNegativeInt() % GameState.designHeight;
			streakFadeY[i] = Util.randomInRange(streakY[i], GameState.designHeight);
			streakDrift[i] = Util.random.nextInt() % 2 == 0;
			streakUseLeaf[i] = Util.randomInRange(0, 1) == 0;
			streakDriftX[i] = Util.nextNonNegativeInt() % 2 + speed;
			streakFallSpeed[i] = Util.nextNonNegativeInt() % 2 + 1;
			streakScale[i] = Util.randomInRange(1, 4) / 10F;
			streakSpin[i] = Util.randomInRange(1, 4) / 10F;
		}
	}

	/** Release leaf streak particle arrays */
	private void releaseLeafStreaks() {
		streakX = null;
		streakY = null;
		streakDriftX = null;
		streakFallSpeed = null;
		streakScale = null;
		streakFadeY = null;
	}

	/** Initialize spawn grid with random timers */
	private void initSpawnGrid() {
		// Type 7 uses the same spawn setup as type 1 but does not load fogTex; drawSplashes draws
		// with rainTex instead.
		activeCount = intensity * 10;
		spawnBase = 10;
		spawnRange = 30 - Math.abs(speed) * 5;
		windX = speed;
		spawnX = new int[activeCount];
		spawnY = new int[activeCount];
		spawnTimers = new int[activeCount];
		for (int i = 0; i < activeCount; i++) {
			spawnTimers[i] = Util.nextNonNegativeInt() % 3;
		}
	}

	/** Release spawn grid arrays */
	private void releaseSpawnGrid() {
		spawnX = null;
		spawnY = null;
		spawnTimers = null;
	}

	/** Release snow dots particle arrays */
	private void releaseSnowDots() {
		dropX = null;
		dropY = null;
		dropSpeedX = null;
		dropSpeedY = null;
		dropScale = null;
		dropLandY = null;
	}

	/** Initialize sun effect */
	private void initSun() {
		// Six rays, indexed 0–5 by drawSun.
		sunPulse = new float[6];
		sunPulseUp = new boolean[6];
		for (int i = 0; i < sunPulse.length; i++) {
			// Rays start at alphas derived from randomInRange(2, 10) / 10. sunPulseUp starts all
			// false, so every ray first fades out.
			sunPulse[i] = Util.randomInRange(2, 10) / 10F;
		}
		// Opens the sun animation; releaseSun releases it.
		sunAnim = new AnimationPlayer(GameConfig.resPath + "sun", true, true);
	}

	/** Release sun effect arrays and textures */
	private void releaseSun() {
		sunPulse = null;
		sunAnim.release();
	}

	/** Initialize fog/mist effect */
	private void initFog() {
		// Loads the tile texture plus the big and small puff textures; clearFogTextures drops all
		// three references.
		fogTex = Util.loadImage(GameConfig.addPath + "fog.png");
		fogBigTex = Util.loadImage(GameConfig.addPath + "fog01.png");
		fogSmallTex = Util.loadImage(GameConfig.addPath + "fog02.png");
		// 2 puffs per intensity level.
		activeCount = intensity * 2;
		fogSpeed = speed;
		fogX = new int[activeCount];
		fogY = new int[activeCount];
		fogBig = new boolean[activeCount];
		for (int i = 0; i < activeCount; i++) {
			fogX[i] = Util.nextBoundedInt(GameState.designWidth);
			fogY[i] = Util.nextBoundedInt(GameState.designHeight);
			fogBig[i] = Util.coinFlip();
		}
	}

	/** Initialize rain spawn grid */
	private void initRainSpawn() {
		// Reloads fogTex because drawRainLines draws it and an earlier fog or flake release may
		// have cleared it.
		fogTex = Util.loadImage(GameConfig.addPath + "fog.png");
		activeCount = intensity * 10;
		spawnBase = 10;
		spawnRange = 30 - Math.abs(speed) * 5;
		windX = speed;
		spawnX = new int[activeCount];
		spawnY = new int[activeCount];
		spawnTimers = new int[activeCount];
		for (int i = 0; i < activeCount; i++) {
			spawnTimers[i] = Util.nextNonNegativeInt() % 3;
		}
	}


	@Override
	public void onHide() {
		// Clears the map, and clearing the list head makes the sprite loops in renderScene and
		// updateObjects find no sprites.
		game.resetViewport();
		sceneManager.clear();
		sceneManager.spriteList.head = null;
	}

	@Override
	public void onTouchDown(float x, float y, int pointer) {
	}

	/** Set weather type with intensity and speed parameters */
	public void setWeather(int type, int intens, int spd) {
		// 释放上一个天气的资源
		releaseWeatherState(weatherType);

		// releaseWeatherState ran just before this while weatherType still held the old type,
		// which is what it switches on. The new values are stored before the switch because every
		// init reads intensity and speed.
		weatherType = type;
		intensity = intens;
		speed = spd;

		// Type 0 or any unknown type sets up no effect; drawWeather does nothing for such a type.
		switch (weatherType) {
		case 1:
			initRainSpawn();
			break;
		case 2:
			initRainDrops();
			break;
		case 3:
			initFog();
			break;
		case 4:
			initSun();
			break;
		case 5:
			initSnowDots();
			break;
		case 6:
			initLeafStreaks();
			break;
		case 7:
			initSpawnGrid();
			break;
		case 8:
			initSparkles();
			break;
		case 9:
			initCloudDrops();
			break;
		case 10:
			initFlakes();
			break;
		case 11:
			initRisingLeaves();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSave(SaveWriter writer) {
		// The write order is selectedIndex, then one visibility flag per sceneNodes entry in array
		// order, then the map's own data. Loading has to read in the same order.
		writer.writeInt(selectedIndex);
		for (int i = 0; i < sceneNodes.length; i++) {
			writer.writeBoolean(sceneNodes[i].isVisible());
		}
		sceneManager.onSave(writer);
	}

	@Override
	public void render(FontBatch batch) {
	}

	@Override
	public void renderAt(FontBatch batch, float x, float y) {
		// State 1 draws the normal scene and then two outlined text lines, one centred on the
		// screen and one near the bottom edge.
		switch (screenState) {
		case 0:
			renderScene(batch, x, y);
			break;
		case 1:
			renderScene(batch, x, y);
			batch.setFont(GameConfig.fontMedium);
			TextPainter.drawOutlinedText(batch, "\u82f1\u96c4\u8bf7\u91cd\u65b0\u6765\u8fc7\uff01", GameState.designWidth / 2, GameState.designHeight / 2, 65, 0xFF000000, 0xFFFF0000);
			batch.setFont(GameConfig.metrics);
			TextPainter.drawOutlinedText(batch, "\u63095\u952e\u9000\u51fa", GameState.designWidth / 2, GameState.designHeight - 10, 65, 0xFF000000, 0xFFFF0000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onShow() {
		// Rebuilds the map each time the screen is shown again.
		sceneManager.rebuild();
	}

	@Override
	public void onTouchDragged(float x, float y, int pointer) {
	}

	/** Dispatch to the correct draw method based on current weatherType */
	public void drawWeather(FontBatch batch) {
		// Uses the same numbering as setWeather, so each draw method reads the arrays created by
		// the init with the same number.
		switch (weatherType) {
		case 1:
			drawRainLines(batch);
			break;
		case 2:
			drawRainDots(batch);
			break;
		case 3:
			drawFog(batch);
			break;
		case 4:
			drawSun(batch);
			break;
		case 5:
			drawSnowDots(batch);
			break;
		case 6:
			drawLeafStreaks(batch);
			break;
		case 7:
			drawSplashes(batch);
			break;
		case 8:
			drawSparkles(batch);
			break;
		case 9:
			drawCloudDrops(batch);
			break;
		case 10:
			drawFlakes(batch);
			break;
		case 11:
			drawRisingLeaves(batch);
			break;
		}
	}

	protected void renderScene(FontBatch batch, float offsetX, float offsetY) {
		// Draw order is map, then one sprite label, then weather, then the debug overlay, then the
		// map path text, so weather covers the sprites.
		this.sceneManager.render(batch, offsetX, offsetY, true);
		for (Marble s = this.sceneManager.spriteList.head; s != null; s = s.next) {
			// Labels at most one sprite per frame: the first enabled sprite near the current
			// leader whose typeId differs from the leader's.
			if (s.typeId != this.currentLeader().typeId && s.isVisible() && this.currentLeader().isNearby(s)) {
				s.drawLabel(batch);
				break;
			}
		}
		if (weatherType > 0) {
			drawWeather(batch);
		}
		// With the debug flag on, each ScriptEvent in debugRects is drawn at the map's current
		// scroll offset.
		if (GameConfig.debugOverlay) {
			for (int i = 0; i < this.sceneManager.debugRects.size(); i++) {
				((ScriptEvent) this.sceneManager.debugRects.elementAt(i)).draw(batch,
						this.sceneManager.scrollX, this.sceneManager.scrollY);
			}
		}
		TextPainter.drawOutlinedText(batch, this.sceneManager.mapPath,
				0, 0, 20,
				0x00000000, 0x00FFFFFF);
	}

	@Override
	public void update() {
		// init runs every frame before either sub-state updates.
		sceneManager.init();
		switch (screenState) {
		case 0:
			updateScene();
			break;
		case 1:
			checkReturnToMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTouchUp(float x, float y, int pointer) {
	}

	/** Dispatch to the correct release method based on current weatherType */
	public void releaseWeatherState(int type) {
		// Switches on the field weatherType, not on its argument.
		switch (weatherType) {
		case 1:
			clearSpawnGrids();
			break;
		case 2:
			clearRainDrops();
			break;
		case 3:
			clearFogTextures();
			break;
		case 4:
			releaseSun();
			break;
		case 5:
			releaseSnowDots();
			break;
		case 6:
			releaseLeafStreaks();
			break;
		case 7:
			releaseSpawnGrid();
			break;
		case 8:
			releaseSparkles();
			break;
		case 9:
			releaseCloudDrops();
			break;
		case 10:
			releaseFlakes();
			break;
		case 11:
			releaseLeaves();
			break;
		}
	}

	protected void updateScene() {
		// The camera recentres only when scrollStepsX and scrollStepsY are 0.
		if (GameState.scrollStepsX == 0) {
			if (GameState.scrollStepsY == 0) {
				this.sceneManager.centerCamera();
			}
		}
		// Sprites advance before events and input are checked, so triggers see this frame's
		// positions.
		updateObjects();
		if (GameState.playerControl) {
			for (int i = 0; i < this.sceneManager.debugRects.size(); i++) {
				ScriptEvent event = (ScriptEvent) this.sceneManager.debugRects.elementAt(i);
				// An event is tried only while the leader is stationary; because && stops early,
				// trigger is not even called while the leader moves. The first event that returns
				// true ends the loop, so at most one event fires per frame.
				if ((currentLeader()).isStationary() &&
						event.trigger(this))
					break;
			}
			Marble leader = GameState.leader;
			// Entering a new cell activates the hotspot at the leader's position.
			if (leader.cellChanged) {
				this.sceneManager.activateHotspotAt(leader.x, leader.y);
			}
			// Input is read only when the leader is not finished, has no pending movement on
			// either axis and has no path.
			if (!leader.isFinished() && leader.pendingDx == 0.0F && leader.pendingDy == 0.0F && !leader.hasPath()) {
				leader.handleInput();
			}
		}
	}

	@Override
	public void onTouchMoved(float x, float y, int pointer) {
	}

	/** Makes the sprite at idx the leader; the others follow it in a chain */
	public void selectLeader(int idx) {
		this.selectedIndex = idx;
		// The chosen sprite leads with behavior 0 and no target. Every other sprite, in array
		// order, gets behavior 4 and follows the sprite before it. With three nodes and idx 1,
		// node 0 follows node 1 and node 2 follows node 0.
		Marble followed = this.sceneNodes[idx];
		followed.setVisible(true);
		followed.setBehavior(0);
		followed.setFollower(null);
		for (int i = 0; i < this.sceneNodes.length; i++) {
			if (idx != i) {
				this.sceneNodes[i].setBehavior(4);
				this.sceneNodes[i].setFollower(followed);
				followed = this.sceneNodes[i];
			}
		}
		// The sprite becomes GameState.leader; updateScene reads it for hotspot activation
		// and input.
		GameState.followTypeId = idx;
		GameState.leader = this.sceneNodes[idx];
	}

	public Marble currentLeader() {
		// Returns null when sceneNodes is not set; otherwise selectedIndex must be a valid index.
		return (this.sceneNodes == null) ? null : this.sceneNodes[this.selectedIndex];
	}

	@Override
	public void onTouchRelease(float x, float y, int pointer) {
	}

	protected void createWorld() {
		// Runs from the constructor, so an override runs before any subclass field initializers.
		this.sceneManager = new TileMap(this);
	}

	@Override
	public void onTouchCancel(float x, float y, int pointer) {
	}

	public void updateObjects() {
		// While the map is dirty, only the current leader advances; otherwise every sprite in the
		// list does.
		if (this.sceneManager.dirty) {
			// Requires a selected leader, since currentLeader() is dereferenced.
			currentLeader().advance(this.sceneManager);
		}
		else {
			for (Marble s = this.sceneManager.spriteList.head; s != null; s = s.next) {
				s.advance(this.sceneManager);
			}
		}
	}
}
