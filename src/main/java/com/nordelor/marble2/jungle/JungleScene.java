/*
 * Runs one level of a marble-shooting game: it loads atlases a few at a time, builds roll engines
 * either from level data or from a path the player draws, then updates and draws the world, the
 * HUD and the result screens. The int state field selects behaviour: 0 is play, 1 is the pause
 * menu over play, 2 is the result, and 5 is path drawing. renderAt and update both switch on it,
 * and setState resets the result count. The static effect, overlay, treasure and emitter lists are
 * shared with other classes through the add methods and cleared by onHide. loadAssets must be
 * called repeatedly until playing turns true, because loadLevel reads the atlases it fills.
 */
package com.nordelor.marble2.jungle;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.nordelor.particles.ParticleEmitter;
import com.nordelor.marble2.game.MarbleGame;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.save.SaveWriter;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.jungle.core.BallSpawner;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.core.RollPath;
import com.nordelor.marble2.jungle.core.ScoreReward;
import com.nordelor.marble2.jungle.core.Span;
import com.nordelor.marble2.jungle.effect.Actor;
import com.nordelor.marble2.jungle.effect.BallAnimation;
import com.nordelor.marble2.jungle.effect.BallRow;
import com.nordelor.marble2.jungle.effect.PooledSprite;
import com.nordelor.marble2.jungle.effect.FadingText;
import com.nordelor.marble2.jungle.effect.FallingItem;
import com.nordelor.marble2.jungle.effect.FloatingText;
import com.nordelor.marble2.jungle.effect.FlyingEnemy;
import com.nordelor.marble2.jungle.effect.HudFlash;
import com.nordelor.marble2.jungle.effect.FadingLabel;
import com.nordelor.marble2.jungle.effect.TreasureEffect;
import com.nordelor.marble2.jungle.level.SpawnBudget;
import com.nordelor.marble2.jungle.level.StateHolder;
import com.nordelor.marble2.jungle.text.TextConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

/**
 * Overrides EmptyScreen's frame and input callbacks. Most fields are public and are also read
 * through the static instance field.
 */
public class JungleScene extends EmptyScreen {
	/**
	 * Incremented once per update call and never reset. drawGuide passes it as the rotation of the
	 * blended end-marker copy, so that copy turns one unit per frame.
	 */
	public static int frameCount;
	/**
	 * Set by the constructor, so it points at the most recently built scene.
	 */
	public static JungleScene instance;
	/**
	 * Drawn by drawWorld after the emitters. updateEffects updates these each frame and releases
	 * those that have finished.
	 */
	public static Vector<Actor> effects = new Vector<>();
	/**
	 * Drawn by drawOverlays after the HUD and result panels, so these sit on top of everything
	 * else in states 0 to 2.
	 */
	public static Vector<Actor> overlays = new Vector<>();
	/**
	 * updateWorld clears this list before adding each new treasure. updateEffects releases
	 * finished entries like the other actor lists.
	 */
	public static Vector<TreasureEffect> treasures = new Vector<>();
	/**
	 * addEmitter skips an emitter that is already listed by equals. updateWorld steps the list
	 * during play, and updateEmittersAndEffects steps it on the result screen.
	 */
	public static Vector<ParticleEmitter> emitters = new Vector<>();
	/**
	 * Maps a propButtons index to a JungleGame.itemCounts index for the solo HUD and for solo prop use
	 * in onTouchUp. It needs at least as many entries as propButtons.
	 */
	public static final int[] propIds = { 0, 1, 2, 3, 4, 5 };
	/**
	 * The same kind of mapping, used for the multiplayer HUD counts in drawMultiplayerHud and for
	 * multiplayer prop use in onTouchUp.
	 */
	public static final int[] mpPropIds = { 1, 2, 3, 0, 6, 7 };
	/**
	 * Static so that one interstitial is shown per result screen. retryLevel,
	 * nextLevel and exitLevel clear it.
	 */
	public static boolean interstitialShown = false;

	/**
	 * Index into the per-level LevelData tables. setLevel derives it from levelOrder through
	 * levelOrderMap, so it can differ from the play order.
	 */
	public int levelNumber;
	/**
	 * Play order, computed as scene * levelsPerScene + level. The HUD shows it plus one, and
	 * onTouchUp stops advancing at 383.
	 */
	public int levelOrder;
	/**
	 * Copied from uiAtlas frame 1 in loadAssets. drawMenu and onTouchUp read entries 0 to 5.
	 */
	public Keyframe[] menuButtons;
	/**
	 * Set when a drag crosses hudSlots[4]. onTouchUp opens the menu only if it is still set, then
	 * clears it.
	 */
	public boolean menuPressed;
	/**
	 * 0 for a normal level, 1 for a timed level. Mode 1 starts timeLeft at 7200 frames, which at
	 * 40 per second is three minutes.
	 */
	public int mode;
	/**
	 * Length of the path drawn in state 5. onTouchDown also reuses it as the running sum while
	 * thinning the path.
	 */
	public float drawnLength;
	/**
	 * Last touch position in state 5. drawGuide draws the length counter 50 units above it.
	 */
	public float touchX;
	public float touchY;
	/**
	 * Prop button rectangles from uiAtlas frame 28. Index i maps to an item through propIds or
	 * mpPropIds.
	 */
	public Keyframe[] propButtons;
	public int sceneIndex;
	/**
	 * 0 play, 1 pause menu, 2 result, 5 path drawing. Change it through setState so the result
	 * count and banner handling run.
	 */
	public int state;
	/**
	 * Outcome of the last round. endRound clears it in mode 0 and computeResult sets it in mode 1,
	 * and it picks the result panel and buttons.
	 */
	public boolean starred;
	/**
	 * Targets the drawn path must pass within 20 units of. guideReached holds a flag for each one.
	 */
	public Vector2[] guidePoints;
	public boolean[] guideReached;
	/**
	 * Debug toggle (keyCode 22). When set, renderAt fires the shooter on every render call.
	 */
	private boolean autoFire;
	/**
	 * Alpha percent for reached guide points, moving between 40 and 100 by 2 per frame in
	 * drawPathDots.
	 */
	private int pulseAlpha;
	/**
	 * Output of moveToward, read right after the call by drawStars.
	 */
	private float dirX;
	private float dirY;
	/**
	 * Panel shake offset applied to the end-screen drawing while a star lands.
	 */
	private int shakeX;
	private int shakeY;
	/**
	 * Loaded from the Balls sheet. Its frame 0 is the red and white warning arrow drawn near the
	 * end of a track.
	 */
	private AnimationPlayer arrowAtlas;
	BallShooter shooter;
	/**
	 * Set when a drag lands on a HUD button. While set, aiming and shooting are skipped, and
	 * onTouchCancel clears it.
	 */
	private boolean buttonPressed;
	/**
	 * First atlas created by loadAssets. Each later atlas waits for the one before it.
	 */
	private AnimationPlayer bombAtlas;
	/**
	 * A second player on the same UI_Game sheet as uiAtlas, set to animation 0. drawPathEntry
	 * replays and draws it as the drag hint.
	 */
	private AnimationPlayer hudAtlas;
	/**
	 * Set by computeResult when a starred timed score beats any of the three stored top scores.
	 */
	private boolean topScoreBeaten;
	/**
	 * Level index within the scene. nextLevel sets it to -1 for a moment so the same index formula
	 * gives level 0 of the next scene.
	 */
	private int levelInScene;
	private int nativeLevel;
	/**
	 * False until a level is running. The touch handlers other than onTouchDown ignore input while
	 * it is false, and loadAssets stops loading once it is true.
	 */
	private boolean playing;
	/**
	 * Per-level sheet named lev plus a two-digit number. Frame 0 is the background, frames 1 and 2
	 * are drawn over the tracks, and images 0 and 1 of its current frame mark the start and end of
	 * a drawn path.
	 */
	private AnimationPlayer levelAtlas;
	private AnimationPlayer buttonAtlas;
	/**
	 * Direction of the pause-menu slide: true while opening, false while closing.
	 */
	private boolean scrollingForward;
	/**
	 * Index into slideOffsets, from 0 up to 22. Both the result screens and the menu reuse it.
	 */
	private int scrollStep;
	/**
	 * Debug toggle (keyCode 54). It stops updateWorld in state 0.
	 */
	private boolean paused;
	/**
	 * Percent shown by the solo progress bar. drawHud moves it one step per frame toward the
	 * target.
	 */
	private float progress;
	/**
	 * One path per track, built by the SpawnBudget or StateHolder along with engines of the same
	 * length.
	 */
	private RollPath[] pathways;
	/**
	 * Frame counter that updateWorld decrements every frame. It counts down the timed mode and
	 * spaces treasure spawns 800 frames apart.
	 */
	private int timeLeft;
	private AnimationPlayer treasureAtlas;
	/**
	 * Main UI sheet. It gives the HUD layouts, the track marker frames, the prop icons and the
	 * button keyframes.
	 */
	private AnimationPlayer uiAtlas;
	/**
	 * Direction of the pulseAlpha cycle.
	 */
	private boolean pulseRising;
	/**
	 * Alpha of the warning arrows, from 0 to 1. It rises 0.082 per step and falls 0.041, so it
	 * takes about 13 steps up and 25 down.
	 */
	public float pulseAmount;
	/**
	 * Three spans, filled only for fixedGaps levels. Otherwise the entries stay null.
	 */
	public Span[] slots;
	/**
	 * Created per level and passed to every engine of the level together with one reward and one
	 * spawner, so those are shared across the tracks.
	 */
	public RollEngine.StateHolder rollContext;
	/**
	 * Keyframes of level frame 0. updateWorld picks one at random as the spot for a treasure, and
	 * a null or empty array disables treasures.
	 */
	public Keyframe[] sparkPoints;
	/**
	 * Points at soloHudSlots or mpHudSlots. drawHud and drawMultiplayerHud reassign it on every
	 * draw, so touch tests use whichever layout was drawn last.
	 */
	public Keyframe[] hudSlots;
	public Keyframe[] mpHudSlots;
	public Keyframe[] soloHudSlots;
	/**
	 * Makes playMusic switch to the danger track. Level changes reset it.
	 */
	public boolean dangerous;
	/**
	 * True for levels whose track the player draws. drawWorld then also draws the path dots and
	 * markers, and retryLevel sends the player back to drawing.
	 */
	public boolean guideActive;
	public RollEngine[] engines;
	/**
	 * Keyframes from uiAtlas frames 20, 25, 32 and 69. Entries 0 to 2 are star slots, 4 to 6 are
	 * buttons, and 6 or 7 anchor the stat rows.
	 */
	public Keyframe[] timedResultButtons;
	public Keyframe[] winButtons;
	public Keyframe[] summaryButtons;
	public Keyframe[] retryButtons;
	/**
	 * Points of the path drawn in state 5, each stored as {x, y}.
	 */
	public Vector<float[]> path = new Vector<>();
	/**
	 * Index into propButtons picked by a drag, or -1 for none. onTouchUp uses it and resets it.
	 */
	private int selectedProp = -1;
	/**
	 * When true, drawWorld covers the whole view with half-transparent black.
	 */
	public boolean dimmed = false;
	public boolean wasReset = false;
	/**
	 * Fly-in start: scale 5.5, and positions left of the screen, at the centre and right of the
	 * screen, all at y -250. resetStars restores these values.
	 */
	private float[] starScales = { 5.5F, 5.5F, 5.5F };
	private float[] starX = { -45.0F, GameState.designCenterX, GameState.designWidth + 45 };
	private float[] starY = { -250.0F, -250.0F, -250.0F };
	/**
	 * Number of stars that have finished landing (0 to 3). starTick counts the frames since the
	 * current star landed.
	 */
	private int starsShown = 0;
	private int starTick = 0;
	/**
	 * Gap ranges for levels without fixed gaps. Entries [0] and [1] go to renderRange the same way
	 * gapStarts and gapLengths do.
	 */
	ArrayList<int[]> gapSegments = null;
	/**
	 * Base of the track marker frame cycle, with frameLimit seven above it. drawWorld recomputes
	 * both at the start of every call.
	 */
	int frameIndex = LevelData.trackFrames[this.levelNumber];
	int frameLimit = this.frameIndex + 7;
	private int[] slideOffsets = { -600, -550, -500, -450, -400, -350, -300, -250, -200, -150,
			-100, -50, 0, 10, 20, 30, 40, 50, 40, 30, 20, 10, 0 };
	/**
	 * Button under the finger, or -1. Drags set it, and onTouchUp acts only when the lift lands on
	 * that same button.
	 */
	private int hoverIndex;
	/**
	 * Result countdown. The result draw methods add one per frame until elapsed equals duration,
	 * then compute the result and begin the slide.
	 */
	public int elapsed;
	public int duration;
	public boolean pulseGrowing;
	/**
	 * Length the drawn path must exceed. onTouchDown replaces it from lengthLimits on every touch
	 * in state 5.
	 */
	public float targetLength;

	/**
	 * The length a drawn track must exceed, indexed by levelNumber % levelsPerScene. This table,
	 * mirrorModes and guideCounts each hold 18 entries, so levelsPerScene must not exceed 18.
	 */
	public float[] lengthLimits = { 3500.0F, 1750.0F, 3250.0F, 1625.0F, 3000.0F,
			1500.0F, 2750.0F, 1375.0F, 2500.0F, 2500.0F, 1250.0F, 2250.0F, 1125.0F,
			2000.0F, 1000.0F, 1750.0F, 875.0F, 1500.0F };

	/**
	 * Per level within the scene: 0 no mirror, 1 mirrors x across the vertical centre, 2 mirrors
	 * both x and y through the centre. The same value goes to StateHolder.build.
	 */
	public int[] mirrorModes = { 0, 1, 0, 2, 0, 1, 0, 2, 0, 0, 1, 0, 2, 0, 1, 0, 2, 0 };

	/**
	 * Number of guide points the drawn path must reach, per level within the scene.
	 */
	public int[] guideCounts = { 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3 };

	private boolean preloaded;
	/**
	 * Two-float output of toWorldCoords. It is overwritten on every call.
	 */
	private float[] touchBuffer;
	/**
	 * Background track for each scene, indexed by sceneIndex in playMusic and stopMusic.
	 */
	private String[] bgmTracks;
	/**
	 * Owning screen. It supplies the menu screen, saving and screen switching.
	 */
	public GameScreen host;

	/**
	 * Sets the static instance and prepares the particle effects. Atlases and levels are loaded
	 * later through loadAssets.
	 */
	public JungleScene(GameScreen host) {
		this.hoverIndex = -1;
		this.elapsed = 0;
		this.duration = 100;
		this.pulseGrowing = true;
		this.targetLength = 2500.0F;
		this.preloaded = false;
		this.touchBuffer = new float[2];
		// Holds 38 names alternating between two tracks, so sceneIndex must stay below 38.
		this.bgmTracks = new String[] { "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1", "bgm_game0", "bgm_game1",
				"bgm_game1", "bgm_game0", "bgm_game0", "bgm_game1" };
		instance = this;
		this.host = host;
		ParticleManager.initEffects();
	}

