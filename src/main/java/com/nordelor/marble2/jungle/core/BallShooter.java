/*
 * Runs a launcher that holds three queued balls at a shared anchor point, aims them at an aim
 * point, draws the launcher and fires the front ball. render draws each frame but also changes
 * state: it counts down the cooldown, steps the charge meters and, in aim modes 0 and 1, calls
 * aimAt. update advances the tween manager and any fired ball, keeps the queued colors to those
 * still on the engines, and grades the level once every engine is empty and done. shoot fires
 * balls[0], shifts the queue and builds a new last ball. The anchor, the drag flags and instance
 * are static, so all instances share them.
 */
package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.JungleScreen;
import com.nordelor.marble2.jungle.LevelData;
import com.nordelor.marble2.jungle.effect.BallRow;
import com.nordelor.marble2.jungle.effect.FadingText;
import com.nordelor.marble2.jungle.effect.FallingItem;
import com.nordelor.marble2.jungle.effect.TreasureEffect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class BallShooter {
	/**
	 * Lowered by deltaTime in update and set to boostDuration by resetBoost. While it is positive,
	 * the beam can grow to 1000 and is drawn at full alpha, and fired balls use draw offset mode
	 * 1.
	 */
	public float boostTimer;
	/**
	 * Longest allowed beam. Each render call adds 10 while boosted, up to 1000, and removes 10
	 * otherwise, down to 150.
	 */
	private float aimLength = 150.0f;
	public float boostDuration = 20.0f;
	/**
	 * Queue of three balls. Index 0 fires next and is drawn at Ball.spriteScale; index 1 is drawn
	 * at 0.55 and index 2 at 0.35.
	 */
	public Ball[] balls;
	public JungleScene level;
	/**
	 * Degrees, stored as the atan2 direction plus 90. setOrbitPosition and setAnglePosition
	 * subtract 90 again to point toward the aim point.
	 */
	private float aimAngle;
	private float[] tmpPosition = new float[3];
	public boolean enabled = true;
	/**
	 * Kept between 0 and 1. It rises by 0.02 per render while charging and falls by 0.0084
	 * otherwise.
	 */
	private float chargeLevel = 0.0f;
	public boolean charging;
	/**
	 * render lights chargeFrames / 10 orbit frames, at most 12. Example: 65 lights 6.
	 */
	public int chargeFrames;
	/**
	 * render lowers it once per frame, so it keeps falling below zero. shoot only checks that it
	 * is at most 0.
	 */
	public int cooldown = 0;
	private boolean active = true;
	/**
	 * shoot adds a ball only while this list is empty, so it holds at most one fired ball.
	 */
	private ArrayList<Ball> firedBalls = new ArrayList();
	private float[] tmpOutput = new float[3];
	/**
	 * Pixel offsets along the aim line that orbitOffsets ease toward. Negative values lie toward
	 * the aim point.
	 */
	private int[] orbitTargets = new int[] { -20, 10, 30 };
	private int[] orbitOffsets = new int[]{0,0,0};
	public static float anchorX;
	public static float anchorY;
	public static float lastAnchorX;
	public static float lastAnchorY;
	private float maxX = 0;
	private float minX = 0;
    public float aimX;
    public float aimY;
	/**
	 * The target treated as current; aimAt skips it when hit-testing.
	 */
	private Circle selectedTarget;
    private float maxY = 0;
    private float minY = 0;
	public static float startX = 0;
	public static float startY = 0;
	public static float targetX = 0;
	public static float targetY = 0;
	/**
	 * Circles of radius 40 added by addTarget.
	 */
	private ArrayList<Circle> targets = new ArrayList<Circle>();
	public AnimationPlayer sprite;
	/**
	 * True while a target tween or timeline is set up. It stops render from re-aiming and drawing
	 * the beam, and it blocks shoot.
	 */
	boolean targeting = false;
	private float[] tmpAim = new float[3];
	public boolean[] colorInUse;
	private TweenManager tweenManager;
	public float flashAlpha;
	/**
	 * Each shot uses one unit to put the newest queued ball into state 8.
	 */
	public int lightningQueue;
	float lastDelta = 0;
	public int flashColor;
	public boolean highlighted;
	public Keyframe[] orbitFrames;
	/**
	 * addTarget increments it after the reset to 0, so only the first call takes the phase-0
	 * branch. Example: calls one, two and three leave it at 1, 1 and 1; the second and third calls
	 * both overwrite targetX and targetY.
	 */
	int pointPhase = 0;
	public static BallShooter instance;
	public static boolean horizontalDrag = false;
	public static boolean verticalDrag = false;
	public static boolean multipleTargets = false;
	/**
	 * render calls aimAt on (aimX, aimY) every frame when this is 0, or when it is 1 and targeting
	 * is false.
	 */
	public int aimMode = 0;
	/**
	 * shoot calls isActive on this gate, so setReadyGate must run before the first shot.
	 */
	private RollEngine.StateHolder readyGate;

	/**
	 * In landscape, the anchor is shifted by half the difference between the design width and
	 * height. Example: width 800 and height 480 give anchorX = 160 + x and anchorY = -160 + y.
	 */
	public BallShooter(JungleScene level, int mode, float x, float y) {
		balls = new Ball[3];
		this.level = level;
		this.aimMode = mode;
		tweenManager = new TweenManager();
		// Registered for the whole class, so the Tween.to(this, 6, ...) calls below can drive this
		// instance.
		Tween.registerAccessor(BallShooter.class, new ShooterTweenAccessor());

		if (JungleGame.landscape) {
			BallShooter.anchorX = (GameState.designWidth - GameState.designHeight)
					/ 2 + x;
			BallShooter.anchorY = (GameState.designHeight - GameState.designWidth)
					/ 2 + y;
		} else {
			BallShooter.anchorX = x;
			BallShooter.anchorY = y;
		}
		aimX = BallShooter.anchorX;
		aimY = 0;
		sprite = new AnimationPlayer(GameConfig.resPath + "Blaster", true, true);
		// The keyframes of sprite frame 2 give the offsets, from the anchor, at which render draws
		// the orbit frames 3 to 14.
		orbitFrames = sprite.getFrame(2).getKeyframes();
		balls[0] = new Ball(Ball.nextColor(), 1, BallShooter.anchorX,
				BallShooter.anchorY, Ball.BALL_TYPE.LineBall);
		balls[1] = new Ball(Ball.nextColor(), 1, BallShooter.anchorX,
				BallShooter.anchorY, Ball.BALL_TYPE.LineBall);
		balls[2] = new Ball(Ball.nextColor(), 1, BallShooter.anchorX,
				BallShooter.anchorY, Ball.BALL_TYPE.LineBall);
		resetBallPositions();
		BallShooter.instance = this;
	}

	/**
	 * Writes the point at distance along (angle - 90) degrees from (x, y), with the angle itself
	 * in output[2]. Example: angle 90 and distance 10 give (x + 10, y); angle 180 gives (x, y +
	 * 10).
	 */
	private void setOrbitPosition(final float x, final float y, final float angle, final float distance,
			final float[] output) {
		output[0] = MathUtils.cosDeg((angle - 90) * 1.0f) * distance
				+ x;

		output[1] = MathUtils.sinDeg((angle - 90) * 1.0f) * distance
				+ y;

		output[2] = angle;
	}

	/**
	 * Same as setOrbitPosition, but it always uses the current aimAngle.
	 */
	private void setAnglePosition(final float baseX, final float baseY, final float distance,
			final float[] output) {
		output[0] = MathUtils.cosDeg((aimAngle - 90) * 1.0f) * distance
				+ baseX;

		output[1] = MathUtils.sinDeg((aimAngle - 90) * 1.0f)
				* distance
				+ baseY;

		output[2] = aimAngle;

	}

	/**
	 * Makes four independent rolls, for states 7, 6, 8 and 10 in that order. A roll succeeds when
	 * nextBoundedInt(1000) is above 1000 minus the chance for the current upgrade level, so a
	 * larger chance succeeds more often. When several rolls succeed, activate is called for each
	 * of them in that order.
	 */
	private void randomizeBallTypes(Ball b) {
		if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame
				.upgradeLevel(7)]) {
			b.activate(7);
		}
		if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame
				.upgradeLevel(6)]) {
			b.activate(6);
		}
		if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame
				.upgradeLevel(8)]) {
			b.activate(8);
		}
		if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame
				.upgradeLevel(10)]) {
			b.activate(10);
		}
	}

	/**
	 * Distance 0 puts all three balls exactly on the anchor, with aimAngle in the third slot.
	 * render then draws them at its own offsets.
	 */
	public void resetBallPositions() {
        setAnglePosition(BallShooter.anchorX, BallShooter.anchorY, 0.0f, this.tmpPosition);
        this.balls[0].setPos(this.tmpPosition);
        setAnglePosition(BallShooter.anchorX, BallShooter.anchorY, 0.0f, this.tmpPosition);
        this.balls[1].setPos(this.tmpPosition);
        setAnglePosition(BallShooter.anchorX, BallShooter.anchorY, 0.0f,
                this.tmpPosition);
        this.balls[2].setPos(this.tmpPosition);
	}

	/**
	 * Moves the shared anchor by distance along aimAngle and stores the step for getLastDelta.
	 */
	public void moveAlongAngle(float distance) {
		lastDelta = distance;
		setOrbitPosition(BallShooter.anchorX, BallShooter.anchorY, aimAngle, distance,
				tmpAim);
		BallShooter.anchorX = tmpAim[0];
		BallShooter.anchorY = tmpAim[1];
	}

	/**
	 * Records the first start point from the anchor and the target point from the given
	 * coordinates.
	 */
	public void addTarget(float x, float y) {
		if (pointPhase == 0) {
			startX = BallShooter.anchorX;
			startY = BallShooter.anchorY;
		} else if (pointPhase == 1) {
			targetX = x;
			targetY = y;
			pointPhase = 0;
		}
		targets.add(new Circle(x, y, 40));
		// From the second target on, both drag modes are turned off and multipleTargets is set.
		// Every call resets selectedTarget to the first target.
		if (targets.size() > 1) {
			horizontalDrag = false;
			verticalDrag = false;
			multipleTargets = true;
		}
		selectedTarget = targets.get(0);

		pointPhase++;
	}

	public void setCurrentColor(int colorIndex) {
		balls[0].setColorIndex(colorIndex);
	}

	/**
	 * The three branches differ only in the angle they lock and the axis along which the anchor
	 * follows the touch. The locked angle of 0 or 90 lasts only when a target hit returns early;
	 * otherwise the atan2 result at the end replaces it.
	 */
	public void aimAt(Vector3 v) {
		if (horizontalDrag) {
			aimAngle = 0;
			// The anchor follows the touch only inside the inclusive range [minX, maxX].
			if (isInHorizontalRange(v.x)){
				BallShooter.anchorX = v.x;
			}
			if (targets.size() > 1) {
				for (int i = 0; i < targets.size(); i++) {
					if (selectedTarget == targets.get(i)) {
						continue;
					}
					// The hit test includes the boundary. Example: a target at (100, 100) and a
					// touch at (124, 132) are exactly 40 apart, so the target is selected.
					float dx = targets.get(i).x - v.x;
					float dy = targets.get(i).y - v.y;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist <= targets.get(i).radius) {
						selectedTarget = targets.get(i);
						targeting = true;
						// Starts a one-third-second Quad.OUT tween on this toward the target
						// center, then returns without changing the angle.
						Tween.to(this, 6, 0.33333334f).ease(Quad.OUT)
								.target(targets.get(i).x, targets.get(i).y)
								.setCallback(new HorizontalHopFlagClearer(this)).start(tweenManager);
						return;
					}
				}
			}
			// Converts atan2 radians to degrees and adds 90. Example: an aim point straight to the
			// right of the anchor gives 0 + 90 = 90.
			this.aimAngle = MathUtils.atan2(v.y - BallShooter.anchorY, v.x
					- BallShooter.anchorX)
					* 180.0f / MathUtils.PI + 90;
			resetBallPositions();
		} else if (verticalDrag) {
			aimAngle = 90;
			if (isInVerticalRange(v.y)){
				BallShooter.anchorY = v.y;
			}
			if (targets.size() > 1) {
				for (int i = 0; i < targets.size(); i++) {
					if (selectedTarget == targets.get(i)) {
						continue;
					}
					float dx = targets.get(i).x - v.x;
					float dy = targets.get(i).y - v.y;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist <= targets.get(i).radius) {
						selectedTarget = targets.get(i);
						targeting = true;
						Tween.to(this, 6, 0.33333334f).ease(Quad.OUT)
								.target(targets.get(i).x, targets.get(i).y)
								.setCallback(new VerticalHopFlagClearer(this)).start(tweenManager);
						return;
					}
				}

			}
			this.aimAngle = MathUtils.atan2(v.y - BallShooter.anchorY, v.x
					- BallShooter.anchorX)
					* 180.0f / MathUtils.PI + 90;
			resetBallPositions();
		} else {
			if (targets.size() > 1) {
				for (int i = 0; i < targets.size(); i++) {
					if (selectedTarget == targets.get(i)) {
						continue;
					}
					float dx = targets.get(i).x - v.x;
					float dy = targets.get(i).y - v.y;
					float dist = (float) Math.sqrt(dx * dx + dy * dy);
					if (dist <= targets.get(i).radius) {
						selectedTarget = targets.get(i);
						targeting = true;
						Tween.to(this, 6, 0.33333334f).ease(Quad.OUT)
								.target(targets.get(i).x, targets.get(i).y)
								.setCallback(new TargetHopFlagClearer(this)).start(tweenManager);
						return;
					}
				}

			}
			this.aimAngle = MathUtils.atan2(v.y - BallShooter.anchorY, v.x
					- BallShooter.anchorX)
					* 180.0f / MathUtils.PI + 90;
			resetBallPositions();
		}
	}

	/**
	 * Draws in this order: launcher base, orbit lights and charge glow, beam, launcher, queued
	 * balls, fired ball and flash. It also moves the cooldown, charge and orbit offsets forward
	 * once per call.
	 */
	public void render(FontBatch g) {
		cooldown--;
		if (this.cooldown > 0) {
			// During a cooldown, all three queued balls get a new random color every frame.
			this.balls[0].setColorIndex(Util
					.nextBoundedInt(JungleGame.colourCount));
			this.balls[1].setColorIndex(Util
					.nextBoundedInt(JungleGame.colourCount));
			this.balls[2].setColorIndex(Util
					.nextBoundedInt(JungleGame.colourCount));
		}
		// draw charge
		sprite.getFrame(2).draw(g, anchorX, anchorY);
		// Starting from 0, charging takes about 50 frames to pass 1, which clamps the level and
		// ends charging. The decay then takes about 119 frames, and when it reaches zero all three
		// balls are set to state 0.
		if (charging) {
			if (chargeLevel < 1.0f) {
				chargeLevel += 0.02f;
				if (chargeLevel > 1.0f) {
					chargeLevel = 1.0f;
					charging = false;
				}
			}
		} else {
			if (this.chargeLevel > 0.0f) {
				this.chargeLevel -= 0.0084f;
				if (chargeLevel <= 0.0f) {
					this.balls[0].activate(0);
					this.balls[1].activate(0);
					this.balls[2].activate(0);
				}
			}
		}

		// While the glow is lit, chargeFrames gains 5 per frame if charging (only while below 120)
		// and loses 1 otherwise.
		if (chargeLevel > 0.0f) {
			if (this.charging) {
				if (chargeFrames < 120)
					this.chargeFrames += 5;
			} else {
				if (this.chargeFrames > 0) {
					this.chargeFrames--;
				}

			}
			for (int i = 0; (i < (chargeFrames / 10)) && i < 12; i++) {
				sprite.getFrame(i + 3).draw(g,
						anchorX + orbitFrames[i].getCenterX(),
						anchorY + orbitFrames[i].getCenterY());
			}
			// The glow is drawn once with alpha chargeLevel and again with blending on. The color
			// is reset afterwards so later draws are not tinted.
			g.setColor(1.0f, 1.0f, 1.0f, chargeLevel);
			sprite.getFrame(15).draw(g, anchorX, anchorY);
			g.setBlend(true);
			sprite.getFrame(15).draw(g, anchorX, anchorY);
			g.setBlend(false);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else {
			if (chargeFrames < 120) {
				for (int i = 0; (i < (chargeFrames / 10)) && i < 12; i++) {
					sprite.getFrame(i + 3).draw(g,
							anchorX + orbitFrames[i].getCenterX(),
							anchorY + orbitFrames[i].getCenterY());
				}
			} else {
				// With the glow out and chargeFrames at 120 or more, charging restarts from 0 and
				// all three balls are set to state 8.
				charging=true;
				chargeLevel =0.0f;
				this.balls[0].activate(8);
				this.balls[1].activate(8);
				this.balls[2].activate(8);
				for (int i = 0; (i < (chargeFrames / 10)) && i < 12; i++) {
					sprite.getFrame(i + 3).draw(g,
							anchorX + orbitFrames[i].getCenterX(),
							anchorY + orbitFrames[i].getCenterY());
				}
			}
		}

		if (aimMode == 0 || (aimMode == 1 && !targeting)) {
			Vector3 aim = new Vector3();
			aim.set(aimX, aimY, 0);
			aimAt(aim);
		}

		// Beam length in units of 256 px, used as the beam's y scale. Example: an aim point 128 px
		// away gives 0.5.
		float aimDist = Util.floatDistance(anchorX, anchorY, aimX,
				aimY) / 256.0f;
		if (boostTimer > 0 && aimLength < 1000) {
			aimLength += 10;
		} else if (boostTimer <= 0 && aimLength > 150) {
			aimLength -= 10;
		}
		// A too-distant aim point is pulled back onto aimAngle at aimLength. Example: at length 150
		// the stretch is capped near 0.586.
		if (aimDist > (aimLength / 256.0f)) {
			aimDist = aimLength / 256.0f;
			// 270 + aimAngle points the same way as aimAngle - 90. The int cast cuts each offset
			// toward zero.
			aimX = anchorX + (int) (Math.cos(MathUtils.degreesToRadians * (270 + aimAngle))
					* aimLength);
			aimY = anchorY + (int) (Math.sin(MathUtils.degreesToRadians * (270 + aimAngle))
					* aimLength);
		}
		g.setColor(Ball.colors[this.balls[0].getColorIndex()]);
		// Reads back the parts of ball 0's color so they can be reapplied with the boost-dependent
		// alpha.
		float red = g.colorRed;
		float green = g.colorGreen;
		float blue = g.colorBlue;
		float alpha = this.boostTimer > 0 ? 1.0f : 0.5f;
		if (!targeting) {
			g.setColor(red, green, blue, alpha);
			// The beam is drawn at the midpoint between the anchor and the aim point, rotated to
			// -aimAngle and stretched by aimDist.
			sprite.getFrame(0).drawRotated(g,
					(anchorX + aimX) / 2,
					(anchorY + aimY) / 2, -aimAngle, true, 1.0f, aimDist);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		}
		// The sprite animation replays until it is done. After that, its animation index follows
		// balls[1]'s color.
		if (!sprite.isDone()) {
			sprite.replay();
		} else {
			sprite.animIndex = balls[1].getColorIndex();
		}
		sprite.setRotation(-aimAngle);
		sprite.setScale(0.8f);
		sprite.drawAt(g, anchorX, anchorY);
		// aimAngle + 90 is opposite to the aim direction, so a negative offset places a ball
		// toward the aim point.
		float angle = aimAngle + 90;
		int modifiers[] = new int[] { 6, 4, 10 };
		// Moves each offset toward its target by its step and clamps at the target. Example: from
		// 0 toward -20 in steps of 6, it goes -6, -12, -18, then -24, which is clamped to -20.
		for (int i = 0; i < orbitTargets.length; i++) {
			if (orbitOffsets[i] > orbitTargets[i]) {
				orbitOffsets[i] -= modifiers[i];
				if (orbitOffsets[i] < orbitTargets[i]) {
					orbitOffsets[i] = orbitTargets[i];
				}
			} else if (orbitOffsets[i] < orbitTargets[i]) {
				orbitOffsets[i] += modifiers[i];
				if (orbitOffsets[i] > orbitTargets[i]) {
					orbitOffsets[i] = orbitTargets[i];
				}

			}
		}
		float t1X = MathUtils.cos(MathUtils.degreesToRadians * angle)
				* orbitOffsets[0];
		float t1Y = MathUtils.sin(MathUtils.degreesToRadians * angle)
				* orbitOffsets[0];
		float t2X = MathUtils.cos(MathUtils.degreesToRadians * angle)
				* orbitOffsets[1];
		float t2Y = MathUtils.sin(MathUtils.degreesToRadians * angle)
				* orbitOffsets[1];
		float t3X = MathUtils.cos(MathUtils.degreesToRadians * angle)
				* orbitOffsets[2];
		float t3Y = MathUtils.sin(angle * MathUtils.degreesToRadians)
				* orbitOffsets[2];
		balls[0].drawAt(g, t1X, t1Y, Ball.spriteScale);
		balls[1].drawAt(g, t2X, t2Y, 0.55f);
		balls[2].drawAt(g, t3X, t3Y, 0.35f);
		// The labeled break leaves both loops right after firedBalls is cleared, so the for-each
		// never calls next on the changed list.
		shotLoop:
		for (Ball b : firedBalls) {

			b.drawAt(g, 0, 0, Ball.spriteScale);
			if (level.sparkPoints != null && level.sparkPoints.length > 0) {
				if (JungleScene.treasures.size() > 0) {
					TreasureEffect treasure = JungleScene.treasures.get(0);
					for (int i = 0; i < level.sparkPoints.length; i++) {
						if (level.sparkPoints[i]
								.isWithin(b.posX, b.posY)) {
							// Only the spark point whose index equals the first particle's sparkIndex
							// triggers the pickup.
							if (treasure.sparkIndex == i) {
								// On a pickup, the first treasure is killed, released and the
								// treasure list cleared. A falling item is spawned from the ball
								// toward the anchor, the multiplier is reset and the fired ball is
								// dropped.
								SoundPlayer.playByName("staradd");
								JungleScene.treasures.get(0).kill();
								JungleScene.treasures.get(0).release();
								JungleScene.treasures.clear();
								JungleScene.addEffect(FallingItem.obtain(
										GameConfig.resPath + "treasures", 8,
										true, b.posX, b.posY, anchorX, anchorY));
								JungleGame.getInstance().resetMultiplier();
								this.firedBalls.clear();
								break shotLoop;
							}
						}
					}
				}

			}
		}
		// While highlighted, flashAlpha grows by 0.2 per frame and is used as both scale arguments
		// of the flash frame. When the highlight ends, it shrinks by 0.2 per frame until it
		// reaches zero or below.
		if (this.highlighted) {
			g.setColor(this.flashColor);
			// Reapplies flashColor's parts with a fixed alpha of 0.5.
			g.setColor(g.colorRed, g.colorGreen, g.colorBlue, 0.5f);
			if (flashAlpha < 1.0f) {
				flashAlpha += 0.2f;
			}
			sprite.getFrame(1).drawRotated(g, anchorX, anchorY, 0.0f,
					true,flashAlpha,flashAlpha);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		} else if (this.flashAlpha > 0.0f) {
			g.setColor(this.flashColor);
			g.setColor(g.colorRed, g.colorGreen, g.colorBlue, 0.5f);
			this.flashAlpha -= 0.2f;
			sprite.getFrame(1).drawRotated(g, anchorX, anchorY, 0.0f,
					true,flashAlpha,flashAlpha);
			g.setColor(1.0f, 1.0f, 1.0f, 1.0f);

		}
	}

	public void setReadyGate(RollEngine.StateHolder gate) {
		readyGate = gate;
	}

	/**
	 * The text listener is added only when chargeFrames equals 120 exactly. Example: 12 calls from
	 * 0 reach it; a value that jumps from 115 to 125 shows nothing.
	 */
	public void chargeUp() {

		chargeFrames += 10;
		chargeLevel = 0.0f;
		if (chargeFrames == 120) {
			JungleScene.addEffect(FadingText.obtain(" S U P E R ", 0x40FF00,
					anchorX, anchorY)
					.setListener(new SuperChargeAction(this)));
		}
	}

	/**
	 * Also records the point as the last anchor and puts the queued balls back on it.
	 */
	public void setAnchor(float x, float y) {
		anchorX = x;
		anchorY = y;
		lastAnchorX = x;
		lastAnchorY = y;
		this.resetBallPositions();
	}

	public void setCurrentType(int stateType) {
		balls[0].activate(stateType);
	}

	public boolean isInHorizontalRange(float x) {
		return x >= minX && x <= maxX;
	}

	/**
	 * A multi-target tour makes three rounds, each visiting targets 1 to n-1 and then target 0, at
	 * one third of a second per tween. Example: 3 targets give 9 tweens lasting 3 s. A drag sweep
	 * runs max, min, max, min at 0.5 s each, on the anchor's other coordinate as it was at call
	 * time. targets.get(0) needs at least one target.
	 */
	public void animateTargets() {
		if (multipleTargets) {
			targeting = true;
			Timeline seq = Timeline.createSequence();
			selectedTarget = targets.get(0);

			for (int i = 0; i < 3; i++) {
				for (int j = 1; j < targets.size(); j++) {
					seq.push(Tween.to(this, 6, 0.33333334f)
							.ease(Quad.OUT)
							.target(targets.get(j).x, targets.get(j).y));
				}
				seq.push(Tween.to(this, 6, 0.33333334f)
						.ease(Quad.OUT)
						.target(targets.get(0).x, targets.get(0).y));
			}
			// The callback is attached to the timeline after it has been started.
			seq.start(this.tweenManager).setCallback(new TargetTourFlagClearer(this));
		} else if (horizontalDrag) {
			targeting = true;
			Timeline seq = Timeline.createSequence();
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(this.maxX, this.anchorY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(this.minX, this.anchorY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(this.maxX, this.anchorY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(this.minX, this.anchorY));
			seq.start(this.tweenManager).setCallback(new HorizontalSweepFlagClearer(this));

		} else if (this.verticalDrag) {

			targeting = true;

			Timeline seq = Timeline.createSequence();
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(anchorX, maxY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(anchorX, minY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(anchorX, maxY));
			seq.push(Tween.to(this, 6, 0.5f).ease(Quad.OUT)
					.target(anchorX, minY));
			seq.start(this.tweenManager).setCallback(new VerticalSweepFlagClearer(this));

		}
	}

	public boolean isInVerticalRange(float y) {
		return y >= minY && y <= maxY;
	}

	/**
	 * Rotates only the colors to the left, not the Ball objects. Example: (A, B, C) becomes (B, C,
	 * A). The orbit offsets rotate the same way, so each color starts from where it is drawn now
	 * and then eases to its new slot.
	 */
	public void swapBalls() {
		int color1=this.balls[0].getColorIndex();
		int color2=this.balls[1].getColorIndex();
		int color3=this.balls[2].getColorIndex();
		balls[0].setColorIndex(color2);
		balls[1].setColorIndex(color3);
		balls[2].setColorIndex(color1);
		int tmp=this.orbitOffsets[0];
		orbitOffsets[0]=orbitOffsets[1];
		orbitOffsets[1]=orbitOffsets[2];
		orbitOffsets[2]=tmp;
		this.highlighted = false;
		sprite.animIndex = balls[1].getColorIndex();
		SoundPlayer.playByName("changeball");
	}

	/**
	 * Drag mode turns on only when maxX is above 100; the current anchor becomes the lower bound.
	 */
	public void startHorizontalDrag(float maxX) {
		if (maxX > 100) {
			BallShooter.horizontalDrag = true;
			this.aimAngle = 0;
			this.maxX = maxX;
			this.minX = BallShooter.anchorX;
		} else {
			horizontalDrag = false;
		}
	}

	public float getLastDelta() {
		return lastDelta;
	}

	/**
	 * Works like startHorizontalDrag on the y axis, with the angle locked at 90.
	 */
	public void startVerticalDrag(float maxY) {
		if (maxY > 100) {
			BallShooter.verticalDrag = true;
			this.aimAngle = 90;
			this.maxY = maxY;
			this.minY = BallShooter.anchorY;
		} else {
			verticalDrag = false;
		}

	}

	public float getAnchorX() {
		return anchorX;
	}

	/**
	 * Advances tweens, keeps the queued colors to those still in play, grades and ends the level
	 * once it is cleared, and moves the fired ball.
	 */
	public void update(float deltaTime) {
		// Rebuilt every update from the balls still on all engines, indexed by color. Every color
		// index must stay below JungleGame.maxColours.
		colorInUse = new boolean[JungleGame.maxColours];
		for (int i = 0; i < this.level.engines.length; i++) {
			LinkedList<Ball> engineBalls = this.level.engines[i].balls;
			for (int j = 0; j < engineBalls.size(); j++) {
				colorInUse[engineBalls.get(j).getColorIndex()] = true;
			}

		}
		// Target tweens and timelines move only here, using update's deltaTime.
		tweenManager.update(deltaTime);
		// The level is treated as empty when no engine holds any ball.
		boolean levelDone = true;
		for (int i = 0; i < colorInUse.length; i++) {
			if (colorInUse[i]) {
				levelDone = false;
				break;
			}
		}
		if (levelDone) {
			// an engine that is not ready fails the check: more balls are still to come
			boolean levelPassed = true;
			// Each engine must be finished and have its bonus done. A finished engine whose bonus
			// has not started starts it here. The loop stops at the first engine that fails, so
			// later engines start their bonus in later updates.
			for (int i = 0; i < this.level.engines.length; i++) {
				if (!this.level.engines[i].finished) {
					levelPassed = false;
					break;
				}
				if (this.level.engines[i].finished
						&& !this.level.engines[i].bonusStarted) {
					this.level.engines[i].startBonus();
				}
				if (!this.level.engines[i].bonusDone) {
					levelPassed = false;
					break;
				}
			}
			if (levelPassed) {
				// Grade thresholds come from engine 0's path length and the furthest frontValue
				// over all engines. Example: length 300 gives grade 3 below 150, grade 2 below 200,
				// else 1.
				int pathLength = this.level.engines[0].path.getPointCount();
				int[] grades;
				// Mode 0 uses the star and score arrays; any other mode uses the timed ones.
				if (level.mode == 0) {
					grades = JungleGame.starRecords;
				} else {
					grades = JungleGame.timedStars;
				}
				int furthest = 0;
				int[] scores;
				if (level.mode == 0) {
					scores = JungleGame.lastScores;
				} else {
					scores = JungleGame.lastTimedScores;
				}
				for (int i = 0; i < this.level.engines.length; i++) {
					if (furthest < this.level.engines[i].frontValue) {
						furthest = this.level.engines[i].frontValue;
					}
				}
				// Three stars always overwrite the stored grade; two and one only raise it.
				if (furthest < pathLength / 2) {
					JungleGame.starsEarned = 3;
					grades[level.levelNumber] = 3;
				} else if (furthest < pathLength * 2 / 3) {
					JungleGame.starsEarned = 2;
					if (grades[level.levelNumber] < 2)
						grades[level.levelNumber] = 2;
				} else {
					JungleGame.starsEarned = 1;
					if (grades[level.levelNumber] < 1)
						grades[level.levelNumber] = 1;
				}
				// Example: maxCombo 5, maxChain 4, gapCount 3 gives 10 + 4 + 9 = 23, which is
				// over 20 and adds one grade. The stored value is capped at 3.
				int starScore = JungleGame.getInstance().maxCombo * 2
						+ JungleGame.getInstance().maxChain
						* 1
						+ JungleGame.getInstance().gapCount
						* 3;
				// The extra star counts only while the stored grade is below 3, and both
				// starsEarned and the grade rise by one.
				if (starScore > 20) {
					if (grades[level.levelNumber] < 3) {
						JungleGame.starsEarned++;
						grades[level.levelNumber]++;

					}
				}
				// The stored score is overwritten with the current total, even if it is lower.
				scores[level.levelNumber] = JungleGame.getInstance()
						.totalScore;
				level.starred = true;

				// Walks levels in LevelData.levelOrderMap order, turning -1 entries into 0. It stops once
				// three entries are 0 or have just become 0.
				int opened = 0;
				for (int i = 0; i < grades.length && opened < 3; i++) {
					if (grades[LevelData.levelOrderMap[i]] == 0) {
						opened += 1;
					} else {
						if (grades[LevelData.levelOrderMap[i]] == -1) {
							grades[LevelData.levelOrderMap[i]] = 0;
							opened += 1;
						}
					}
				}

				// pass level
				JungleScreen.instance
				.platform
				.notifyEvents(
						new String[] {
								"pass_level",
								"level = "
										+ (level.levelOrder < 10 ? "0"
												: "")
												+ level.levelOrder });
				level.setState(2);
			}

			// Forcing color 0 on gives the color-stepping loops below an entry to stop at. With
			// every entry false, they would never end.
			this.colorInUse[0] = true;
		}
		if (colorInUse != null) {
			// Steps each ball's color modulo JungleGame.colourCount until it hits one still in use.
			// Example: colourCount 5, color 3 unused and 4 in use gives 4.
			while (!colorInUse[balls[0].getColorIndex()]) {
				this.balls[0]
						.setColorIndex((balls[0].getColorIndex() + 1) % JungleGame.colourCount);
			}
			while (!colorInUse[balls[1].getColorIndex()]) {
				this.balls[1]
						.setColorIndex((balls[1].getColorIndex() + 1) % JungleGame.colourCount);
			}
			while (!colorInUse[balls[2].getColorIndex()]) {
				this.balls[2]
						.setColorIndex((balls[2].getColorIndex() + 1) % JungleGame.colourCount);
			}
		}

		// Keeps falling below zero; only its sign is checked.
		boostTimer -= deltaTime;
		this.balls[0].tickLife(deltaTime);
		this.balls[1].tickLife(deltaTime);
		this.balls[2].tickLife(deltaTime);
		Iterator<Ball> iter = firedBalls.iterator();
		while (iter.hasNext()) {
			Ball ball = iter.next();
			// A ball out of bounds resets the multiplier and clears the list. The break keeps the
			// iterator from being used after the clear.
			if (ball.isOutOfBounds()) {
				JungleGame.getInstance().resetMultiplier();
				this.firedBalls.clear();
				break;
			} else {
				ball.advanceFrame();
				// Places the ball from its saved launch point along its own angle, at the draw
				// offset for the current boost mode.
				setOrbitPosition(ball.getSavedX(),
						ball.getSavedY(), ball.getAngle(),
						ball.getDrawOffset(
								this.boostTimer > 0 ? 1 : 0),
								tmpOutput);
				ball.setPosAndAngle(tmpOutput);
			}
		}
	}

	public float getAnchorY() {
		return anchorY;
	}

	/**
	 * Also clears the gaps held by RollPath.
	 */
	public void cancelDrag() {
		horizontalDrag = false;
		verticalDrag = false;
		multipleTargets=false;
		RollPath.clearGaps();
	}

	/**
	 * Drops any fired ball and blocks shoot until enable is called.
	 */
	public void disable() {
		this.firedBalls.clear();
		this.active = false;
	}

	public Ball getFiredBall() {
		return this.firedBalls.isEmpty() ? null : this.firedBalls.get(0);
	}

	public void clearHighlight() {
		this.highlighted = false;
	}

	public void enable() {
		this.active = true;
	}

	public void resetBoost() {
		this.boostTimer = boostDuration;
	}

	public void startCooldown() {
		// Counted in render calls, not in seconds.
		this.cooldown = 150;
	}

	/**
	 * Restarts the charge from zero, drops pending lightning and sets all three balls to state 8.
	 */
	public void resetCharge() {
		this.charging = true;
		this.chargeLevel = 0.0f;
		this.lightningQueue = 0;
		balls[0].activate(8);
		balls[1].activate(8);
		balls[2].activate(8);
	}

	/**
	 * Fires only when no target animation is running, the cooldown is over, the gate is active, no
	 * ball is in flight and the launcher is active.
	 */
	public void shoot() {
		if (!targeting && this.cooldown <= 0
				&& readyGate.isActive() && this.firedBalls.isEmpty()
				&& this.active) {
			sprite.setAnimation(balls[1].getColorIndex(), 1);
			// Launches the ball returned by resetValue from its saved position, at the current
			// boost offset.
			Ball ball = balls[0].resetValue();
			ball.savePosition();
			setOrbitPosition(ball.getSavedX(),
					ball.getSavedY(), ball.getAngle(),
					ball.getDrawOffset(
							this.boostTimer > 0 ? 1 : 0),
							tmpOutput);
			ball.setPosAndAngle(tmpOutput);
			firedBalls.add(ball);
			// Chooses sound and effect by state: 6 plays only a sound; 8 adds a row effect along
			// aimAngle; 10 marks the effect and gives the next ball the fired color; any other
			// state marks the ball as selected and returns balls[0] to state 0.
			if (ball.state == 6) {
				SoundPlayer.playByName("clearsame");
			} else if (ball.state == 8) {
				SoundPlayer.playByName("lightning");
				JungleScene.addEffect(BallRow.obtain(aimAngle, anchorX,
						anchorY, true));
			} else {
				if (ball.state == 10) {
					SoundPlayer.playByName("colorcloud");
					ball.useEffect = true;
					this.balls[1].setColorIndex(ball.getColorIndex());
				} else {
					SoundPlayer.playByName("shoot");
					ball.selected = true;
					balls[0].activate(0);
				}
			}
			// The ball about to move to the front gets its random upgrade rolls.
			randomizeBallTypes(balls[1]);
			// Rebuilds the color set as update does. Color 0 is forced on when none remain, so
			// randomEnabledIndex gets at least one enabled entry.
			colorInUse = new boolean[JungleGame.maxColours];
			for (int i = 0; i < this.level.engines.length; i++) {
				LinkedList<Ball> engineBalls = this.level.engines[i].balls;
				for (int j = 0; j < engineBalls.size(); j++) {
					colorInUse[engineBalls.get(j).getColorIndex()] = true;
				}

			}
			boolean levelDone = true;
			for (int i = 0; i < colorInUse.length; i++) {
				if (colorInUse[i]) {
					levelDone = false;
					break;
				}
			}
			if (levelDone) {
				this.colorInUse[0] = true;
			}

			// Shifts the queue forward; the new last ball takes a color still in play.
			balls[0] = balls[1];
			balls[1] = balls[2];
			balls[2] = new Ball(Ball
					.randomEnabledIndex(colorInUse), 1, anchorX,
					anchorY, Ball.BALL_TYPE.LineBall);
			// While a charge is running, every queued ball is set to state 8.
			if (chargeLevel > 0 && chargeFrames > 0) {
				for (int i = 0; i < balls.length; i++) {
					balls[i].activate(8);
				}
			}
			// Uses one pending lightning per shot, on the newest ball only.
			if (lightningQueue > 0) {
				lightningQueue--;
				balls[2].activate(8);
			}
			resetBallPositions();
		}
	}
}