	/**
	 * Sums the straight distances between consecutive points, so fewer than two points give 0.
	 * Example: (0,0), (3,4), (3,10) gives 5 + 6 = 11.
	 */
	private float pathLength(Vector<float[]> points) {
		float length = 0.0F;
		for (int i = 0; i < points.size() - 1; i++) {
			float[] from = points.get(i);
			float[] to = points.get(i + 1);
			length = (float) (Util.distance(from[0], from[1], to[0],
					to[1]) + length);
		}
		return length;
	}

	/**
	 * Sums every JungleGame.lastScores entry; an empty buffer gives 0.
	 */
	public static int totalScore(String unused) {
		int total = 0;
		for (int j = 0; j < JungleGame.lastScores.length; j++)
			total += JungleGame.lastScores[j];
		return total;
	}

	/**
	 * Linear scan with equals, so adding the same emitter twice leaves one entry.
	 */
	public static void addEmitter(ParticleEmitter emitter) {
		int found = 0;
		for (int j = 0; j < emitters.size(); j++)
			if (emitters.get(j).equals(emitter)) {
				found = 1;
				break;
			}
		if (found == 0)
			emitters.add(emitter);
	}

	/**
	 * Marks the actor active before listing it. updateEffects clears the flag when it releases
	 * a finished actor.
	 */
	public static void addEffect(Actor actor) {
		actor.active = true;
		effects.add(actor);
	}

	/**
	 * Returns true when the track comes from level data and play can start. Returns false after
	 * switching to state 5, where the player must draw the path. reloadAtlas reloads levelAtlas.
	 * resetStars runs first so every result screen starts its fly-in from off screen.
	 */
	private boolean loadLevel(boolean reloadAtlas) {
		resetStars();
		// Online play takes its slot layout from uiAtlas frame 33. hudSlots is also set here so
		// touch tests work before the first HUD draw.
		if (JungleMenu.onlineMode) {
			this.mpHudSlots = this.uiAtlas.getFrame(33).copyKeyframes();
			this.hudSlots = this.uiAtlas.getFrame(0).copyKeyframes();
			this.propButtons = this.uiAtlas.getFrame(28).copyKeyframes();
		} else {
			this.soloHudSlots = this.uiAtlas.getFrame(0).copyKeyframes();
			this.hudSlots = this.uiAtlas.getFrame(0).copyKeyframes();
			this.propButtons = this.uiAtlas.getFrame(28).copyKeyframes();
		}
		// With reloadAtlas false, as in retryLevel for fixed tracks, levelAtlas and sparkPoints
		// are kept. Levels below 10 are padded, so level 7 loads lev07.
		if (reloadAtlas) {
			if (this.levelAtlas != null) {
				this.levelAtlas.release();
				this.levelAtlas = null;
			}
			this.levelAtlas = new AnimationPlayer(GameConfig.levelsPath + "lev"
					+ (this.levelNumber < 10 ? "0" : "") + this.levelNumber, true, true);
			this.levelAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			this.sparkPoints = this.levelAtlas.getFrame(0).copyKeyframes();
		}
		MusicPlayer.setLoopingByName("bgm_heart", false);
		JungleGame.getInstance().reset();
		// starsEarned is the number of stars earned in this run.
		JungleGame.starsEarned = 0;
		// The bar starts full, and drawHud then eases it toward the real target one percent per
		// frame.
		this.progress = 100.0F;
		this.dangerous = false;
		// Always three entries, but they stay null unless the gaps are fixed.
		this.slots = new Span[3];
		if (LevelData.fixedGaps) {
			for (int i = 0; i < this.slots.length; i++) {
				this.slots[i] = new Span();
				this.slots[i].start = LevelData.spanStarts[i][this.levelNumber];
				this.slots[i].end = LevelData.spanEnds[i][this.levelNumber];
			}
		}
		this.guideActive = false;
		SpawnBudget budget = new SpawnBudget();
		// Example with 18 levels per scene: levelNumber 40 selects group 2 and position 4.
		if (!LevelData.drawnLevels[this.levelNumber]) {
			budget.select(this.levelNumber / LevelData.levelsPerScene,
					this.levelNumber % LevelData.levelsPerScene);
			// The speed table is indexed by play order (scene * levelsPerScene + levelInScene),
			// not by levelNumber, and online play uses its own table.
			Ball.setScale(JungleMenu.onlineMode
					? LevelData.onlineSpeedScales[LevelData.levelsPerScene * this.sceneIndex + this.levelInScene]
					: LevelData.speedScales[LevelData.levelsPerScene * this.sceneIndex + this.levelInScene]);
			ScoreReward reward = new ScoreReward();
			BallSpawner spawner = new BallSpawner();
			this.rollContext = new RollEngine.StateHolder();
			RollEngine.SpawnBudget settings = budget.createSettings();
			int trackCount = budget.count();
			this.engines = new RollEngine[trackCount];
			this.pathways = new RollPath[trackCount];
			// The shooter is created before the engines because each RollEngine takes it in its
			// constructor.
			this.shooter = budget.createBoard(this);
			for (int k = 0; k < this.pathways.length; k++)
				this.pathways[k] = budget.createPath(k);
			for (int m = 0; m < this.engines.length; m++) {
				this.engines[m] = new RollEngine(this.pathways[m], this.shooter, reward,
						spawner, this.rollContext, settings);
				// Path and engine reference each other, so the link has to be set after both
				// exist.
				this.pathways[m].setRollEngine(this.engines[m]);
			}
			if (!LevelData.fixedGaps) {
				RollPath[] paths = this.pathways;
				int length = paths.length;
				// Each pass overwrites gapSegments, so only the last path's list remains, and
				// drawWorld draws that one list on every engine.
				for (int i = 0; i < length; i++) {
					this.gapSegments = paths[i].buildGapSegments();
				}
			}
			this.shooter.animateTargets();
			return true;
		}
		// Levels without a fixed track: the player draws the path first.
		this.path.clear();
		// landscape swaps width and height, matching the rotated layout that toWorldCoords maps
		// into. The 90 offset and 180 reduction leave a margin on each side.
		if (JungleGame.landscape)
			this.shooter = new BallShooter(this, 0,
					Util.nextBoundedInt(GameState.designHeight - 180) + 90,
					Util.nextBoundedInt(GameState.designWidth - 180) + 90);
		else
			this.shooter = new BallShooter(this, 0,
					Util.nextBoundedInt(GameState.designWidth - 180) + 90,
					Util.nextBoundedInt(GameState.designHeight - 180) + 90);
		// In state 5, renderAt draws only drawPathEntry and update does nothing, so the world stays
		// idle until onTouchDown accepts a path.
		this.state = 5;
		// Marks the level as drawn so retryLevel reloads it and drawWorld shows the path markers.
		this.guideActive = true;
		initGuidePoints(this.guideCounts[this.levelNumber % LevelData.levelsPerScene]);
		return false;
	}

	/**
	 * Removes only the first entry equal to the emitter. A missing emitter leaves the list
	 * unchanged.
	 */
	public static void removeEmitter(ParticleEmitter emitter) {
		for (int i = 0; i < emitters.size(); i++)
			if (emitters.get(i).equals(emitter)) {
				emitters.remove(i);
				break;
			}
	}

	/**
	 * Draws at MarbleGame's view offset rather than the offset renderAt received.
	 */
	private void drawOverlays(FontBatch batch) {
		for (int i = 0; i < overlays.size(); i++) {
			overlays.elementAt(i).draw(batch, MarbleGame.instance.viewX, MarbleGame.instance.viewY);
		}
	}

	/**
	 * Draw order is layer order: background frame 0, track shadows and markers, balls, guide,
	 * level frame 2, foreground, gaps, level frame 1, track ends, shooter, emitters, effects,
	 * treasures, then dimming.
	 */
	private void drawWorld(FontBatch batch, float offsetX, float offsetY) {
		// Resetting here makes the marker frame cycle start at the same frame on every draw, so
		// the markers do not flicker.
		this.frameIndex = LevelData.trackFrames[this.levelNumber];
		this.frameLimit = this.frameIndex + 7;
		this.levelAtlas.getFrame(0).draw(batch);
		if (this.guideActive)
			drawPathDots(batch);
		int engineCount = this.engines.length;
		for (int j = 0; j < engineCount; j++) {
			// Shadows go on every 10th path point in half-transparent black. Each point holds x, y
			// and an angle at [2].
			for (int k = 0; k < this.engines[j].path.path.size(); k += 10) {
				float[] point = this.engines[j].path.path.get(k);
				batch.setColor(0.0F, 0.0F, 0.0F, 0.5F);
				this.uiAtlas.getFrame(LevelData.shadowFrames[this.levelNumber]).drawRotated(batch,
						point[0], point[1], point[2], false, 1.0F, 1.0F);
				batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
			// Markers go on every 40th point at 0.4 scale, cycling through eight frames from the
			// base upward. The cycle resets at each track's last marker, so every track starts at
			// the base frame.
			for (int k = 0; k < this.engines[j].path.path.size(); k += 40) {
				float[] point = this.engines[j].path.path.get(k);
				batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
				this.uiAtlas.getFrame(this.frameIndex).drawRotated(batch, point[0],
						point[1], point[2], false, 0.4F, 0.4F);
				batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				if ((this.frameIndex < this.frameLimit)
						&& (k != this.engines[j].path.path.size()
								- this.engines[j].path.path.size() % 40)) {
					this.frameIndex += 1;
				} else {
					this.frameIndex = (this.frameLimit - 7);
				}
			}
			if (this.engines[j].path.nearEnd) {
				int size = this.engines[j].path.path.size();
				// Arrows start at the crawlZoneStart share of the track and repeat every 60 points. With
				// 600 points and crawlZoneStart 0.5 they sit at 300, 360, ..., 540.
				int arrow = (int) (size * JungleGame.crawlZoneStart);
				// pulseAmount is shared and advances once for each near-end track drawn, so two
				// near-end tracks make it pulse twice as fast.
				if (this.pulseGrowing) {
					this.pulseAmount += 0.082F;
					if (this.pulseAmount >= 1.0F) {
						this.pulseAmount = 1.0F;
						this.pulseGrowing = false;
					}
				} else {
					this.pulseAmount -= 0.041F;
					if (this.pulseAmount <= 0.0F) {
						this.pulseAmount = 0.0F;
						this.pulseGrowing = true;
					}
				}
				for (; arrow < size; arrow += 60) {
					float[] point = this.engines[j].path.path.get(arrow);
					// Each arrow is drawn twice, a red pass and a white pass, both blended at the
					// pulse alpha. The +180 turns it against the path direction.
					batch.setBlend(true);
					batch.setColor(1.0F, 0.0F, 0.0F, this.pulseAmount);
					this.arrowAtlas.getFrame(0).drawRotated(batch, point[0],
							point[1], point[2] + 180.0F, false, 0.5F, 0.5F);
					batch.setColor(1.0F, 1.0F, 1.0F, this.pulseAmount);
					this.arrowAtlas.getFrame(0).drawRotated(batch, point[0],
							point[1], point[2] + 180.0F, false, 0.5F, 0.5F);
					batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					batch.setBlend(false);
				}
			}
			// Balls are drawn after the shadows and markers so they cover them.
			this.engines[j].render(batch);
		}
		if (this.guideActive)
			drawGuide(batch);
		// Level frame 2 is drawn above the balls and guide and below the intro effects and gaps.
		this.levelAtlas.getFrame(2).draw(batch);
		engineCount = this.engines.length;
		for (int j = 0; j < engineCount; j++)
			this.engines[j].renderIntroEffect(batch);
		engineCount = this.engines.length;
		for (int j = 0; j < engineCount; j++) {
			// Fixed levels draw up to three gaps from the tables, skipping any with length 0.
			// Other levels draw the gapSegments list built in loadLevel.
			if (LevelData.fixedGaps) {
				if (LevelData.gapLengths[0][this.levelNumber] > 0)
					this.engines[j].renderRange(batch, LevelData.gapStarts[0][this.levelNumber],
							LevelData.gapLengths[0][this.levelNumber]);
				if (LevelData.gapLengths[1][this.levelNumber] > 0)
					this.engines[j].renderRange(batch, LevelData.gapStarts[1][this.levelNumber],
							LevelData.gapLengths[1][this.levelNumber]);
				if (LevelData.gapLengths[2][this.levelNumber] > 0)
					this.engines[j].renderRange(batch, LevelData.gapStarts[2][this.levelNumber],
							LevelData.gapLengths[2][this.levelNumber]);
			} else {
				for (int k = 0; k < this.gapSegments.size(); k++)
					this.engines[j].renderRange(batch, this.gapSegments.get(k)[0],
							this.gapSegments.get(k)[1]);
			}
		}
		this.levelAtlas.getFrame(1).draw(batch);
		engineCount = this.engines.length;
		for (int j = 0; j < engineCount; j++) {
			// The end sprite sits at the second-to-last point and steps animation 13 on every
			// draw, so each track needs at least two points.
			float[] point = this.engines[j].path.path
					.get(this.engines[j].path.path.size() - 2);
			this.uiAtlas.advance(13, -1);
			this.uiAtlas.drawAt(batch, point[0], point[1]);
			// ParticleManager.renderEffects is given y measured the other way, as screenHeight - y.
			ParticleManager.renderEffects(batch, point[0], GameState.designHeight - point[1]);
		}
		for (int j = 0; j < engineCount; j++) {
			// The start marker, frame 94, sits at path point 2, rotated to the path angle there.
			float[] point = this.engines[j].path.path.get(2);
			this.uiAtlas.getFrame(94).drawRotated(batch, point[0], point[1],
					point[2], false, 1.0F, 1.0F);
		}
		if (this.sceneIndex != 4) {
		}
		// Frame 96 marks both the shooter start and its target only for shooters that have
		// multiple targets and do not drag.
		if (!BallShooter.horizontalDrag && !BallShooter.verticalDrag && BallShooter.multipleTargets) {
			this.uiAtlas.getFrame(96).drawRotated(batch, BallShooter.startX, BallShooter.startY,
					0.0F, false, 1.0F, 1.0F);
			this.uiAtlas.getFrame(96).drawRotated(batch, BallShooter.targetX, BallShooter.targetY,
					0.0F, false, 1.0F, 1.0F);
		}
		// The shooter is drawn above every track layer and below the emitters, effects and
		// treasures.
		this.shooter.render(batch);
		int count = emitters.size();
		for (int j = 0; j < count; j++) {
			emitters.elementAt(j).drawAt(batch, offsetX, offsetY);
		}
		count = effects.size();
		for (int j = 0; j < count; j++) {
			effects.elementAt(j).draw(batch, offsetX, offsetY);
		}
		count = treasures.size();
		for (int j = 0; j < count; j++) {
			treasures.get(j).draw(batch, offsetX, offsetY);
		}
		if (this.dimmed) {
			batch.setColor(0.0F, 0.0F, 0.0F, 0.5F);
			// The fill spans -160 to 1120 in x and -160 to 1280 in y, larger than the view on
			// every side.
			batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * Like addEffect, but the actor goes to the list drawn above the HUD.
	 */
	public static void addOverlay(Actor actor) {
		actor.active = true;
		overlays.add(actor);
	}

	/**
	 * Until playing, draws the background, the shooter and the HUD frame, then the dots and
	 * markers. The hint text shows only while no point has been drawn.
	 */
	private void drawPathEntry(FontBatch batch) {
		if (!this.playing) {
			this.levelAtlas.getFrame(0).draw(batch);
			this.shooter.render(batch);
			this.buttonAtlas.getFrame(0).drawAtCenter(batch);
		}
		drawPathDots(batch);
		drawGuide(batch);
		if (this.path.size() == 0) {
			this.hudAtlas.replay();
			this.hudAtlas.drawCentered(batch);
			GameScreen.drawStyledText(batch, TextConfig.dragHint,
					this.hudSlots[5].x, this.hudSlots[5].getCenterY(), 6, 0, 16777215,
					GameState.fontSmall.setLineHeight(24));
			// The second hint line is shown only on levels that have guide points.
			if (this.guideCounts[this.levelNumber % LevelData.levelsPerScene] > 0)
				GameScreen.drawStyledText(batch, TextConfig.pathHint,
						this.hudSlots[5].x, this.hudSlots[5].getCenterY() + 30.0F,
						6, 0, 16777215, GameState.fontSmall.setLineHeight(24));
		}
	}

	/**
	 * Picks each guide point with a 90-unit margin and retries until it is at least 100 units from
	 * the shooter anchor. In landscape the first pick is drawn in a height-by-width box, then
	 * shifted by half the difference between width and height.
	 */
	private void initGuidePoints(int count) {
		this.guidePoints = new Vector2[count];
		this.guideReached = new boolean[count];
		for (int i = 0; i < this.guidePoints.length; i++) {
			if (JungleGame.landscape) {
				this.guidePoints[i] = new Vector2(Util.nextBoundedInt(GameState.designHeight - 180) + 90,
						Util.nextBoundedInt(GameState.designWidth - 180) + 90);
				this.guidePoints[i].x += (GameState.designWidth - GameState.designHeight) / 2;
				this.guidePoints[i].y += (GameState.designHeight - GameState.designWidth) / 2;
				while (Util.floatDistance(this.guidePoints[i].x, this.guidePoints[i].y,
						BallShooter.anchorX, BallShooter.anchorY) < 100.0F)
					this.guidePoints[i] = new Vector2(Util.nextBoundedInt(GameState.designHeight - 180) + 90,
							Util.nextBoundedInt(GameState.designWidth - 180) + 90);
			} else {
				this.guidePoints[i] = new Vector2(Util.nextBoundedInt(GameState.designWidth - 180) + 90,
						Util.nextBoundedInt(GameState.designHeight - 180) + 90);
				while (Util.floatDistance(this.guidePoints[i].x, this.guidePoints[i].y,
						BallShooter.anchorX, BallShooter.anchorY) < 100.0F)
					this.guidePoints[i] = new Vector2(Util.nextBoundedInt(GameState.designWidth - 180) + 90,
							Util.nextBoundedInt(GameState.designHeight - 180) + 90);
			}
		}
	}

	/**
	 * While playing, draws the start and end markers of the path, plus mirrored copies for mirror
	 * modes 1 and 2. Before play, draws the length bar and a counter such as 1200/2500 near the
	 * finger.
	 */
	private void drawGuide(FontBatch batch) {
		if (this.playing) {
			if (this.path.size() > 15) {
				float[] start = this.path.get(0);
				float[] ahead = this.path.get(15);
				// The angle is taken toward the 15th point rather than the next one, so small
				// wiggles at the start do not turn the marker.
				float angle = 180.0F
						- Util.angle(start[0], start[1], ahead[0], ahead[1]);
				float width = this.levelAtlas.current.images[0].getWidth();
				float height = this.levelAtlas.current.images[0].getHeight();
				float halfWidth = this.levelAtlas.current.images[0].getWidth() / 2.0F;
				float halfHeight = this.levelAtlas.current.images[0].getHeight() / 2.0F;
				batch.draw(this.levelAtlas.current.images[0].region, start[0] - halfWidth,
						start[1] - halfHeight, halfWidth, halfHeight, width, height, 1.0F, 1.0F, angle);
				// Mode 1 mirrors only x; mode 2 mirrors both axes through the centre.
				if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 1) {
					float mirroredAngle = 180.0F
							- Util.angle(GameState.designWidth - start[0], start[1],
									GameState.designWidth - ahead[0], ahead[1]);
					batch.draw(this.levelAtlas.current.images[0].region,
							GameState.designWidth - start[0] - halfWidth, start[1] - halfHeight, halfWidth, halfHeight, width, height,
							1.0F, 1.0F, mirroredAngle);
				} else if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 2) {
					float mirroredAngle = 180.0F
							- Util.angle(GameState.designWidth - start[0],
									GameState.designHeight - start[1],
									GameState.designWidth - ahead[0],
									GameState.designHeight - ahead[1]);
					batch.draw(this.levelAtlas.current.images[0].region,
							GameState.designWidth - start[0] - halfWidth,
							GameState.designHeight - start[1] - halfHeight, halfWidth, halfHeight, width, height, 1.0F, 1.0F, mirroredAngle);
				}
			}
			// The end marker needs more than 10 points. It is drawn upright, then drawn again
			// blended and spun by frameCount.
			if (this.path.size() > 10) {
				float[] end = this.path.get(this.path.size() - 1);
				float width = this.levelAtlas.current.images[1].getWidth();
				float height = this.levelAtlas.current.images[1].getHeight();
				float halfWidth = this.levelAtlas.current.images[1].getWidth() / 2.0F;
				float halfHeight = this.levelAtlas.current.images[1].getHeight() / 2.0F;
				batch.draw(this.levelAtlas.current.images[1].region,
						end[0] - halfWidth, end[1] - halfHeight, halfWidth, halfHeight, width, height,
						1.0F, 1.0F, 0.0F);
				batch.setBlend(true);
				batch.draw(this.levelAtlas.current.images[1].region,
						end[0] - halfWidth, end[1] - halfHeight, halfWidth, halfHeight, width, height,
						1.0F, 1.0F, frameCount);
				batch.setBlend(false);
				if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 1) {
					batch.draw(this.levelAtlas.current.images[1].region, GameState.designWidth
							- end[0] - halfWidth, end[1] - halfHeight, halfWidth, halfHeight, width, height,
							1.0F, 1.0F, 0.0F);
					batch.setBlend(true);
					batch.draw(this.levelAtlas.current.images[1].region, GameState.designWidth
							- end[0] - halfWidth, end[1] - halfHeight, halfWidth, halfHeight, width, height,
							1.0F, 1.0F, frameCount);
					batch.setBlend(false);
				} else if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 2) {
					batch.draw(this.levelAtlas.current.images[1].region, GameState.designWidth
							- end[0] - halfWidth, GameState.designHeight - end[1] - halfHeight, halfWidth, halfHeight,
							width, height, 1.0F, 1.0F, 0.0F);
					batch.setBlend(true);
					batch.draw(this.levelAtlas.current.images[1].region, GameState.designWidth
							- end[0] - halfWidth, GameState.designHeight - end[1] - halfHeight, halfWidth, halfHeight,
							width, height, 1.0F, 1.0F, frameCount);
					batch.setBlend(false);
				}
			}
		} else {
			// The percent of the target drawn so far: 1200 of 2400 gives 50, clipping the bar to
			// half its width. The landscape clip swaps axes for the rotated layout.
			float percent = 100.0F * this.drawnLength / this.targetLength;
			// In landscape the clip is built from buttonAtlas frame 0's bar with x and y swapped,
			// so it fills along the rotated axis.
			if (JungleGame.landscape) {
				Keyframe bar = this.buttonAtlas.getFrame(0).keyframes[2];
				batch.clipRounded(
						GameState.designWidth - (bar.y + GameState.designCenterX) - bar.height,
						bar.x + GameState.designCenterY,
						bar.height, percent * bar.width / 100.0F);
			} else {
				Keyframe bar = this.hudSlots[2];
				batch.clipRounded(bar.x, bar.y,
						percent * bar.width / 100.0F, bar.height);
			}
			this.buttonAtlas.getFrame(16).drawAtCenter(batch);
			batch.resetClip();
			GameScreen.drawStyledText(
					batch,
					(int) this.drawnLength + "/" + (int) this.targetLength,
					this.touchX,
					this.touchY - 50.0F,
					3,
					0,
					16777215,
					GameState.fontSmall.setLineHeight(32));
		}
	}

	/**
	 * Places a dot each time the summed segment length passes 30, so dots sit about 30 units apart
	 * however densely the touches were sampled. Mirrored dots are tinted green, and dot frames
	 * cycle through 3 to 14 by point index.
	 */
	private void drawPathDots(FontBatch batch) {
		float travelled = 0.0F;
		for (int i = 0; i < this.path.size() - 1; i++) {
			float[] from = this.path.get(i);
			float[] to = this.path.get(i + 1);
			travelled = (float) (travelled + Util.distance(from[0], from[1], to[0],
					to[1]));
			if (travelled > 30.0F) {
				this.shooter.sprite.getFrame(i % 12 + 3).draw(batch, from[0],
						from[1]);
				if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 1) {
					batch.setColor(0.0F, 1.0F, 0.0F, 1.0F);
					this.shooter.sprite.getFrame(i % 12 + 3).draw(batch,
							GameState.designWidth - from[0], from[1]);
					batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					travelled = 0.0F;
				} else if (this.mirrorModes[this.levelNumber % LevelData.levelsPerScene] == 2) {
					batch.setColor(0.0F, 1.0F, 0.0F, 1.0F);
					this.shooter.sprite.getFrame(i % 12 + 3).draw(batch,
							GameState.designWidth - from[0], GameState.designHeight - from[1]);
					batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
					travelled = 0.0F;
				} else {
					travelled = 0.0F;
				}
			}
		}
		// Before play, reached guide points use frame j + 22 at the pulsing alpha, three stacked
		// draws at one spot. Unreached points use frame 21.
		if (!this.playing) {
			if (this.pulseRising) {
				this.pulseAlpha += 2;
				if (this.pulseAlpha > 100) {
					this.pulseAlpha = 100;
					this.pulseRising = false;
				}
			} else {
				this.pulseAlpha -= 2;
				if (this.pulseAlpha < 40) {
					this.pulseAlpha = 40;
					this.pulseRising = true;
				}
			}
			for (int j = 0; j < this.guidePoints.length; j++) {
				if (this.guideReached[j]) {
					batch.setColor(1.0F, 1.0F, 1.0F,
							this.pulseAlpha / 100.0F);
					this.shooter.sprite
							.getFrame(j + 22)
							.drawRotated(batch, this.guidePoints[j].x,
									this.guidePoints[j].y, 0.0F, false, 1.0F, 1.0F);
					this.shooter.sprite
							.getFrame(j + 22)
							.drawRotated(batch, this.guidePoints[j].x,
									this.guidePoints[j].y, 0.0F, false, 1.0F, 1.0F);
					this.shooter.sprite
							.getFrame(j + 22)
							.drawRotated(batch, this.guidePoints[j].x,
									this.guidePoints[j].y, 0.0F, false, 1.0F, 1.0F);
					batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				} else {
					this.shooter.sprite
							.getFrame(21)
							.drawRotated(batch, this.guidePoints[j].x,
									this.guidePoints[j].y, 0.0F, false, 1.0F, 1.0F);
				}
				batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			}
		}
	}

	/**
	 * For the solo result, first counts elapsed up to duration, then computes the result, saves
	 * and plays a sound. After that each frame darkens the backdrop, slides the panel by
	 * slideOffsets, and draws buttons, stars and stat rows.
	 */
	private void drawEndScreen(FontBatch batch) {
		if (this.elapsed >= this.duration) {
			// Alpha is 0.75 * scrollStep / 23, so at step 22 the backdrop is about 0.72 black.
			batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.scrollStep
					/ this.slideOffsets.length);
			batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			if (this.scrollStep < this.slideOffsets.length - 1)
				this.scrollStep += 1;
			Keyframe[] buttons;
			if (this.mode == 1) {
				buttons = this.timedResultButtons;
				this.buttonAtlas.getFrame(20).draw(batch,
						(float) GameState.designCenterX + this.shakeX,
						GameState.designCenterY + this.slideOffsets[this.scrollStep] + this.shakeY);
			} else {
				buttons = this.winButtons;
				if (!this.starred) {
					buttons = this.retryButtons;
					this.buttonAtlas.getFrame(69).draw(batch,
							(float) GameState.designCenterX + this.shakeX,
							GameState.designCenterY + this.slideOffsets[this.scrollStep] + this.shakeY);
				} else {
					this.buttonAtlas.getFrame(20).draw(batch,
							(float) GameState.designCenterX + this.shakeX,
							GameState.designCenterY + this.slideOffsets[this.scrollStep] + this.shakeY);
				}
			}
			// The third button, next level at index 6, appears only after a starred normal-mode
			// round.
			int buttonEnd = this.starred && this.mode == 0 ? 7 : 6;
			for (int j = 4; j < buttonEnd; j++) {
				float x = buttons[j].getCenterX() + this.shakeX;
				float y = buttons[j].getCenterY() + this.shakeY + this.slideOffsets[this.scrollStep];
				if (this.hoverIndex == j) {
					// A hovered button is drawn a second time with drawAt and the true flag on top
					// of the normal draw.
					this.buttonAtlas.getFrame(j - 4 + 21).draw(batch, x, y);
					this.buttonAtlas.getFrame(j - 4 + 21).drawAt(batch, x, y, true);
				} else {
					this.buttonAtlas.getFrame(j - 4 + 21).draw(batch, x, y);
				}
			}
			// The offset is also 0 at step 12, so the interstitial and star fly-in start as the
			// panel first passes its rest position, pause during the overshoot, and resume from
			// step 22.
			if (this.slideOffsets[this.scrollStep] == 0) {
				if (!interstitialShown) {
					JungleScreen.instance.platform.showInterstitialAd();
					interstitialShown = true;
				}
				drawStars(batch, buttons, this.starred);
			}
			// Timed mode lists the three stored top scores, timedTopScores[levelNumber * 3] through
			// levelNumber * 3 + 2, and the current score on a win.
			if (this.mode == 1) {
				// Labels sit at the left of keyframe 6 and values at its right edge, in rows 25
				// units apart.
				float labelX = buttons[6].x;
				float valueX = buttons[6].getRight();
				float rowY = 10.0F + buttons[6].y + this.slideOffsets[this.scrollStep];
				GameScreen.drawStyledText(batch, TextConfig.rankLabels[0],
						labelX + this.shakeX, rowY + this.shakeY, 24,
						0, 4259584, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, TextConfig.rankLabels[1],
						labelX + this.shakeX, 25.0F + (this.shakeY + rowY),
						24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, TextConfig.rankLabels[2],
						labelX + this.shakeX, 50.0F + (this.shakeY + rowY),
						24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
				if (this.starred)
					GameScreen.drawStyledText(batch, TextConfig.victory,
							labelX + this.shakeX, 75.0F + (this.shakeY + rowY), 24, 0, 4259584,
							GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, ""
						+ JungleGame.timedTopScores[this.levelNumber * 3], valueX + this.shakeX,
						rowY + this.shakeY, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, ""
						+ JungleGame.timedTopScores[this.levelNumber * 3 + 1], valueX + this.shakeX,
						25.0F + (this.shakeY + rowY), 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, ""
						+ JungleGame.timedTopScores[this.levelNumber * 3 + 2], valueX + this.shakeX,
						50.0F + (this.shakeY + rowY), 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
				if (this.starred) {
					GameScreen.drawStyledText(batch, ""
							+ JungleGame.getInstance().totalScore, valueX + this.shakeX,
							rowY + 75.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
					return;
				}
			} else {
				float rowY = buttons[7].y + this.slideOffsets[this.scrollStep];
				GameScreen.drawStyledText(batch, TextConfig.comboPrefix + JungleGame.getInstance().maxCombo,
						this.shakeX + buttons[7].x,
						rowY + this.shakeY, 20, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, JungleGame.getInstance().maxCombo * 2 + TextConfig.pointsSuffix,
						this.shakeX + buttons[7].getRight(),
						rowY + this.shakeY, 24, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, TextConfig.chainPrefix + JungleGame.getInstance().maxChain,
						this.shakeX + buttons[7].x,
						25.0F + (this.shakeY + rowY), 20, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, JungleGame.getInstance().maxChain * 1 + TextConfig.pointsSuffix,
						this.shakeX + buttons[7].getRight(),
						25.0F + (this.shakeY + rowY), 24, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, TextConfig.gapPrefix + JungleGame.getInstance().gapCount,
						this.shakeX + buttons[7].x,
						50.0F + (this.shakeY + rowY), 20, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, JungleGame.getInstance().gapCount * 3 + TextConfig.pointsSuffix,
						this.shakeX + buttons[7].getRight(),
						50.0F + (this.shakeY + rowY), 24, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				// Example: combo 5, chain 8 and gaps 2 give 10 + 8 + 6 = 24 points, and the coin
				// award is 48.
				int bonusPoints = JungleGame.getInstance().maxCombo * 2 + JungleGame.getInstance().maxChain * 1
						+ JungleGame.getInstance().gapCount * 3;
				GameScreen.drawStyledText(batch, TextConfig.pointsPrefix, this.shakeX + buttons[7].x,
						75.0F + (this.shakeY + rowY), 20, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				GameScreen.drawStyledText(batch, bonusPoints + TextConfig.pointsSuffix, this.shakeX + buttons[7].getRight(),
						75.0F + (this.shakeY + rowY), 24, 0, 8910085, GameState.fontSmall.setLineHeight(24));
				// scrollStep reaches 21 exactly once per result screen, because it only rises and
				// stops at 22. So the coins are granted once, after a win or a fail.
				if ((this.scrollStep == this.slideOffsets.length - 2) && (this.mode == 0)) {
					addOverlay(FadingLabel.obtain("+ " + bonusPoints * 2 + " COINS", 16777215,
							buttons[7].getCenterX(), rowY));
					JungleMenu.instance.coins.add(bonusPoints * 2);
					JungleMenu.instance.save();
					return;
				}
			}
		} else {
			// Counting phase: the panel is held back for duration frames, and the result is
			// computed on the frame the count completes.
			this.elapsed += 1;
			if (this.elapsed == this.duration) {
				computeResult();
				this.host.menuScreen.save();
				if (!this.starred) {
					SoundPlayer.playByName("fail");
					return;
				}
				// The rate dialog is considered only once the play order is past 3.
				if (this.levelOrder > 3)
					JungleMenu.instance.maybeShowRateDialog();
				SoundPlayer.playByName("vic");
			}
		}
		// When starred, submitScore runs on every frame that reaches this point, including each
		// frame of the count once the win is known.
		if (this.starred)
			JungleScreen.instance.platform.submitScore(totalScore("0"));
	}

	/**
	 * The multiplayer result uses the same count-then-slide sequence as the solo screen. It shows
	 * two stat blocks with the same point formula, one for this player and one for the opponent,
	 * and has only the exit button at index 5.
	 */
	private void drawSummary(FontBatch batch) {
		if (this.elapsed >= this.duration) {
			batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.scrollStep
					/ this.slideOffsets.length);
			batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			if (this.scrollStep < this.slideOffsets.length - 1)
				this.scrollStep += 1;
			Keyframe[] buttons = this.summaryButtons;
			this.buttonAtlas.getFrame(32).draw(batch, GameState.designCenterX,
					GameState.designCenterY + this.slideOffsets[this.scrollStep]);
			// The headline and the subline both depend on starred, one at line height 44 and the
			// other at 24.
			String text = this.starred ? TextConfig.victory : TextConfig.fail;
			float x = buttons[1].getCenterX();
			float y = buttons[1].getCenterY();
			GameScreen.drawStyledText(batch, text, x, this.slideOffsets[this.scrollStep] + y, 3,
					0, 4259584, GameState.fontSmall.setLineHeight(44));
			text = this.starred ? TextConfig.fail : TextConfig.victory;
			x = buttons[0].getCenterX();
			y = buttons[0].getCenterY();
			GameScreen.drawStyledText(batch, text, x, this.slideOffsets[this.scrollStep] + y, 3,
					0, 4259584, GameState.fontSmall.setLineHeight(24));
			for (int j = 5; j < 6; j++) {
				x = buttons[j].getCenterX();
				y = buttons[j].getCenterY() + this.slideOffsets[this.scrollStep];
				if (this.hoverIndex == j) {
					this.buttonAtlas.getFrame(j - 4 + 21).draw(batch, x, y);
					this.buttonAtlas.getFrame(j - 4 + 21).drawAt(batch, x, y, true);
				} else {
					this.buttonAtlas.getFrame(j - 4 + 21).draw(batch, x, y);
				}
			}
			y = buttons[3].y + this.slideOffsets[this.scrollStep];
			GameScreen.drawStyledText(batch, TextConfig.comboPrefix + JungleGame.getInstance().maxCombo,
					buttons[3].x, y, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().maxCombo * 2 + TextConfig.pointsSuffix,
					buttons[3].getRight(), y, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, TextConfig.chainPrefix + JungleGame.getInstance().maxChain,
					buttons[3].x, y + 25.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().maxChain * 1 + TextConfig.pointsSuffix,
					buttons[3].getRight(), y + 25.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, TextConfig.gapPrefix + JungleGame.getInstance().gapCount,
					buttons[3].x, y + 50.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().gapCount * 3 + TextConfig.pointsSuffix,
					buttons[3].getRight(), y + 50.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			int ownPoints = JungleGame.getInstance().maxCombo * 2 + JungleGame.getInstance().maxChain * 1
					+ JungleGame.getInstance().gapCount * 3;
			GameScreen.drawStyledText(batch, TextConfig.pointsPrefix,
					buttons[3].x, y + 75.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, ownPoints + TextConfig.pointsSuffix,
					buttons[3].getRight(), y + 75.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			float rivalRowY = buttons[2].y + this.slideOffsets[this.scrollStep];
			text = TextConfig.competitorPrefix + JungleMenu.playerTwoName;
			float nameX = buttons[0].getCenterX();
			float nameY = 20.0F + buttons[0].getCenterY();
			GameScreen.drawStyledText(batch, text, nameX, this.slideOffsets[this.scrollStep] + nameY, 3,
					0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, TextConfig.comboPrefix + JungleGame.getInstance().opponentCombo,
					buttons[2].x, rivalRowY, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().opponentCombo * 2 + TextConfig.pointsSuffix,
					buttons[2].getRight(), rivalRowY, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, TextConfig.chainPrefix + JungleGame.getInstance().opponentChain,
					buttons[2].x, rivalRowY + 25.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().opponentChain * 1 + TextConfig.pointsSuffix,
					buttons[2].getRight(), rivalRowY + 25.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, TextConfig.gapPrefix + JungleGame.getInstance().opponentGaps,
					buttons[2].x, rivalRowY + 50.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, JungleGame.getInstance().opponentGaps * 3 + TextConfig.pointsSuffix,
					buttons[2].getRight(), rivalRowY + 50.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			int rivalPoints = JungleGame.getInstance().opponentCombo * 2 + JungleGame.getInstance().opponentChain * 1
					+ JungleGame.getInstance().opponentGaps * 3;
			GameScreen.drawStyledText(batch, TextConfig.pointsPrefix,
					buttons[2].x, rivalRowY + 75.0F, 20, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			GameScreen.drawStyledText(batch, rivalPoints + TextConfig.pointsSuffix,
					buttons[2].getRight(), rivalRowY + 75.0F, 24, 0, 4259584, GameState.fontSmall.setLineHeight(24));
			return;
		}
		// Same count as the solo screen, but with no score submission and no early return.
		this.elapsed += 1;
		if (this.elapsed == this.duration) {
			computeResult();
			this.host.menuScreen.save();
			if (!this.starred) {
				SoundPlayer.playByName("fail");
			} else {
				if (this.levelOrder > 3)
					JungleMenu.instance.maybeShowRateDialog();
				SoundPlayer.playByName("vic");
			}
		}
	}

	/**
	 * The slide runs forward while opening and backward while closing; reaching step 0 while
	 * closing returns to state 0. Button 3 shows inputEnabled and button 5 shows musicEnabled, and a
	 * hovered button uses frame i + 8.
	 */
	private void drawMenu(FontBatch batch) {
		batch.setColor(0.0F, 0.0F, 0.0F, 0.75F * this.scrollStep
				/ this.slideOffsets.length);
		batch.fillRect(-160.0F, -160.0F, 1280.0F, 1440.0F);
		batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		// Opening moves toward step 22 and closing moves toward step 0, one step per frame.
		if ((this.scrollingForward) && (this.scrollStep < this.slideOffsets.length - 1))
			this.scrollStep += 1;
		else if ((!this.scrollingForward) && (this.scrollStep > 0))
			this.scrollStep -= 1;
		// When the close finishes, the menu returns to play, and the panel is not drawn on that
		// frame.
		if ((!this.scrollingForward) && (this.scrollStep == 0)) {
			setState(0);
		} else {
			this.buttonAtlas.getFrame(1).draw(batch, GameState.designCenterX,
					GameState.designCenterY + this.slideOffsets[this.scrollStep]);
			for (int i = 0; i < 6; i++) {
				float x = this.menuButtons[i].getCenterX();
				float y = this.menuButtons[i].getCenterY() + this.slideOffsets[this.scrollStep];
				if (this.hoverIndex == i) {
					// Buttons 3 and 5 show an on or off frame. A hovered button shows its
					// highlight frame instead.
					this.buttonAtlas.getFrame(i + 8).draw(batch, x, y);
				} else if (i == 3) {
					if (GameState.inputEnabled)
						this.buttonAtlas.getFrame(5).draw(batch, x, y);
					else
						this.buttonAtlas.getFrame(14).draw(batch, x, y);
				} else if (i == 5) {
					if (JungleGame.musicEnabled)
						this.buttonAtlas.getFrame(7).draw(batch, x, y);
					else
						this.buttonAtlas.getFrame(15).draw(batch, x, y);
				} else
					this.buttonAtlas.getFrame(i + 2).draw(batch, x, y);
			}
		}
	}

	/**
	 * Draws the solo HUD: progress and bonus bars, timer, stars, level number, score, menu button
	 * and prop buttons. In timed mode it also raises timedStars and starsEarned as the score
	 * crosses each threshold.
	 */
	private void drawHud(FontBatch batch) {
		// The solo layout is selected on every draw, so touch tests that follow use it.
		this.hudSlots = this.soloHudSlots;
		this.buttonAtlas.getFrame(0).drawAtCenter(batch);
		float target = 100.0F;
		if (this.mode == 0) {
			// Normal mode shows the smallest getProgress value among the engines.
			for (int i = 0; i < this.engines.length; i++) {
				target = Math.min(target, this.engines[i].getProgress());
			}
		} else if (this.mode == 1) {
			if (JungleGame.starsEarned == 0) {
				// Example with thresholds 1000, 2500 and 5000: at starsEarned 0 a score of 400
				// gives 40; at starsEarned 1 a score of 1750 gives about 50.
				target = JungleGame.getInstance().totalScore * 100
						/ LevelData.starThresholds[JungleGame.starsEarned][this.levelNumber];
			} else if ((JungleGame.starsEarned > 0) && (JungleGame.starsEarned < 3)) {
				target = (JungleGame.getInstance().totalScore + 1
						- LevelData.starThresholds[JungleGame.starsEarned - 1][this.levelNumber])
						* 100
						/ (LevelData.starThresholds[JungleGame.starsEarned][this.levelNumber]
								- LevelData.starThresholds[JungleGame.starsEarned - 1][this.levelNumber]);
			} else {
				target = 100.0F;
			}
			// Capped at 100 so a score past the top threshold fills the bar exactly.
			if (target > 100.0F)
				target = 100.0F;
			// timedStars only ever rises, so the best star count for the level survives a weaker
			// run.
			if (JungleGame.getInstance().totalScore > LevelData.starThresholds[2][this.levelNumber]) {
				if (JungleGame.timedStars[this.levelNumber] < 3)
					JungleGame.timedStars[this.levelNumber] = 3;
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[1][this.levelNumber]) {
				if (JungleGame.timedStars[this.levelNumber] < 2)
					JungleGame.timedStars[this.levelNumber] = 2;
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[0][this.levelNumber]
					&& JungleGame.timedStars[this.levelNumber] < 1) {
				JungleGame.timedStars[this.levelNumber] = 1;
			}
		} else {
			target = 100.0F;
		}
		// The bar eases toward the target by one percent per frame.
		if (this.progress < target) {
			this.progress += 1.0F;
			if (this.progress > target)
				this.progress = target;
		} else if (this.progress > target) {
			this.progress -= 1.0F;
			if (this.progress < target)
				this.progress = target;
		}
		float shown = this.progress;
		if (JungleGame.landscape) {
			Keyframe bar = this.buttonAtlas.getFrame(0).keyframes[2];
			batch.clipRounded(
					GameState.designWidth - (bar.y + GameState.designCenterX) - bar.height,
					bar.x + GameState.designCenterY,
					bar.height, bar.width * shown / 100.0F);
		} else {
			Keyframe bar = this.hudSlots[2];
			batch.clipRounded(bar.x, bar.y,
					bar.width * shown / 100.0F, bar.height);
		}
		this.buttonAtlas.getFrame(16).drawAtCenter(batch);
		batch.resetClip();
		// The second bar, drawn blended over the first, shows JungleGame's bonusActive as a percent
		// of its multiplierFrames.
		int bonusPercent = JungleGame.getInstance().bonusActive * 100
				/ JungleGame.getInstance().multiplierFrames;
		if (JungleGame.landscape) {
			Keyframe bar = this.buttonAtlas.getFrame(0).keyframes[2];
			batch.clipRounded(
					GameState.designWidth - (bar.y + GameState.designCenterX) - bar.height,
					bar.x + GameState.designCenterY,
					bar.height, bonusPercent * bar.width / 100.0F);
		} else {
			Keyframe bar = this.hudSlots[2];
			batch.clipRounded(bar.x, bar.y,
					bonusPercent * bar.width / 100.0F, bar.height);
		}
		this.buttonAtlas.getFrame(16).drawCentered(batch, true);
		batch.resetClip();
		// The knob, frame 17, shows only above 10 percent. Above 90 it is squashed by (100 -
		// shown) / 10, so at 95 the factor is 0.5.
		if (shown > 10.0F) {
			if (shown < 90.0F) {
				this.buttonAtlas.getFrame(17).draw(
						batch,
						shown * this.hudSlots[2].width / 100.0F + this.hudSlots[2].x,
						this.hudSlots[2].getCenterY());
			} else {
				this.buttonAtlas.getFrame(17).drawRotated(
						batch,
						this.hudSlots[2].x + this.hudSlots[2].width * shown / 100.0F,
						this.hudSlots[2].getCenterY(), 0.0F, true, 1.0F,
						(100.0F - shown) / 10.0F);
			}
		}
		if (this.mode == 1) {
			// timeLeft counts frames at 40 per second.
			int minutes = this.timeLeft / 40 / 60;
			int seconds = this.timeLeft / 40 % 60;
			// Example: 7200 frames is 180 seconds and shows as 03: 00.
			String minuteText = (minutes < 10 ? "0" : "") + minutes;
			String secondText = (seconds < 10 ? "0" : "") + seconds;
			GameScreen.drawText(batch, minuteText + ": " + secondText,
					2.7F + this.hudSlots[2].getCenterX(),
					this.hudSlots[2].getCenterY() - 1.0F, 3, 16777215, GameState.fontSmall.setLineHeight(24));
			// timeLeft / 40 rounds toward zero, so the timed round ends as soon as fewer than 40
			// frames remain, or when the count is negative but above -40.
			if ((minutes <= 0) && (seconds <= 0))
				setState(2);
		}
		// Three empty star frames are drawn 32 apart, and the earned ones are drawn over them.
		for (int i = 0; i < 3; i++)
			this.buttonAtlas.getFrame(18).draw(
					batch,
					15.0F + this.hudSlots[1].x + i * 32,
					this.hudSlots[1].getCenterY());
		// starsEarned only rises while the score stays above the first threshold, so each star's
		// flash and banner play once. A jump straight to three stars shows only the third. The
		// flashes sit at 30, 80 and 130 across slot 1.
		if (this.mode == 1) {
			if (JungleGame.getInstance().totalScore > LevelData.starThresholds[2][this.levelNumber]) {
				if (JungleGame.starsEarned < 3) {
					JungleGame.starsEarned = 3;
					addOverlay(HudFlash.obtain(130.0F + this.hudSlots[1].x, this.hudSlots[1].getCenterY())
							.setListener(new StarAddSoundA(this)));
					addEffect(FadingText.obtain(" S U P E R ", 15862282,
							BallShooter.anchorX, BallShooter.anchorY).setListener(new ChargeResetA(this)));
				}
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[1][this.levelNumber]) {
				if (JungleGame.starsEarned < 2) {
					JungleGame.starsEarned = 2;
					SoundPlayer.playByName("staradd");
					addOverlay(HudFlash.obtain(80.0F + this.hudSlots[1].x, this.hudSlots[1].getCenterY())
							.setListener(new StarAddSoundB(this)));
					addEffect(FadingText.obtain(" S U P E R ", 15862282,
							BallShooter.anchorX, BallShooter.anchorY).setListener(new ChargeResetB(this)));
				}
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[0][this.levelNumber]) {
				if (JungleGame.starsEarned < 1) {
					JungleGame.starsEarned = 1;
					SoundPlayer.playByName("staradd");
					addOverlay(HudFlash.obtain(30.0F + this.hudSlots[1].x, this.hudSlots[1].getCenterY())
							.setListener(new StarAddSoundC(this)));
					addEffect(FadingText.obtain(" S U P E R ", 15862282,
							BallShooter.anchorX, BallShooter.anchorY).setListener(new ChargeResetC(this)));
				}
			} else {
				JungleGame.starsEarned = 0;
			}
		}
		// Normal mode shows the stars stored for the level. Timed mode shows the stars earned in
		// this run.
		int starCount = this.mode == 0 ? JungleGame.starRecords[this.levelNumber] : JungleGame.starsEarned;
		for (int i = 0; i < starCount; i++)
			this.buttonAtlas.getFrame(19).draw(
					batch,
					15.0F + this.hudSlots[1].x + i * 32,
					this.hudSlots[1].getCenterY());
		GameState.fontWide.setBaseSize(3.0F, -30.0F);
		GameState.fontWide.setSpacing(-18);
		GameScreen.drawText(batch, "L", this.hudSlots[0].x + 5.0F,
				this.hudSlots[0].getCenterY(), 6, 4259584, GameState.fontWide.setLineHeight(34));
		// Pads to two digits, so levelOrder 4 shows as L 05.
		String padding = this.levelOrder + 1 < 10 ? "0" : "";
		GameScreen.drawText(batch, padding + (this.levelOrder + 1),
				this.hudSlots[0].x + 35.0F, this.hudSlots[0].getCenterY(), 6,
				4259584, GameState.fontWide.setLineHeight(34));
		GameScreen.drawText(batch, "" + JungleGame.getInstance().getScore(),
				this.hudSlots[3].x + 15.0F, this.hudSlots[3].getBottom(), 36,
				4259584, GameState.fontWide.setLineHeight(34));
		this.buttonAtlas.getFrame(24).drawAtCenter(batch);
		// While pressed, the menu button is drawn again at half brightness over itself.
		if (this.menuPressed) {
			batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
			this.buttonAtlas.getFrame(24).drawAtCenter(batch);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// Each prop shows its frame (31 when selected, 30 otherwise), the icon from frame set i +
		// 1 tinted yellow, and a count shown as 99 when above 99.
		for (int i = 0; i < this.propButtons.length; i++) {
			if (this.selectedProp == i) {
				this.buttonAtlas.getFrame(31).drawRotated(
						batch, this.propButtons[i].getCenterX(),
						this.propButtons[i].getCenterY() - 1.0F, 0.0F, true, 0.75F, 0.75F);
			} else {
				this.buttonAtlas.getFrame(30).drawRotated(
						batch, this.propButtons[i].getCenterX(),
						this.propButtons[i].getCenterY(), 0.0F, true, 0.75F, 0.75F);
			}
			batch.setColor(1.0F, 1.0F, 0.0F, 1.0F);
			batch.setBlend(true);
			this.uiAtlas.getFrameSet(i + 1).frames[0].drawRotated(batch,
					this.propButtons[i].getCenterX(), this.propButtons[i].getCenterY() - 2.0F, 0.0F, true,
					0.75F, 0.75F);
			batch.setBlend(false);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			int count = JungleGame.itemCounts[propIds[i]].getCount();
			GameScreen.drawText(batch,
					"" + (count > 99 ? "99" : Integer.valueOf(count)),
					2.0F + this.propButtons[i].getRight(), this.propButtons[i].getBottom(), 40,
					4259584, GameScreen.fallbackStyle.setLineHeight(20));
		}
	}

	/**
	 * Avatars are clipped into slots 5 and 6, falling back to menu sprite frame 52 when there is
	 * no cached texture. The two bars take ownProgress and opponentProgress as percents from 0 to 100.
	 * Prop buttons show only for the host; the first three are tinted yellow and the rest red.
	 */
	private void drawMultiplayerHud(FontBatch batch) {
		this.hudSlots = this.mpHudSlots;
		batch.clipRounded(this.hudSlots[5].x, this.hudSlots[5].y, this.hudSlots[5].width,
				this.hudSlots[5].height);
		// The avatar is drawn 48 by 48 inside the rounded clip of slot 5. Slot 6 follows the same
		// pattern with the second texture.
		if (JungleMenu.cachedTextureA != null) {
			batch.drawImage(JungleMenu.cachedTextureA, this.hudSlots[5].getCenterX(),
					this.hudSlots[5].getCenterY(), 48.0F, 48.0F, 3);
		} else {
			this.host.menuScreen.coverSheetA.getFrame(52).drawRotated(batch, this.hudSlots[5].getCenterX(),
					this.hudSlots[5].getCenterY(), 0.0F, false, 0.75F, 0.75F);
		}
		batch.clipRounded(this.hudSlots[6].x, this.hudSlots[6].y, this.hudSlots[6].width,
				this.hudSlots[6].height);
		if (JungleMenu.cachedTextureB != null) {
			batch.drawImage(JungleMenu.cachedTextureB, this.hudSlots[6].getCenterX(),
					this.hudSlots[6].getCenterY(), 48.0F, 48.0F, 3);
		} else {
			this.host.menuScreen.coverSheetA.getFrame(52).drawRotated(batch, this.hudSlots[6].getCenterX(),
					this.hudSlots[6].getCenterY(), 0.0F, false, 0.75F, 0.75F);
		}
		batch.resetClip();
		this.buttonAtlas.getFrame(33).drawAtCenter(batch);
		// ownProgress and opponentProgress come from JungleGame. The opponent's fill is tinted
		// yellow to tell the two bars apart.
		int ownProgress = JungleGame.ownProgress;
		if (JungleGame.landscape) {
			Keyframe bar = this.buttonAtlas.getFrame(33).keyframes[1];
			batch.clipRounded(
					GameState.designWidth - (bar.y + GameState.designCenterX) - bar.height,
					bar.x + GameState.designCenterY, bar.height,
					bar.width * ownProgress / 100.0F);
		} else {
			Keyframe bar = this.hudSlots[1];
			batch.clipRounded(bar.x, bar.y, bar.width * ownProgress / 100.0F,
					bar.height);
		}
		this.buttonAtlas.getFrame(34).drawAtCenter(batch);
		batch.resetClip();
		// Unlike the solo bar, this knob is drawn at any progress, even 0.
		if (ownProgress < 90) {
			this.buttonAtlas.getFrame(17).draw(batch,
					ownProgress * this.hudSlots[1].width / 100.0F + this.hudSlots[1].x, this.hudSlots[1].getCenterY());
		} else {
			this.buttonAtlas.getFrame(17).drawRotated(batch,
					this.hudSlots[1].x + this.hudSlots[1].width * ownProgress / 100.0F, this.hudSlots[1].getCenterY(), 0.0F,
					true, 1.0F, (100.0F - ownProgress) / 10.0F);
		}
		int opponentProgress = JungleGame.opponentProgress;
		if (JungleGame.landscape) {
			Keyframe bar = this.buttonAtlas.getFrame(33).keyframes[2];
			batch.clipRounded(
					GameState.designWidth - (bar.y + GameState.designCenterX) - bar.height,
					bar.x + GameState.designCenterY, bar.height,
					bar.width * opponentProgress / 100.0F);
		} else {
			Keyframe bar = this.hudSlots[2];
			batch.clipRounded(bar.x, bar.y, bar.width * opponentProgress / 100.0F,
					bar.height);
		}
		batch.setColor(1.0F, 1.0F, 0.0F, 1.0F);
		this.buttonAtlas.getFrame(34).drawAtCenter(batch);
		batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		batch.resetClip();
		if (opponentProgress < 90) {
			this.buttonAtlas.getFrame(17).draw(batch,
					opponentProgress * this.hudSlots[2].width / 100.0F + this.hudSlots[2].x, this.hudSlots[2].getCenterY());
		} else {
			this.buttonAtlas.getFrame(17).drawRotated(batch,
					this.hudSlots[2].x + this.hudSlots[2].width * opponentProgress / 100.0F, this.hudSlots[2].getCenterY(), 0.0F,
					true, 1.0F, (100.0F - opponentProgress) / 10.0F);
		}
		GameState.fontWide.setBaseSize(3.0F, -30.0F);
		GameState.fontWide.setSpacing(-18);
		GameScreen.drawText(batch, "L", this.hudSlots[0].x, this.hudSlots[0].getCenterY(), 6, 16777215,
				GameState.fontWide.setLineHeight(40));
		String padding = this.levelOrder + 1 < 10 ? "0" : "";
		GameScreen.drawText(batch, padding + (this.levelOrder + 1), this.hudSlots[0].x + 40.0F,
				this.hudSlots[0].getCenterY(), 6, 16777215, GameState.fontWide.setLineHeight(40));
		GameScreen.drawText(batch, JungleGame.ownProgress + "%", this.hudSlots[1].getCenterX(),
				this.hudSlots[1].getCenterY(), 3, 16777215, GameState.fontLarge.setLineHeight(16));
		GameScreen.drawText(batch, JungleGame.opponentProgress + "%", this.hudSlots[2].getCenterX(),
				this.hudSlots[2].getCenterY(), 3, 16777215, GameState.fontLarge.setLineHeight(16));
		this.buttonAtlas.getFrame(24).drawAtCenter(batch);
		if (this.menuPressed) {
			batch.setColor(0.5F, 0.5F, 0.5F, 1.0F);
			this.buttonAtlas.getFrame(24).drawAtCenter(batch);
			batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		// Only the host sees the prop buttons, and onTouchDragged and onTouchUp apply the same
		// host check.
		if (JungleMenu.instance.isHost) {
			for (int k = 0; k < this.propButtons.length; k++) {
				if (this.selectedProp == k) {
					this.buttonAtlas.getFrame(31).draw(batch, this.propButtons[k].getCenterX(),
							this.propButtons[k].getCenterY());
				} else {
					this.buttonAtlas.getFrame(30).draw(batch, this.propButtons[k].getCenterX(),
							this.propButtons[k].getCenterY());
				}
				if (k < 3) {
					batch.setColor(1.0F, 1.0F, 0.0F, 1.0F);
				} else {
					batch.setColor(1.0F, 0.0F, 0.0F, 1.0F);
				}
				batch.setBlend(true);
				// Multiplayer icons use frame sets k + 7, drawn 2 units up and to the left of the
				// button centre.
				this.uiAtlas.getFrameSet(k + 7).frames[0].draw(batch,
						this.propButtons[k].getCenterX() - 2.0F, this.propButtons[k].getCenterY() - 2.0F);
				batch.setBlend(false);
				batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
				int count = JungleGame.itemCounts[mpPropIds[k]].getCount();
				GameScreen.drawText(
						batch,
						"" + (count > 99 ? "99" : Integer.valueOf(count)),
						this.propButtons[k].getRight() - 6.0F, this.propButtons[k].getBottom() - 10.0F,
						40, 16777215, GameScreen.fallbackStyle.setLineHeight(16));
			}
		}
	}

	/**
	 * Advances to the next level, charging bonusValues[sceneIndex / 2] coins when that level is locked.
	 * Example: with 18 levels per scene, scene 2 level 5 checks index 42.
	 */
	private void nextLevel() {
		if (this.levelInScene < LevelData.levelsPerScene - 1) {
			// Global index of the next level in the same scene.
			int i = LevelData.levelsPerScene * this.sceneIndex + 1 + this.levelInScene;
			if (LevelData.lockedLevels[i]) {
				if (JungleMenu.instance.coins.getCount() >= JungleGame.bonusValues[this.sceneIndex / 2]) {
					JungleMenu.instance.coins.subtract(JungleGame.bonusValues[this.sceneIndex / 2]);
					JungleMenu.instance.showToast(TextConfig.goldenLockHint.replace(
							"*", "" + JungleGame.bonusValues[this.sceneIndex / 2]));
					JungleMenu.instance.save();
					SoundPlayer.playByName("catch_coin");
					setLevel(this.sceneIndex, this.levelInScene + 1, this.mode);
				} else {
					JungleMenu.instance.showToast(TextConfig.notEnoughCoins);
					return;
				}
			} else {
				setLevel(this.sceneIndex, this.levelInScene + 1, this.mode);
			}
		} else {
			// From the last level of a scene, the scene advances and levelInScene becomes -1, so
			// the shared formula gives level 0. Example with 18: scene 2 becomes 3 and i = 54.
			stopMusic();
			this.sceneIndex += 1;
			this.levelInScene = -1;
			int i = LevelData.levelsPerScene * this.sceneIndex + 1 + this.levelInScene;
			if (LevelData.lockedLevels[i]) {
				if (JungleMenu.instance.coins.getCount() >= JungleGame.bonusValues[this.sceneIndex / 2]) {
					JungleMenu.instance.coins.subtract(JungleGame.bonusValues[this.sceneIndex / 2]);
					JungleMenu.instance.showToast(TextConfig.goldenLockHint.replace(
							"*", "" + JungleGame.bonusValues[this.sceneIndex / 2]));
					JungleMenu.instance.save();
					SoundPlayer.playByName("catch_coin");
					setLevel(this.sceneIndex, this.levelInScene + 1, this.mode);
				} else {
					JungleMenu.instance.showToast(TextConfig.notEnoughCoins);
					// When coins are short, the scene and level are restored, so nothing changes.
					this.sceneIndex -= 1;
					this.levelInScene = LevelData.levelsPerScene - 1;
					return;
				}
			} else {
				setLevel(this.sceneIndex, this.levelInScene + 1, this.mode);
			}
		}

		// loadLevel returns false for a level whose track the player draws first (state 5).
		if (!loadLevel(true)) {
			this.playing = false;
		} else {
			setState(0);
		}
		// The first stopMusic, in the scene branch, stopped the old scene's track. This one stops
		// the new scene's track before playMusic starts it.
		stopMusic();
		this.dangerous = false;
		playMusic();
		// Clearing the flag lets the next result screen show its interstitial.
		interstitialShown = false;
	}

	private void playButtonSound() {
		SoundPlayer.playByName("button");
	}

	/**
	 * Moves one level back. From the first level of a scene it goes to the last level of the
	 * previous scene.
	 */
	private void previousLevel() {
		if (this.levelInScene > 0) {
			setLevel(this.sceneIndex, this.levelInScene - 1, this.mode);
		} else {
			this.sceneIndex -= 1;
			this.levelInScene = LevelData.levelsPerScene - 1;
			setLevel(this.sceneIndex, this.levelInScene, this.mode);
		}

		// Unlike nextLevel, this charges no coins and restarts no music.
		if (!loadLevel(true)) {
			this.playing = false;
		} else {
			setState(0);
		}
	}

	/**
	 * Replays the current level. A locked level is charged again and nothing reloads when coins
	 * are short. Timed mode gets a fresh 7200-frame timer, normal mode a 0 timer.
	 */
	private void retryLevel() {
		int i = LevelData.levelsPerScene * this.sceneIndex + this.levelInScene;
		boolean bool;
		if (LevelData.lockedLevels[i]) {
			if (JungleMenu.instance.coins.getCount() >= JungleGame.bonusValues[this.sceneIndex / 2]) {
				JungleMenu.instance.coins.subtract(JungleGame.bonusValues[this.sceneIndex / 2]);
				JungleMenu.instance.showToast(TextConfig.goldenLockHint.replace(
						"*", "" + JungleGame.bonusValues[this.sceneIndex / 2]));
				JungleMenu.instance.save();
				SoundPlayer.playByName("catch_coin");
				bool = true;
			} else {
				JungleMenu.instance.showToast(TextConfig.notEnoughCoins);
				bool = false;
			}
		} else {
			bool = true;
		}
		if (bool) {
			if (this.mode == 1)
				this.timeLeft = 7200;
			else
				this.timeLeft = 0;
			// A drawn level reloads its atlas and goes back to state 5, so the player draws a new
			// path.
			if (this.guideActive) {
				this.playing = false;
				loadLevel(true);
			} else {
				// A fixed level keeps the loaded atlas and goes straight back to play.
				loadLevel(false);
				setState(0);
			}
			stopMusic();
			this.dangerous = false;
			playMusic();
		}
		interstitialShown = false;
	}

	/**
	 * Releases each finished actor to its pool, clears its active flag and removes it. The index
	 * steps back after a removal so the next actor is not skipped.
	 */
	private void updateEffects() {
		for (int i = 0; i < effects.size(); i++) {
			Actor actor = effects.elementAt(i);
			if (actor.finished) {
				actor.release();
				actor.active = false;
				effects.removeElement(actor);
				i--;
			} else {
				actor.update();
			}
		}
		for (int k = 0; k < treasures.size(); k++) {
			Actor actor = treasures.elementAt(k);
			if (actor.finished) {
				actor.release();
				actor.active = false;
				treasures.removeElement(actor);
				k--;
			} else {
				actor.update();
			}
		}
		for (int m = 0; m < overlays.size(); m++) {
			Actor actor = overlays.elementAt(m);
			if (actor.finished) {
				actor.release();
				actor.active = false;
				overlays.removeElement(actor);
				m--;
			} else {
				actor.update();
			}
		}
	}

	/**
	 * Used on the result screen: emitters and effects keep moving while the engines and shooter
	 * stay frozen.
	 */
	private void updateEmittersAndEffects() {
		for (int i = 0; i < emitters.size(); i++) {
			emitters.elementAt(i).step();
		}
		updateEffects();
	}

	/**
	 * Advances the engines and the shooter by a fixed 0.025 per frame, one fortieth, which matches
	 * the 40-per-second frame count used for timeLeft.
	 */
	private void updateWorld() {
		for (int i = 0; i < this.engines.length; i++)
			this.engines[i].update(0.025F);
		this.shooter.update(0.025F);
		for (int j = 0; j < emitters.size(); j++) {
			emitters.elementAt(j).step();
		}
		updateEffects();
		// Normal mode starts timeLeft at 0, so it runs negative here. Math.abs keeps the 800-frame
		// treasure interval in both modes, placing the first treasure at 6400 in timed mode and at
		// -800 in normal mode.
		this.timeLeft -= 1;
		if ((Math.abs(this.timeLeft) % 800 == 0)
				&& (this.sparkPoints != null) && (this.sparkPoints.length > 0)) {
			// At most one treasure from this spawn is kept: the list is cleared and one is placed
			// at a random spark point.
			treasures.clear();
			int spotIndex = Util.nextBoundedInt(this.sparkPoints.length);
			Keyframe spot = this.sparkPoints[spotIndex];
			treasures.add(TreasureEffect.obtain(spot.getCenterX(),
					spot.getCenterY(), spotIndex));
		}
	}

	/**
	 * Frees the level atlas and the engines, stops engine tweens, clears the shared lists, returns
	 * pooled effects and stops music. Other atlases stay loaded, so the next loadAssets pass
	 * reaches loadLevel directly.
	 */
	@Override
	public void onHide() {
		if (this.levelAtlas != null) {
			this.levelAtlas.release();
			this.levelAtlas = null;
		}
		if (this.engines != null) {
			for (int i = 0; i < this.engines.length; i++) {
				this.engines[i].stopTweens();
				this.engines[i] = null;
			}
			this.engines = null;
		}
		effects.clear();
		treasures.clear();
		overlays.clear();
		emitters.clear();
		BallAnimation.releaseAll();
		FadingLabel.releaseAll();
		FallingItem.releaseAll();
		TreasureEffect.releaseAll();
		BallRow.releaseAll();
		FloatingText.releaseAll();
		HudFlash.releaseAll();
		PooledSprite.releaseAll();
		FadingText.releaseAll();
		FlyingEnemy.releaseAll();
		stopMusic();
	}

	// Maps screen coordinates into the rotated playfield.
	public void toWorldCoords(float x, float y) {
		// With centre (360, 640) and height 1280, a touch at the centre maps to (360, 640), and
		// moving the touch right by 10 lowers the world y by 10.
		this.touchBuffer[0] = y - GameState.designCenterY + GameState.designCenterX;
		this.touchBuffer[1] = GameState.designHeight - (x - GameState.designCenterX + GameState.designCenterY);
	}

	/**
	 * Sets dirX and dirY to a step of length step, pointing from (fromX, fromY)
	 * toward (toX, toY). Equal points give 0, 0. Example: from (0, 0) toward (30,
	 * 40) at 40 gives (24, 32).
	 */
	public void moveToward(float fromX, float fromY, float toX,
			float toY, float step) {
		float dx = fromX - toX;
		float dy = fromY - toY;
		// A vertical move skips atan, which would divide by zero. The sign flips below then point
		// the step the right way.
		if (dx == 0.0F) {
			this.dirX = 0.0F;
			if (dy == 0.0F)
				this.dirY = 0.0F;
			else
				this.dirY = step;
		} else {
			// The atan of |dy/dx| gives an angle in the first quadrant. The sign of each part is
			// applied afterwards from dx and dy.
			double angle = Math.atan(Math.abs(dy / dx));
			this.dirX = (float) (Math.cos(angle) * step);
			this.dirY = (float) (Math.sin(angle) * step);
		}
		if (dx > 0.0F)
			this.dirX = (-this.dirX);
		if (dy > 0.0F)
			this.dirY = (-this.dirY);
	}

	/**
	 * Acts only in state 5: each call appends a point, marks guide points within 20 units and
	 * recomputes the full length. Once the length passes the limit, it builds the level if every
	 * guide point was reached, and otherwise shows a hint and clears the drawing.
	 */
	@Override
	public void onTouchDown(float x, float y, int pointer) {
		if (JungleGame.landscape) {
			toWorldCoords(x, y);
			x = this.touchBuffer[0];
			y = this.touchBuffer[1];
		}
		if (this.state == 5) {
			this.targetLength = this.lengthLimits[this.levelNumber % LevelData.levelsPerScene];
			this.touchX = x;
			this.touchY = y;
			this.path.add(new float[] { x, y });
			boolean allReached = true;
			for (int k = 0; k < this.guidePoints.length; k++) {
				if (Util.floatDistance(x, y, this.guidePoints[k].x,
						this.guidePoints[k].y) < 20.0F)
					this.guideReached[k] = true;
				if (!this.guideReached[k])
					allReached = false;
			}
			this.drawnLength = pathLength(this.path);
			if (this.drawnLength > this.targetLength) {
				if (allReached) {
					StateHolder drawnTrack = new StateHolder();
					Vector<float[]> keptPoints = new Vector<>();
					// drawnLength starts at the full length, which is above 50, so the first point
					// is always kept. After that a point is kept each time the summed distances to
					// the point three ahead pass 50. The last three points are never kept.
					for (int m = 0; m < this.path.size() - 3; m++) {
						float[] point = this.path.get(m);
						float[] ahead = this.path.get(m + 3);
						this.drawnLength = (float) (this.drawnLength + Util.distance(
								point[0], point[1], ahead[0],
								ahead[1]));
						if (this.drawnLength > 50.0F) {
							this.drawnLength = 0.0F;
							keptPoints.add(point);
						}
					}
					drawnTrack.build(keptPoints,
							this.mirrorModes[this.levelNumber % LevelData.levelsPerScene],
							this.sceneIndex, this.levelInScene);
					// Engines are built the same way as in loadLevel, but from the thinned drawn
					// track.
					Ball.setScale(JungleMenu.onlineMode
							? LevelData.onlineSpeedScales[LevelData.levelsPerScene * this.sceneIndex + this.levelInScene]
							: LevelData.speedScales[LevelData.levelsPerScene * this.sceneIndex + this.levelInScene]);
					ScoreReward reward = new ScoreReward();
					BallSpawner spawner = new BallSpawner();
					this.rollContext = new RollEngine.StateHolder();
					RollEngine.SpawnBudget settings = drawnTrack.createSettings();
					int trackCount = drawnTrack.count();
					this.engines = new RollEngine[trackCount];
					this.pathways = new RollPath[trackCount];
					for (int i = 0; i < this.pathways.length; i++)
						this.pathways[i] = drawnTrack.createPath(i);
					for (int i = 0; i < this.engines.length; i++) {
						this.engines[i] = new RollEngine(this.pathways[i], this.shooter,
								reward, spawner, this.rollContext,
								settings);
						this.pathways[i].setRollEngine(this.engines[i]);
					}
					// Only the first path's gap list is used here.
					if (!LevelData.fixedGaps)
						this.gapSegments = this.pathways[0].buildGapSegments();
					// Starts play directly, since loadAssets has already stopped once a drawn
					// level loads.
					playMusic();
					setState(0);
					this.playing = true;
					return;
				}
				// Too long without every guide point: the drawing and guide flags reset and the
				// player starts over.
				JungleMenu.instance.showToast(TextConfig.pathHint);
				this.path.clear();
				this.drawnLength = 0.0F;
				for (int k = 0; k < this.guidePoints.length; k++) {
					this.guideReached[k] = false;
				}
			}
		}
	}

	/**
	 * Only computes indices and the timer. The caller must then call loadLevel. Example with 18
	 * per scene: scene 1, level 3 gives levelOrder 21, and levelNumber comes from
	 * levelOrderMap[21].
	 */
	public void setLevel(int scene, int level, int mode) {
		this.sceneIndex = scene;
		this.levelInScene = level;
		this.levelOrder = LevelData.levelsPerScene * scene + level;
		this.nativeLevel = this.levelInScene % LevelData.levelsPerScene;
		this.levelNumber = LevelData.levelOrderMap[this.levelOrder];
		System.out.println("this.levelOrder::::" + this.levelOrder);
		System.out.println("scene=" + scene + " level=" + level + " levelNo=" + this.levelNumber
				+ " levelNative=" + this.nativeLevel);
		this.mode = mode;
		// Mode 0 leaves timeLeft unchanged.
		if (mode == 1)
			this.timeLeft = 7200;
	}

	/**
	 * Runs only when RollEngine.stateHolder.isActive() passes. In a multiplayer turn, props 0, 6 and 7 skip
	 * their local effect when byPlayer is true. Called with false, they show a FlyingEnemy
	 * from slot 6 and then apply.
	 */
	public void useProp(int prop, boolean byPlayer) {
		if (RollEngine.stateHolder.isActive()) {
			switch (prop) {
			case 0:
				// The local effect runs offline, or online when the prop came from the other
				// player (byPlayer false), which also plays the flying icon.
				if ((!JungleMenu.onlineMode) || (!byPlayer)) {
					if (JungleMenu.onlineMode)
						addEffect(FlyingEnemy.obtain(GameConfig.resPath + "UI_Game",
								prop + 1, true, this.hudSlots[6].getCenterX(),
								this.hudSlots[6].getCenterY(), BallShooter.anchorX, BallShooter.anchorY));
					for (int i = 0; i < this.engines.length; i++) {
						// Every ball on every track gets a random colour below colourCount.
						LinkedList<Ball> balls = this.engines[i].balls;
						for (int j = 0; j < balls.size(); j++)
							balls.get(j).setColorIndex(Util.nextBoundedInt(JungleGame.colourCount));
					}
				}
				SoundPlayer.playByName("proppop");
				break;
			case 1: {
				// Prop 1 gives three random balls a random type from this table, and the same ball
				// can be picked twice. With one path all three go to engine 0; otherwise two go to
				// engine 0 and one to engine 1. A track that holds no balls at the moment gets none.
				int[] types = { 1, 2, 3, 4, 5, 7, 10 };
				if (this.pathways.length == 1) {
					Random random = new Random();
					LinkedList<Ball> balls = this.engines[0].balls;
					if (!balls.isEmpty()) {
						balls.get(random.nextInt(balls.size()))
								.activate(types[random.nextInt(types.length)]);
						balls.get(random.nextInt(balls.size()))
								.activate(types[random.nextInt(types.length)]);
						balls.get(random.nextInt(balls.size()))
								.activate(types[random.nextInt(types.length)]);
					}
				} else {
					Random random = new Random();
					LinkedList<Ball> balls = this.engines[0].balls;
					if (!balls.isEmpty()) {
						balls.get(random.nextInt(balls.size()))
								.activate(types[random.nextInt(types.length)]);
						balls.get(random.nextInt(balls.size()))
								.activate(types[random.nextInt(types.length)]);
					}
					LinkedList<Ball> secondBalls = this.engines[1].balls;
					if (!secondBalls.isEmpty())
						secondBalls.get(random.nextInt(secondBalls.size()))
								.activate(types[random.nextInt(types.length)]);
				}
				SoundPlayer.playByName("propaim");
				break;
			}
			case 2:
				// The shooter must hold at least three balls.
				this.shooter.balls[0].activate(8);
				this.shooter.balls[1].activate(8);
				this.shooter.balls[2].activate(8);
				SoundPlayer.playByName("proppop");
				break;
			case 3:
				// Prop 3 changes only the first ball in the shooter.
				this.shooter.balls[0].activate(6);
				SoundPlayer.playByName("proppop");
				break;
			case 4:
				// Props 4 and 5 act the same online and offline, through RollEngine statics.
				RollEngine.activatePause();
				break;
			case 5:
				RollEngine.activateBack();
				break;
			case 6:
				if (JungleMenu.onlineMode && byPlayer)
					break;
				if (JungleMenu.onlineMode)
					addEffect(FlyingEnemy.obtain(GameConfig.resPath + "UI_Game",
							prop + 1, true, this.hudSlots[6].getCenterX(),
							this.hudSlots[6].getCenterY(), BallShooter.anchorX, BallShooter.anchorY));
				RollEngine.activateSlowBoost();
				break;
			case 7:
				if (JungleMenu.onlineMode && byPlayer)
					break;
				if (JungleMenu.onlineMode)
					addEffect(FlyingEnemy.obtain(GameConfig.resPath + "UI_Game",
							prop + 1, true, this.hudSlots[6].getCenterX(),
							this.hudSlots[6].getCenterY(), BallShooter.anchorX, BallShooter.anchorY));
				RollEngine.activateFast();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSave(SaveWriter writer) {
	}

	/**
	 * States 0 to 2 draw the world and the HUD, with the menu or the result screen above them and
	 * the overlays last. State 5 draws only the path entry. Auto-fire runs after drawing, whatever
	 * the state.
	 */
	@Override
	public void renderAt(FontBatch batch, float tx, float ty) {
		switch (this.state) {
		case 0:
			drawWorld(batch, tx, ty);
			if (JungleMenu.onlineMode) {
				drawMultiplayerHud(batch);
			} else {
				drawHud(batch);
			}
			drawOverlays(batch);
			break;
		case 1:
			drawWorld(batch, tx, ty);
			if (JungleMenu.onlineMode) {
				drawMultiplayerHud(batch);
			} else {
				drawHud(batch);
			}
			drawMenu(batch);
			drawOverlays(batch);
			break;
		case 2:
			drawWorld(batch, tx, ty);
			if (JungleMenu.onlineMode) {
				drawMultiplayerHud(batch);
			} else {
				drawHud(batch);
			}
			if (JungleMenu.onlineMode) {
				drawSummary(batch);
			} else {
				drawEndScreen(batch);
			}
			drawOverlays(batch);
			break;
		case 5:
			drawPathEntry(batch);
			break;
		default:
			break;
		}
		if (this.autoFire) {
			this.shooter.shoot();
		}
	}

	// Stars fly in one by one and shake the panel when each lands.
	public void drawStars(FontBatch batch, Keyframe[] keyframes, boolean drawFront) {
		// Stars below starsEarned use the filled frame 97; the rest use frame 98.
		for (int i = 0; i < 3; i++) {
			if (i < JungleGame.starsEarned) {
				this.buttonAtlas.getFrame(97).drawRotated(batch, this.shakeX + this.starX[i],
						this.shakeY + this.starY[i], 0.0F, this.pulseGrowing, this.starScales[i], this.starScales[i]);
			} else {
				this.buttonAtlas.getFrame(98).drawRotated(batch, this.shakeX + this.starX[i],
						this.shakeY + this.starY[i], 0.0F, this.pulseGrowing, this.starScales[i], this.starScales[i]);
			}
		}
		// The landing star shrinks 0.11 per frame from 5.5, reaching 1.0 after 41 frames unless it
		// lands first.
		if (this.starsShown < 3) {
			this.starScales[this.starsShown] -= 0.11F;
			if (this.starScales[this.starsShown] < 1.0F)
				this.starScales[this.starsShown] = 1.0F;
			// Landing is tested on y only, since stars start at y -250 and move down toward their
			// slots; a star that passes its slot is snapped onto it at scale 1. After landing, the
			// panel shakes -4, +4, -4 on ticks 2, 4 and 6, and the seventh frame moves on to the
			// next star. The sound plays on each of those frames.
			if (this.starY[this.starsShown] >= keyframes[this.starsShown].getCenterY()) {
				this.starScales[this.starsShown] = 1.0F;
				this.starX[this.starsShown] = keyframes[this.starsShown].getCenterX();
				this.starY[this.starsShown] = keyframes[this.starsShown].getCenterY();
				if (this.starTick < 6) {
					this.starTick += 1;
					if (this.starTick % 4 == 0) {
						this.shakeX = 4;
						this.shakeY = 4;
					} else if (this.starTick % 4 == 2) {
						this.shakeX = -4;
						this.shakeY = -4;
					}
				} else {
					this.starsShown += 1;
					this.starTick = 0;
					this.shakeX = 0;
					this.shakeY = 0;
				}
				SoundPlayer.playByName("stars_winfail");
			} else {
				// Otherwise the star moves 40 units per frame in a straight line toward its slot.
				moveToward(this.starX[this.starsShown], this.starY[this.starsShown],
						keyframes[this.starsShown].getCenterX(),
						keyframes[this.starsShown].getCenterY(), 40.0F);
				this.starX[this.starsShown] += this.dirX;
				this.starY[this.starsShown] += this.dirY;
			}
		}
	}

	/**
	 * Clearing playing lets loadAssets run again and blocks touch input until a level starts.
	 */
	@Override
	public void onShow() {
		this.playing = false;
	}

	/**
	 * Only hit-tests: it sets hover, selection and pressed flags. The actions run in onTouchUp
	 * when the finger lifts over the same button.
	 */
	@Override
	public void onTouchDragged(float x, float y, int pointer) {
		if (this.playing) {
			if (JungleGame.landscape) {
				toWorldCoords(x, y);
				x = this.touchBuffer[0];
				y = this.touchBuffer[1];
			}
			if (this.state == 0) {
				// A hit on the menu slot does not return, so the prop buttons are checked too.
				if (this.hudSlots[4].isWithin(x, y)) {
					this.menuPressed = true;
					this.buttonPressed = true;
					playButtonSound();
				}
				if (!JungleMenu.onlineMode || JungleMenu.instance.isHost) {
					for (int i = 0; i < this.propButtons.length; i++)
						if (this.propButtons[i].isWithin(x, y)) {
							this.selectedProp = i;
							this.buttonPressed = true;
							playButtonSound();
							return;
						}
				}
			} else if (this.state == 1) {
				for (int i = 0; i < this.menuButtons.length; i++) {
					if (this.menuButtons[i].isWithin(x, y)) {
						this.hoverIndex = i;
						playButtonSound();
						return;
					}
				}
			} else if (this.state == 2) {
				// The multiplayer result has only button 5, and any drag in online mode ends here.
				if (JungleMenu.onlineMode) {
					Keyframe[] buttons = this.summaryButtons;
					for (int i = 5; i < 6; i++) {
						if (buttons[i].isWithin(x, y)) {
							this.hoverIndex = i;
							return;
						}
					}
					return;
				}
				Keyframe[] buttons;
				if (this.mode == 1) {
					buttons = this.timedResultButtons;
				} else {
					buttons = this.winButtons;
					if (!this.starred)
						buttons = this.retryButtons;
				}
				// Uses the same button set and range as drawEndScreen, so hover matches what is
				// drawn.
				int buttonEnd = this.starred && this.mode == 0 ? 7 : 6;
				for (int j = 4; j < buttonEnd; j++)
					if (buttons[j].isWithin(x, y)) {
						this.hoverIndex = j;
						return;
					}
			}
		}
	}

	/**
	 * keyCode 4 opens the menu from play, or starts closing it from the menu. keyCode 48 toggles
	 * debug mode. The other codes act only in debug mode: toggles, frame limits, shooter type and
	 * colour, random ball activations, prop states and level navigation.
	 */
	@Override
	public void onKeyUp(int keyCode) {
		super.onKeyUp(keyCode);
		if (keyCode == 4) {
			if (this.state == 0) {
				this.scrollingForward = true;
				this.scrollStep = 0;
				setState(1);
			} else if (this.state == 1) {
				// Closing starts at the last slide step. drawMenu counts down to 0 and then sets
				// state 0.
				this.scrollingForward = false;
				this.scrollStep = (this.slideOffsets.length - 1);
			}
		}
		if (keyCode == 48)
			JungleGame.debugMode = (!JungleGame.debugMode);
		if (JungleGame.debugMode) {
			if (keyCode == 22)
				this.autoFire = (!this.autoFire);
			if (keyCode == 54)
				this.paused = (!this.paused);
			else if (keyCode == 52)
				MarbleGame.instance.setFpsLimit(40);
			else if (keyCode == 41)
				MarbleGame.instance.setFpsLimit(10);
			else if (keyCode == 38)
				JungleGame.vibrateOn = (!JungleGame.vibrateOn);
			else if (keyCode == 39)
				JungleGame.soundOn = (!JungleGame.soundOn);
			else if (keyCode == 40)
				JungleGame.effectsOn = (!JungleGame.effectsOn);
			else if (keyCode == 45)
				this.shooter.setCurrentType(7);
			else if (keyCode == 51)
				this.shooter.setCurrentType(6);
			else if (keyCode == 33)
				this.shooter.setCurrentType(8);
			else if (keyCode == 46)
				this.shooter.setCurrentType(10);
			else if (keyCode == 53)
				this.shooter.setCurrentColor(0);
			else if (keyCode == 49)
				this.shooter.setCurrentColor(1);
			else if (keyCode == 37)
				this.shooter.setCurrentColor(2);
			else if (keyCode == 43)
				this.shooter.setCurrentColor(3);
			else if (keyCode == 44)
				this.shooter.setCurrentColor(4);
			else if (keyCode == 29) {
				Random random = new Random();
				// Activates five randomly chosen balls on the first track with types 1 to 5. The
				// same ball can be picked more than once.
				LinkedList<Ball> balls = this.engines[0].balls;
				if (balls.size() > 0) {
					balls.get(random.nextInt(balls.size())).activate(1);
					balls.get(random.nextInt(balls.size())).activate(2);
					balls.get(random.nextInt(balls.size())).activate(3);
					balls.get(random.nextInt(balls.size())).activate(4);
					balls.get(random.nextInt(balls.size())).activate(5);
				}
			} else if (keyCode == 47) {
				Random random = new Random();
				LinkedList<Ball> balls = this.engines[0].balls;
				if (balls.size() > 0) {
					balls.get(random.nextInt(balls.size())).activate(1);
					balls.get(random.nextInt(balls.size())).activate(2);
					balls.get(random.nextInt(balls.size())).activate(3);
					balls.get(random.nextInt(balls.size())).activate(4);
					balls.get(random.nextInt(balls.size())).activate(5);
				}
			} else if (keyCode == 8) {
				for (int i = 0; i < this.engines.length; i++) {
					this.engines[i].setPropState(1);
				}
			} else if (keyCode == 9) {
				for (int i = 0; i < this.engines.length; i++) {
					this.engines[i].setPropState(2);
				}
			} else if (keyCode == 10) {
				for (int i = 0; i < this.engines.length; i++) {
					this.engines[i].setPropState(3);
				}
			} else if (keyCode == 11) {
				for (int i = 0; i < this.engines.length; i++) {
					this.engines[i].setPropState(4);
				}
			} else if (keyCode == 12) {
				for (int i = 0; i < this.engines.length; i++) {
					this.engines[i].setPropState(9);
				}
			} else if (keyCode == 7) {
				nextLevel();
			} else if (keyCode == 16) {
				retryLevel();
			} else if (keyCode == 15)
				previousLevel();
		}
	}

	/**
	 * State 0 updates everything unless paused. State 1 keeps the world running only online, so a
	 * multiplayer match does not stop behind the menu. State 2 moves only emitters and effects,
	 * and state 5 does nothing.
	 */
	@Override
	public void update() {
		frameCount += 1;
		switch (this.state) {
		case 0:
			if (!this.paused)
				updateWorld();
			break;
		case 1:
			if ((JungleMenu.onlineMode) && (!this.paused))
				updateWorld();
			break;
		case 2:
			updateEmittersAndEffects();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes the actions armed by a drag: opening the menu, using a prop, result buttons and
	 * menu items. Selection, hover and menu-press flags always reset at the end.
	 */
	@Override
	public void onTouchUp(float x, float y, int pointer) {
		if (this.playing) {
			if (JungleGame.landscape) {
				toWorldCoords(x, y);
				x = this.touchBuffer[0];
				y = this.touchBuffer[1];
			}
			if (this.state == 0) {
				if ((this.hudSlots[4].isWithin(x, y)) && (this.menuPressed)) {
					this.scrollingForward = true;
					this.scrollStep = 0;
					setState(1);
				}
				// A prop fires only when the engines are active, a button was selected, the lift
				// lands on it and its count is above 0. Online selection 3 maps through mpPropIds
				// to prop 0, offline to prop 3.
				if ((!JungleMenu.onlineMode || JungleMenu.instance.isHost) && RollEngine.stateHolder.isActive()
						&& this.selectedProp >= 0) {
					for (int j = 0; j < this.propButtons.length; j++) {
						int propId = JungleMenu.onlineMode ? mpPropIds[this.selectedProp] : propIds[this.selectedProp];
						if ((this.selectedProp == j)
								&& (this.propButtons[j].isWithin(x, y))
								&& (JungleGame.itemCounts[propId].getCount() > 0)) {
							// One item is consumed and saved before the icon flies from the button
							// to the shooter.
							JungleGame.itemCounts[propId].subtract(1);
							useProp(propId, true);
							JungleMenu.instance.save();
							addEffect(FlyingEnemy.obtain(GameConfig.resPath + "UI_Game",
									propId + 1, true, this.propButtons[j].getCenterX(),
									this.propButtons[j].getCenterY(), BallShooter.anchorX, BallShooter.anchorY));
							break;
						}
					}
				}
			} else if (this.state == 2) {
				if (JungleMenu.onlineMode) {
					// Result buttons respond only after the count finishes and the panel is
					// showing.
					if (this.elapsed >= this.duration) {
						Keyframe[] buttons = this.summaryButtons;
						for (int i = 5; i < 6; i++) {
							if ((this.hoverIndex == i)
									&& (buttons[i].isWithin(x, y))) {
								if (this.hoverIndex != 4 && this.hoverIndex == 5) {
									stopMusic();
									leaveMultiplayerLevel();
								}
								break;
							}
						}
					}
				} else if (this.elapsed >= this.duration) {
					Keyframe[] buttons;
					if (this.mode == 1) {
						buttons = this.timedResultButtons;
					} else {
						buttons = this.winButtons;
						if (!this.starred)
							buttons = this.retryButtons;
					}
					int buttonEnd = this.starred && this.mode == 0 ? 7 : 6;
					for (int k = 4; k < buttonEnd; k++) {
						if ((this.hoverIndex == k)
								&& (buttons[k].isWithin(x, y))) {
							if (this.hoverIndex == 4) {
								retryLevel();
								break;
							}
							if (this.hoverIndex == 5) {
								stopMusic();
								exitLevel();
								break;
							}
							if (this.hoverIndex == 6) {
								// Below play order 383 the next level loads. From 383 on, the
								// player gets the allLevelsDone toast and returns to the menu.
								if (this.levelOrder < 383) {
									nextLevel();
									break;
								}
								JungleMenu.instance.showToast(TextConfig.allLevelsDone);
								stopMusic();
								exitLevel();
							}
							break;
						}
					}
				}
			} else if (this.state == 1) {
				// Menu items: 0 resume by closing the slide, 1 restart (refused online), 2 quit
				// (confirmed online), 3 input toggle, 4 share, 5 music toggle.
				if ((this.menuButtons[0].isWithin(x, y))
						&& (this.hoverIndex == 0)) {
					this.scrollingForward = false;
					this.scrollStep = (this.slideOffsets.length - 1);
				} else if ((this.menuButtons[1].isWithin(x, y))
						&& (this.hoverIndex == 1)) {
					if (JungleMenu.onlineMode)
						JungleMenu.instance.platform
								.showToast("You can't restart a multiplayer game.");
					else {
						retryLevel();
						this.buttonPressed = true;
					}
				} else if ((this.menuButtons[2].isWithin(x, y))
						&& (this.hoverIndex == 2)) {
					if (JungleMenu.onlineMode) {
						String[] dialogText = { "Confirm",
								"The game is not finished, do you still want to quit?",
								"Yes", "No" };
						JungleMenu.instance.platform.showConfirmDialog(dialogText,
								new OwnerBoundListener(this));
					} else {
						exitLevel();
					}
				} else if ((this.menuButtons[3].isWithin(x, y))
						&& (this.hoverIndex == 3)) {
					GameState.inputEnabled = (!GameState.inputEnabled);
					this.host.menuScreen.save();
				} else if ((this.menuButtons[4].isWithin(x, y))
						&& (this.hoverIndex == 4)) {
					this.host.menuScreen.platform.shareGame();
				} else if ((this.menuButtons[5].isWithin(x, y))
						&& (this.hoverIndex == 5)) {
					JungleGame.musicEnabled = (!JungleGame.musicEnabled);
					if (JungleGame.musicEnabled)
						playMusic();
					else
						stopMusic();
					this.host.menuScreen.save();
				}
			}
			this.selectedProp = -1;
			this.hoverIndex = -1;
			this.menuPressed = false;
		}
	}

	/**
	 * Acts only on a real change. Entering state 2 restarts the result count and slide, waiting
	 * 100 frames after a win or 5 after a loss.
	 */
	public void setState(int newState) {
		if (this.state != newState) {
			this.state = newState;
			if (newState == 2) {
				this.elapsed = 0;
				// starred is read here before computeResult updates it at the end of the count. So
				// the wait length follows the value left by endRound or by the previous
				// result.
				if (this.starred)
					this.duration = 100;
				else {
					this.duration = 5;
				}
				this.scrollStep = 0;
			}
			// Any state other than 1 or 2 hides the banner ad.
			if ((newState != 1) && (newState != 2)) {
				JungleScreen.instance.platform.showBannerAd(false);
			} else if (!JungleGame.adsRemoved) {
			}
		}
	}

	/**
	 * Restores the star fly-in start values so the next result screen animates from off screen
	 * again.
	 */
	public void resetStars() {
		this.wasReset = false;
		for (int i = 0; i < this.starScales.length; i++)
			this.starScales[i] = 5.5F;
		this.starX[0] = -45.0F;
		this.starX[1] = GameState.designCenterX;
		this.starX[2] = GameState.designWidth + 45;
		this.starY[0] = -250.0F;
		this.starY[1] = -250.0F;
		this.starY[2] = -250.0F;
		this.starsShown = 0;
		this.starTick = 0;
		this.shakeX = 0;
		this.shakeY = 0;
	}

	/**
	 * Runs the same aim logic as onTouchRelease for each move of the finger. The shot itself is
	 * taken in onTouchCancel.
	 */
	@Override
	public void onTouchMoved(float x, float y, int pointer) {
		// Aims only while playing, not after a button press, and only during play or the result
		// count. Beyond swapRadius from the shooter the aim begins. aimMode 0 points at the
		// touch; aimMode 1 slides the anchor along the allowed axis within range.
		if ((this.playing)
				&& (!this.buttonPressed)
				&& ((this.state == 0) || ((this.state == 2) && (this.elapsed < this.duration)))) {
			if (Util.floatDistance(x, y, BallShooter.anchorX,
					BallShooter.anchorY) >= JungleGame.swapRadius) {
				this.shooter.clearHighlight();
			}
			if (this.shooter.aimMode == 0) {
				Vector3 target = new Vector3();
				target.set(x, y, 0.0F);
				this.shooter.aimAt(target);
			} else if (this.shooter.aimMode == 1) {
				if (BallShooter.horizontalDrag) {
					if (this.shooter.isInHorizontalRange(x)) {
						this.shooter.setAnchor(x, BallShooter.anchorY);
					}
				} else if (this.shooter.isInVerticalRange(y)) {
					this.shooter.setAnchor(BallShooter.anchorX, y);
				}
			}
			// The last touch is stored on the shooter for its own use.
			this.shooter.aimX = x;
			this.shooter.aimY = y;
		}
	}

	/**
	 * Hides the banner and resets the menu's load flags so it reloads, then saves and switches
	 * screens. The menu state is set after the switch.
	 */
	public void exitLevel() {
		JungleScreen.instance.platform.showBannerAd(false);
		interstitialShown = false;
		this.host.menuScreen.loadDone = false;
		this.host.menuScreen.loadProgress = 0.0F;
		this.host.menuScreen.save();
		this.host.switchScreen(this.host.menuScreen, -1, true, true, true);
		this.host.menuScreen.state = 2;
	}

	/**
	 * Applies the final aim at the release point with the same checks as onTouchMoved.
	 */
	@Override
	public void onTouchRelease(float x, float y, int pointer) {
		if ((this.playing)
				&& (!this.buttonPressed)
				&& ((this.state == 0) || ((this.state == 2) && (this.elapsed < this.duration)))) {
			if (Util.floatDistance(x, y, BallShooter.anchorX,
					BallShooter.anchorY) >= JungleGame.swapRadius) {
				this.shooter.clearHighlight();
			}
			if (this.shooter.aimMode == 0) {
				Vector3 target = new Vector3();
				target.set(x, y, 0.0F);
				this.shooter.aimAt(target);
			} else if (this.shooter.aimMode == 1) {
				if (BallShooter.horizontalDrag) {
					if (this.shooter.isInHorizontalRange(x)) {
						this.shooter.setAnchor(x, BallShooter.anchorY);
					}
				} else if (this.shooter.isInVerticalRange(y)) {
					this.shooter.setAnchor(BallShooter.anchorX, y);
				}
			}
			this.shooter.aimX = x;
			this.shooter.aimY = y;
		}
	}

	/**
	 * Saves, returns to the menu and clears remoteReady so a new match has to be agreed again.
	 */
	public void leaveMultiplayerLevel() {
		this.host.menuScreen.save();
		this.host.switchScreen(this.host.menuScreen, -1, true, true, true);
		this.host.menuScreen.remoteReady = false;
	}

	/**
	 * A touch that began on a button only clears buttonPressed. Otherwise, within swapRadius of
	 * the anchor the balls swap, and beyond it the shooter fires.
	 */
	@Override
	public void onTouchCancel(float x, float y, int pointer) {
		if (this.playing) {
			if (this.buttonPressed) {
				this.buttonPressed = false;
			} else if ((this.state == 0) || ((this.state == 2) && (this.elapsed < this.duration))) {
				if (Util.floatDistance(x, y, BallShooter.anchorX,
						BallShooter.anchorY) < JungleGame.swapRadius) {
					this.shooter.swapBalls();
				} else {
					this.shooter.clearHighlight();
					this.shooter.shoot();
					this.shooter.aimX = x;
					this.shooter.aimY = y;
				}
			}
		}
	}

	/**
	 * Only timed mode scores. Each star needs a score strictly above its threshold. topScoreBeaten is
	 * set when the score beats any stored top score.
	 */
	public void computeResult() {
		if (this.mode == 1) {
			if (JungleGame.getInstance().totalScore > LevelData.starThresholds[2][this.levelNumber]) {
				JungleGame.starsEarned = 3;
				if (JungleGame.timedStars[this.levelNumber] < 3)
					JungleGame.timedStars[this.levelNumber] = 3;
				this.starred = true;
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[1][this.levelNumber]) {
				JungleGame.starsEarned = 2;
				if (JungleGame.timedStars[this.levelNumber] < 2)
					JungleGame.timedStars[this.levelNumber] = 2;
				this.starred = true;
			} else if (JungleGame.getInstance().totalScore > LevelData.starThresholds[0][this.levelNumber]) {
				JungleGame.starsEarned = 1;
				if (JungleGame.timedStars[this.levelNumber] < 1)
					JungleGame.timedStars[this.levelNumber] = 1;
				this.starred = true;
			} else {
				JungleGame.starsEarned = 0;
				this.starred = false;
			}
			this.topScoreBeaten = false;
			if (this.starred) {
				// The check runs before the list is rewritten below, so it compares against the
				// previous top three.
				for (int i = 0; i < 3; i++) {
					int topScore = JungleGame.timedTopScores[this.levelNumber * 3 + i];
					if (JungleGame.getInstance().totalScore > topScore)
						this.topScoreBeaten = true;
				}
			}
			// Insert the current score into the level's top-three list, highest first.
			int[] scores = { JungleGame.getInstance().totalScore,
					JungleGame.timedTopScores[this.levelNumber * 3],
					JungleGame.timedTopScores[this.levelNumber * 3 + 1],
					JungleGame.timedTopScores[this.levelNumber * 3 + 2] };
			// Exchange sort, highest first, over the score and the three stored values. The lowest
			// is dropped. Example: 900 with 1200, 800 and 500 stores 1200, 900, 800.
			for (int i = 0; i < scores.length; i++)
				for (int k = i + 1; k < scores.length; k++) {
					int earlier = scores[i];
					int later = scores[k];
					if (earlier <= later) {
						scores[i] = later;
						scores[k] = earlier;
					}
				}
			for (int i = 0; i < 3; i++)
				JungleGame.timedTopScores[this.levelNumber * 3 + i] = scores[i];
		}
	}

	/**
	 * Normal mode fails at once and reports the zero-padded play order. Timed mode only zeroes the
	 * timer, and drawHud then ends the round on its next draw.
	 */
	public void endRound() {
		if (this.mode == 0) {
			this.starred = false;
			setState(2);
			JungleScreen.instance.platform
					.notifyEvents(new String[] { "fail_level", "level = "
							+ (this.levelOrder < 10 ? "0" : "") + this.levelOrder });
		} else {
			this.timeLeft = 0;
		}
	}

	// Loads one atlas per call so loading is spread over several frames.
	public void loadAssets() {
		if (!this.playing) {
			if (this.bombAtlas == null) {
				this.bombAtlas = new AnimationPlayer(GameConfig.resPath + "Bomb", true, true);
				this.bombAtlas.setFilter(Texture.TextureFilter.Linear,
						Texture.TextureFilter.Linear);
			} else if (this.uiAtlas == null) {
				// hudAtlas and uiAtlas are separate players on the same sheet, so running
				// animation 0 on hudAtlas leaves uiAtlas unchanged.
				this.hudAtlas = new AnimationPlayer(GameConfig.resPath + "UI_Game", true, true);
				this.hudAtlas.setAnimation(0, -1);
				this.uiAtlas = new AnimationPlayer(GameConfig.resPath + "UI_Game", true, true);
				this.uiAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			} else if (this.treasureAtlas == null) {
				this.treasureAtlas = new AnimationPlayer(GameConfig.resPath + "treasures",
						true, true);
				this.treasureAtlas.setFilter(Texture.TextureFilter.Linear,
						Texture.TextureFilter.Linear);
			} else if (this.buttonAtlas == null) {
				this.buttonAtlas = new AnimationPlayer(GameConfig.resPath + "UI_Game", true, true);
				// The button keyframes come from uiAtlas, which the earlier branch has already
				// loaded.
				this.menuButtons = this.uiAtlas.getFrame(1).copyKeyframes();
				this.timedResultButtons = this.uiAtlas.getFrame(20).copyKeyframes();
				this.winButtons = this.uiAtlas.getFrame(25).copyKeyframes();
				this.summaryButtons = this.uiAtlas.getFrame(32).copyKeyframes();
				this.retryButtons = this.uiAtlas.getFrame(69).copyKeyframes();
			} else if (this.arrowAtlas == null) {
				this.arrowAtlas = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
			} else if ((this.levelAtlas == null) && (loadLevel(true))) {
				playMusic();
				setState(0);
				this.playing = true;
			}
		}
	}

	/**
	 * Does nothing when music is off. In danger mode the scene track is stopped and the danger
	 * track plays.
	 */
	public void playMusic() {
		if (JungleGame.musicEnabled) {
			if (!this.dangerous) {
				MusicPlayer.playByName(this.bgmTracks[this.sceneIndex]);
			} else {
				MusicPlayer.stopByName(this.bgmTracks[this.sceneIndex]);
				MusicPlayer.playByName("bgm_danger");
			}
		}
	}

	/**
	 * Stops both tracks whatever the music setting, so music stops even after the player turns it
	 * off.
	 */
	public void stopMusic() {
		MusicPlayer.stopByName(this.bgmTracks[this.sceneIndex]);
		MusicPlayer.stopByName("bgm_danger");
	}
}
