/*
 * Drives one chain of balls along a RollPath: each update spawns balls at the entry, moves the
 * chain according to the shared EngineState, lands the shooter's fired ball in the chain, and
 * removes runs of three or more matching balls. The balls list is kept in ascending path value,
 * with index 0 the rear ball and the last ball furthest along; shiftChain and findBehind restore
 * one ball spacing between neighbours after any move. Gaps left by removals become PendingLink
 * entries, which move the part ahead of the gap until isReady sees contact and then re-run
 * tryMatch for combos. The state holder and the power-up timers are static, so every engine in
 * JungleScene.instance.engines shares one state. Bomb and colour effects pass between engines
 * through the public blastBall and colorMark fields, which each engine consumes in its own update.
 */
package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.math.Vector3;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.effect.pst.node.ParticleSystem;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.effect.BallAnimation;
import com.nordelor.marble2.jungle.effect.FadingLabel;
import com.nordelor.marble2.jungle.effect.FallingItem;
import com.nordelor.marble2.jungle.effect.FloatingText;
import com.nordelor.marble2.jungle.effect.PooledSprite;
import com.nordelor.marble2.jungle.effect.RisingText;
import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.particles.ParticleEmitter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class RollEngine {
	/**
	 * Path position of the intro effect during TitleState, stepping by +30, and of the bonus sweep
	 * after startBonus, stepping by -60.
	 */
	private int pathPos;
	/**
	 * Path length captured by startBonus; the bonus sweep measures how far it has walked back from
	 * here.
	 */
	private int pathEnd;
	public boolean bonusDone;
	public boolean bonusStarted;
	/**
	 * Update counter for mode 1; every multiplierFrames updates, one random plain ball is made
	 * invulnerable.
	 */
	private int bonusTick;
	public RollPath path;
	private BallShooter shooter;
	private ScoreReward scoreReward;
	private BallSpawner spawner;
	private TweenManager tweens;
	/**
	 * Copied from the constructor argument, so later changes to the caller's budget don't reach
	 * this engine.
	 */
	public RollEngine.SpawnBudget budget;
	/**
	 * Where a bomb went off; written together with blastBall by resolveLanding or by another
	 * engine.
	 */
	public float blastX = 0.0F;
	public float blastY = 0.0F;
	/**
	 * Integer path values of the last (furthest) and first ball, refreshed at the start of each
	 * update; the Slow and Pause states compare frontValue with JungleGame.maxDistance.
	 */
	public int frontValue;
	public int rearValue;
	/**
	 * Accumulates only in BackState; driftBalls moves the chain once it reaches 0.025 s.
	 */
	private float driftTimer = 0.0F;
	/**
	 * When set, the next resolveBlast removes every ball near it and clears it again.
	 */
	public Ball blastBall = null;
	/**
	 * Copy of a colour ball that found a target; resolveColorMark removes every ball of its colour
	 * on the next update and then clears it.
	 */
	public Ball colorMark = null;
	/**
	 * Set by spawnAhead once the budget is complete; nothing in this class clears it.
	 */
	public boolean finished;
	/**
	 * Ordered by ascending path value: index 0 is the rear ball nearest the entry, and the last
	 * ball is furthest along.
	 */
	public LinkedList<Ball> balls = new LinkedList();
	/**
	 * Scratch list for resolveBlast, cleared on each use.
	 */
	private LinkedList<Ball> toRemove = new LinkedList();
	/**
	 * Balls bouncing after a link closed; while any exist, or while any link is pending,
	 * tickSpawner is skipped.
	 */
	private LinkedList<Ball> movingBalls = new LinkedList();
	/**
	 * Set when a bomb goes off; it makes the next resolve step run mergeAdjacent and, while set,
	 * stops tryMatch from adding its own link.
	 */
	private boolean chainDirty = false;
	/**
	 * Segment endpoints recorded by checkCollision in pairs; render draws them only when
	 * JungleGame.musicOn is set.
	 */
	private Vector<Vector3> lines;
	/**
	 * Gap combo state: gapActive stays on while each following match is exactly one level deeper
	 * than gapDepth.
	 */
	private boolean gapActive = false;
	/**
	 * Gaps waiting to close; addLink adds to it for tryMatch and mergeAdjacent, and update drops
	 * entries once they go inactive.
	 */
	private LinkedList<RollEngine.PendingLink> links = new LinkedList();
	private float spawnTimer = 0.0F;
	/**
	 * Two slots filled by collectChain: slot 0 holds the first non-matching ball ahead of the run,
	 * slot 1 the first one behind it.
	 */
	private ArrayList<Ball> ends;
	/**
	 * Power-up timers are static, so one running power-up is shared by every engine; each activate
	 * method resets its timer, and updateState counts it up to the state's limit.
	 */
	private static float fastTimer = 0.0F;

	/**
	 * Fast runs for 3 seconds and moves the chain at the boosted speed.
	 */
	public static void activateFast() {
		SoundPlayer.playByName("propfast");
		fastTimer = 0.0F;
		stateHolder.state = RollEngine.EngineState.FastState;
	}

	private static float pauseTimer = 0.0F;

	/**
	 * Pause lasts up to 10 seconds, and the chain doesn't move during it.
	 */
	public static void activatePause() {
		SoundPlayer.playByName("proppause");
		pauseTimer = 0.0F;
		stateHolder.state = RollEngine.EngineState.PauseState;
		JungleScene.addEffect(RisingText.obtain(" P A U S E ", 16372746, BallShooter.anchorX, BallShooter.anchorY));
	}

	private static float slowTimer = 0.0F;

	/**
	 * Slow lasts up to 10 seconds and uses the ball's slow speed.
	 */
	public static void activateSlow() {
		SoundPlayer.playByName("propslow");
		slowTimer = 0.0F;
		stateHolder.state = RollEngine.EngineState.SlowState;
		JungleScene.addEffect(RisingText.obtain(" S L O W ", 16372746, BallShooter.anchorX, BallShooter.anchorY));
	}

	/**
	 * Only plays the sound and starts the shooter's cooldown; the engine state is left unchanged.
	 */
	public static void activateSlowBoost() {
		SoundPlayer.playByName("propslow");
		BallShooter.instance.startCooldown();
	}

	private static float backTimer = 0.0F;

	/**
	 * Back lasts up to 7 seconds, during which driftBalls shifts balls by Ball.decelRate.
	 */
	public static void activateBack() {
		SoundPlayer.playByName("propback");
		backTimer = 0.0F;
		stateHolder.state = RollEngine.EngineState.BackState;
		JungleScene.addEffect(RisingText.obtain(" B A C K ", 16372746, BallShooter.anchorX, BallShooter.anchorY));
	}

	/**
	 * Aim changes no engine state; it only resets the shooter's boost.
	 */
	public static void activateAim() {
		SoundPlayer.playByName("propaim");
		BallShooter.instance.resetBoost();
		JungleScene.addEffect(RisingText.obtain("  A I M   ", 16372746, BallShooter.anchorX, BallShooter.anchorY));
	}

	/**
	 * Path value of the last ball, refreshed each update; the bonus sweep stops once it walks
	 * below this value.
	 */
	public float endPosition;
	/**
	 * Shared by every engine and replaced by each constructor, so all engines read the holder
	 * passed to the most recently built engine.
	 */
	public static RollEngine.StateHolder stateHolder;
	public ParticleEmitter introEffect;
	private int gapDepth;
	/**
	 * Rear ball recorded by the last insertBall; if a match removes it, tryMatch starts a pause
	 * timed from how far the new rear ball is from its value.
	 */
	private Ball firstBall;
	/**
	 * Every ball taken off the track by a match, blast, lightning or colour removal is appended
	 * here.
	 */
	LinkedList<Ball> removedBalls = new LinkedList();
	/**
	 * Reused as the result of collectChain, so the list returned by one call is overwritten by the
	 * next call.
	 */
	private LinkedList<Ball> sameBalls = new LinkedList();
	/**
	 * Scratch list for the lightning, colour and recolour branches of resolveLanding and for
	 * resolveColorMark.
	 */
	private LinkedList<Ball> bombs = new LinkedList();

	public RollEngine(RollPath path, BallShooter shooter, ScoreReward scoreReward, BallSpawner spawner, StateHolder stateHolder,
			RollEngine.SpawnBudget budget) {
		this.lines = new Vector();
		this.ends = new ArrayList(2);
		this.path = path;
		this.shooter = shooter;
		this.scoreReward = scoreReward;
		this.spawner = spawner;
		RollEngine.stateHolder = stateHolder;
		this.shooter.setReadyGate(stateHolder);
		Iterator it = this.balls.iterator();

		while (it.hasNext()) {
			Ball b = (Ball) it.next();
			b.setRollEngine(this);
			this.placeOnPath(b);
		}

		this.tweens = new TweenManager();
		// Lets the tween engine animate Ball instances; the accessor is registered again on each
		// construction.
		Tween.registerAccessor(Ball.class, new BallTweenAccessor());
		this.budget = new RollEngine.SpawnBudget(budget);
		// The initial balls start at negative path values, and render draws a ball only once its
		// value is positive.
		this.spawnInitial();
	}

	/**
	 * Puts a landed ball into the chain at index and animates it from where it hit to its path
	 * slot. With prevSide true, the neighbour is the ball at index - 1 and the new ball follows
	 * it; otherwise the neighbour is the ball now at index, which moves to index + 1. The tween
	 * callback receives that neighbour and the side.
	 */
	private Ball insertBall(int index, Ball ball, float startValue, boolean prevSide) {
		ball.setRollEngine(this);
		Ball neighbor;
		Ball following;
		if (prevSide) {
			neighbor = this.balls.get(index - 1);
			following = null;
			if (this.balls.size() > index) {
				following = this.balls.get(index);
			}
		} else {
			neighbor = this.balls.get(index);
			following = null;
			if (this.balls.size() > index + 1) {
				following = this.balls.get(index + 1);
			}
		}

		// In BackState the value is offset by four times Ball.decelRate; every other state uses
		// startValue unchanged.
		if (stateHolder.state == RollEngine.EngineState.BackState) {
			ball.setValue(startValue + 4.0F * Ball.decelRate);
		} else if (stateHolder.state == RollEngine.EngineState.PauseState) {
			ball.setValue(startValue);
		} else {
			ball.setValue(startValue);
		}

		this.balls.add(index, ball);
		// Shooting is turned off here; enableShooter is the public way to turn it back on.
		this.shooter.disable();
		float fromX = ball.posX;
		float fromY = ball.posY;
		float fromHeading = ball.getAngle();
		// placeOnPath runs before freeze so the path position can be read as the tween target; the
		// ball is then moved back to its launch point and animated to that target over 0.1 s.
		this.placeOnPath(ball);
		float toX = ball.posX;
		float toY = ball.posY;
		float toHeading = ball.getAngle();
		// A frozen ball is skipped by driftBalls, and shiftChain and findBehind stop at it when
		// asked to.
		ball.freeze();
		// Remembers the rear ball for the gap pause in tryMatch.
		this.firstBall = this.balls.get(0);
		Tween.to(ball, 4, 0.1F).target(toX, toY, toHeading - 90.0F).ease(aurelienribon.tweenengine.equations.Cubic.OUT)
				.setCallback(new BallTweenCallback(neighbor, prevSide)).setUserData(this).start(this.tweens);
		SoundPlayer.playByName("collision2");
		ball.setX(fromX);
		ball.setY(fromY);
		// For a negative target heading, the start angle is turned by 180 degrees before the
		// tween.
		if (toHeading < 0.0F) {
			ball.setAngle(fromHeading - 180.0F);
		} else {
			ball.setAngle(fromHeading);
		}

		return ball;
	}

	/**
	 * Counts spawned balls against a target; initial is how many balls are laid down at
	 * construction.
	 */
	public static class SpawnBudget {
		public int target = 30;
		public int initial = 20;
		public int count = 0;

		public SpawnBudget() {
		}

		public SpawnBudget(RollEngine.SpawnBudget prototype) {
			this.target = prototype.target;
			this.initial = prototype.initial;
			this.count = prototype.count;
		}

		public void setTarget(int size) {
			this.target = size;
		}

		/**
		 * Only mode 0 has a finite level; in other modes the budget never completes.
		 */
		public boolean isComplete() {
			return JungleScene.instance.mode == 0 && this.count >= this.target;
		}

		/**
		 * Also resets count, so a new level's tally starts from zero.
		 */
		public void setInitial(int size) {
			this.initial = size;
			this.count = 0;
		}

		public void setColourCount(int count) {
			JungleGame.colourCount = count;
		}
	}

	public static enum EngineState {
		TitleState, InitState, NormalState, SlowState, PauseState, BackState, OverState, FastState;
	}

	/**
	 * Wrapper so that all engines can share and switch one EngineState.
	 */
	public static class StateHolder {
		public RollEngine.EngineState state;

		public StateHolder() {
			this.state = RollEngine.EngineState.TitleState;
		}

		/**
		 * False during the intro, the initial roll-in and game over.
		 */
		public boolean isActive() {
			return this.state != RollEngine.EngineState.TitleState && this.state != RollEngine.EngineState.OverState
					&& this.state != RollEngine.EngineState.InitState;
		}
	}

	/**
	 * Same as the four-argument form, stopping at the first frozen ball.
	 */
	private Ball shiftChain(Ball reference, float offset, LinkedList<Ball> chain) {
		return this.shiftChain(reference, offset, chain, true);
	}

	// Shifts the reference ball by the offset and pushes the following balls so they keep slot spacing;
	// returns the ball where pushing stops, or null.
	private Ball shiftChain(Ball reference, float offset, LinkedList<Ball> chain, boolean stopAtFrozen) {
		if (reference == null) {
			return null;
		} else {
			// A reference that isn't in the chain moves nothing.
			int i = chain.indexOf(reference);
			int spacing = RollPath.getBallSpacing();
			float diff;
			if (i < 0) {
				return null;
			} else {
				ListIterator<Ball> lit = chain.listIterator(i);

				// Only the first ball visited is moved by the caller's offset; later balls are
				// moved just enough to restore spacing with the ball moved before them.
				boolean isFirst = true;
				while (lit.hasNext()) {
					Ball current = lit.next();
					// The reference itself is checked too, so a frozen reference means no ball
					// moves.
					if (stopAtFrozen && current.isFrozen()) {
						return null;
					}

					if (isFirst) {
						current.shiftValue(offset);
						this.placeOnPath(current);
						isFirst = false;
						reference = current;
					} else {
						// diff is measured to the last ball moved; a ball in the forward slack
						// band (gap over spacing, up to spacing + Ball.scale) is neither moved nor
						// made the reference.
						diff = Math.abs(current.getValue() - reference.getValue());
						// Exact spacing means this ball and everything after it already fit, so
						// pushing stops here.
						if (diff == (float) spacing) {
							return current;
						}

						// Overlap: the ball is pushed by the missing distance, e.g. spacing 32 and
						// diff 28 shift it by 4, and it becomes the new reference.
						if (diff < (float) spacing) {
							offset = (float) spacing - diff;
							current.shiftValue(offset);
							this.placeOnPath(current);
							reference = current;
						} else if (offset < 0.0F && diff > (float) spacing
								|| offset > 0.0F && diff > (float) spacing + Ball.scale) {
							// Reached when the gap is wider than spacing while moving backward, or
							// wider than spacing + Ball.scale while moving forward. If closing it
							// needs more than the current offset, the chain splits here: offset -2
							// and a gap of 40 at spacing 32 needs 8, so this ball is returned
							// untouched.
							if (Math.abs((float) spacing - diff) > Math.abs(offset)) {
								return current;
							}

							// Otherwise the gap is closed exactly by moving this ball by spacing -
							// diff.
							offset = (float) spacing - diff;
							current.shiftValue(offset);
							this.placeOnPath(current);
							reference = current;
						}
					}
				}

				// Reached when every later ball was adjusted or passed over without a stopping
				// point.
				return null;
			}
		}
	}

	/**
	 * Gathers the run around ball. It scans forward from ball, then backward, adding each ball
	 * that isSameLevel with the ball before it in the scan and whose colour matches, or where
	 * either of the two has state 7. A state-7 ball adopts the colour of each same-level ball it
	 * meets. The first non-matching ball on each side goes into chainEnds.
	 */
	private LinkedList<Ball> collectChain(Ball ball, ArrayList<Ball> chainEnds) {
		this.sameBalls.clear();
		this.sameBalls.add(ball);
		Ball previous = null;
		boolean foundIndex = false;

		Ball current;
		Iterator it;
		for (it = this.balls.iterator(); it.hasNext(); previous = current) {
			current = (Ball) it.next();
			if (current.equals(ball)) {
				foundIndex = true;
			} else if (foundIndex) {
				if (ball.state == 7 && ball.isSameLevel(current)) {
					ball.setColorIndex(current.getColorIndex());
				}

				if ((current.getColorIndex() == ball.getColorIndex() || current.state == 7
						|| previous.state == 7) && current.isSameLevel(previous)) {
					this.sameBalls.add(current);
				} else {
					chainEnds.set(0, current);
					break;
				}
			}
		}

		foundIndex = false;

		// Backward scan: previous is the ball one index higher, which is ball itself at the first
		// comparison.
		for (int i = this.balls.size() - 1; i >= 0; --i) {
			current = this.balls.get(i);
			if (current == ball) {
				foundIndex = true;
			} else if (foundIndex) {
				if (ball.state == 7 && ball.isSameLevel(current)) {
					ball.setColorIndex(current.getColorIndex());
				}

				if ((current.getColorIndex() == ball.getColorIndex() || current.state == 7
						|| previous.state == 7) && current.isSameLevel(previous)) {
					this.sameBalls.add(current);
				} else {
					chainEnds.set(1, current);
					break;
				}
			}

			previous = current;
		}

		// Only a run that will be removed can set off the bombs in it.
		if (this.sameBalls.size() >= 3) {
			// Indexed loop over a list that grows inside it, so a state-5 ball pulled in by one
			// blast also goes off.
			for (int n = 0; n < this.sameBalls.size(); ++n) {
				current = this.sameBalls.get(n);
				if (current.state == 5) {
					JungleScene.addEffect(PooledSprite.obtain(GameConfig.resPath + "Bomb", 1, true, current.posX, current.posY));
					this.chainDirty = true;
					SoundPlayer.playByName("bomb");

					for (int i = 0; i < JungleScene.instance.engines.length; ++i) {
						// Other engines clear around the blast point on their next
						// resolveBlast; this engine already holds the blasted balls.
						if (!JungleScene.instance.engines[i].equals(this)) {
							JungleScene.instance.engines[i].blastBall = current;
							JungleScene.instance.engines[i].blastX = current.posX;
							JungleScene.instance.engines[i].blastY = current.posY;
						}
					}

					Iterator inRange = this.balls.iterator();

					while (inRange.hasNext()) {
						Ball b = (Ball) inRange.next();
						// Nearby balls join the removal whatever their colour; the duplicate check
						// keeps each ball in the list once.
						if (current.isNearby(b)) {
							boolean isDuplicate = false;

							for (int k = 0; k < this.sameBalls.size(); ++k) {
								if (this.sameBalls.get(k).equals(b)) {
									isDuplicate = true;
									break;
								}
							}

							if (!isDuplicate) {
								this.sameBalls.add(b);
							}
						}
					}
				}
			}
		}

		return this.sameBalls;
	}

	/**
	 * Fires the power-up of every ball in the list: state 1 Back, 2 Slow, 3 Pause, 4 Aim, 9 Fast.
	 * When several appear, the last state-changing one wins, because each overwrites the shared
	 * state.
	 */
	private void applyPowerups(LinkedList<Ball> chain) {
		Iterator it = chain.iterator();

		while (it.hasNext()) {
			Ball ball = (Ball) it.next();
			if (ball.getState() == 1) {
				RollEngine.activateBack();
			} else if (ball.getState() == 2) {
				RollEngine.activateSlow();
			} else if (ball.getState() == 3) {
				RollEngine.activatePause();
			} else if (ball.getState() == 4) {
				RollEngine.activateAim();
			} else if (ball.getState() == 9) {
				RollEngine.activateFast();
			}
		}

	}

	/**
	 * Moves the whole chain in lock-step by Ball.maxSpeed when the rear ball's step timer fires,
	 * without checking spacing; used for the roll-in and the game-over run-out. Returns whether
	 * the step fired.
	 */
	private boolean advanceAll(float delta, LinkedList<Ball> chain) {
		Ball b = chain.get(0);
		b.copyParams(this.path.selectSpeed(0.0F));
		b.setStepInterval(0.025F);
		boolean active = b.tickStep(delta);
		if (active) {
			Iterator it = chain.iterator();

			while (it.hasNext()) {
				Ball c = (Ball) it.next();
				c.shiftValue(Ball.maxSpeed);
				this.placeOnPath(c);
			}
		}

		return active;
	}

	/**
	 * Tests whether the moving ball's travel from its position to (backX, backY) crosses the
	 * segment joining a and b, trimmed by 4 units per axis at each end. For example, a at (100,50)
	 * and b at (140,50) give the test segment (104,54)-(136,46).
	 */
	private boolean checkCollision(Ball a, Ball b, Ball moving, float backX, float backY) {
		float x1 = a.posX;
		float y1 = a.posY;
		float x2 = b.posX;
		float y2 = b.posY;
		float x3 = moving.posX;
		float y3 = moving.posY;
		float x4 = backX;
		float y4 = backY;
		float x5;
		float x6;
		if (x1 > x2) {
			x5 = x1 - 4.0F;
			x6 = x2 + 4.0F;
		} else {
			x5 = x1 + 4.0F;
			x6 = x2 - 4.0F;
		}

		float y5;
		float y6;
		if (y1 > y2) {
			y5 = y1 - 4.0F;
			y6 = y2 + 4.0F;
		} else {
			y5 = y1 + 4.0F;
			y6 = y2 - 4.0F;
		}

		if (this.segmentsIntersect(x5, y5, x6, y6, x3, y3, x4, y4)) {
			// z tags each segment: 0 marks the trimmed pair segment and 1 the ball's travel, and
			// render picks the colour from it.
			if (JungleGame.musicOn) {
				this.lines.add(new Vector3(x5, y5, 0.0F));
				this.lines.add(new Vector3(x6, y6, 0.0F));
				this.lines.add(new Vector3(x3, y3, 1.0F));
				this.lines.add(new Vector3(x4, y4, 1.0F));
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Handles a ball fired by the shooter. States 8 and 10 act on the chain and return the ball,
	 * and so does state 6 when it touches a ball. Any other ball is inserted next to the first
	 * chain ball it collides with and returned; if it hits none, it only goes to settleBall and
	 * null is returned.
	 */
	private Ball resolveLanding(Ball launched) {
		float bestDist = 99999.0F;
		int j;
		Ball target;
		if (launched.state == 8) {
			this.bombs.clear();
			Iterator it = this.balls.iterator();

			while (it.hasNext()) {
				target = (Ball) it.next();
				// Balls at path value 10 or below aren't struck.
				if (!(target.getValue() <= 10.0F) && launched.isCloseTo(target)) {
					this.bombs.add(target);
					if (target.state == 5) {
						JungleScene.addEffect(PooledSprite.obtain(GameConfig.resPath + "Bomb", 1, true, target.posX, target.posY));
						this.chainDirty = true;
						SoundPlayer.playByName("bomb");

						// Unlike collectChain, this sets the blast on every engine including this
						// one, so this engine's resolveBlast later in the same update also clears
						// around the bomb.
						for (j = 0; j < JungleScene.instance.engines.length; ++j) {
							JungleScene.instance.engines[j].blastBall = target;
							JungleScene.instance.engines[j].blastX = target.posX;
							JungleScene.instance.engines[j].blastY = target.posY;
						}
					}
				}
			}

			Iterator bombIt = this.bombs.iterator();

			while (bombIt.hasNext()) {
				Ball struck = (Ball) bombIt.next();
				this.removedBalls.add(struck);
				this.balls.remove(struck);
				this.applyMultiplier(struck);
				JungleScene.addEffect(BallAnimation.obtain(GameConfig.resPath + "Bomb", struck.getColorIndex(), true, struck.posX, struck.posY)
						.setListener(new LightningCollectAction(this, struck)));
			}

			// Removal leaves gaps, and each gap between matching balls becomes a pending link.
			this.mergeAdjacent();
			return launched;
		} else {
			if (launched.state == 6) {
				this.bombs.clear();
				int targetColor = -1;
				Iterator it = this.balls.iterator();

				while (it.hasNext()) {
					target = (Ball) it.next();
					// The first ball within one diameter gives the colour; if none is that close,
					// the ball falls through to normal collision handling below.
					if (target.distanceToBall(launched) <= (float) RollPath.getBallDiameter()) {
						targetColor = target.getColorIndex();
						break;
					}
				}

				if (targetColor != -1) {
					// Moved far off screen before its copies are handed out.
					launched.setX(-1000.0F);
					launched.setY(-1000.0F);
					launched.setColorIndex(targetColor);
					launched.reset();
					j = 0;

					while (j < JungleScene.instance.engines.length) {
						// Each engine gets its own copy, which resolveColorMark consumes on that
						// engine's next update.
						JungleScene.instance.engines[j].colorMark = launched.copy();
						++j;
					}

					return launched;
				}
			} else if (launched.state == 10) {
				this.bombs.clear();
				Iterator it = this.balls.iterator();

				while (it.hasNext()) {
					target = (Ball) it.next();
					// Every ball within 100 units takes the fired ball's colour; the ball is
					// returned even if none was in range.
					if (target.distanceToBall(launched) <= 100.0F) {
						target.setColorIndex(launched.getColorIndex());
					}
				}

				return launched;
			}

			int i = 0;

			while (true) {
				if (i >= this.balls.size()) {
					this.settleBall(launched);
					return null;
				}

				target = this.balls.get(i);
				if (launched.collidesWith(target)) {
					// Candidate slots lie one spacing behind and ahead of the hit ball: a target
					// at 200 with spacing 32 gives 168 and 232. If the ball is nearer 232 it goes
					// in after the target at 232; otherwise it takes value 200 at index i, before
					// the target in list order. A candidate off either end keeps the 99999
					// distance, so the other one is chosen; with both off, index i is used.
					float point1 = target.getValue() - (float) RollPath.getBallSpacing();
					float point2 = target.getValue() + (float) RollPath.getBallSpacing();
					float dist1 = 99999.0F;
					if (point1 >= 0.0F) {
						dist1 = launched.distanceTo(this.path.getPoint(point1));
					}

					float dist2 = bestDist;
					if (point2 < (float) this.path.getPath().size()) {
						dist2 = launched.distanceTo(this.path.getPoint(point2));
					}

					if (dist2 < dist1) {
						this.insertBall(i + 1, launched, point2, true);
					} else {
						this.insertBall(i, launched, target.getValue(), false);
					}

					this.settleBall(launched);
					return launched;
				}

				++i;
			}
		}
	}

	/**
	 * Runs at most once per 0.025 s of BackState time and shifts balls from the rear by
	 * Ball.decelRate; it stops at the first frozen ball, so that ball and all after it stay where
	 * they are.
	 */
	private void driftBalls(float delta) {
		if (this.driftTimer >= 0.025F) {
			this.driftTimer = 0.0F;
			Iterator it = this.balls.iterator();

			while (it.hasNext()) {
				Ball ball = (Ball) it.next();
				if (ball.isFrozen()) {
					return;
				}

				ball.shiftValue(Ball.decelRate);
				this.placeOnPath(ball);
			}
		}

	}

	/**
	 * Runs one frame of the shared state machine; each timed state falls back to NormalState when
	 * its timer runs out.
	 */
	private void updateState(float delta) {
		switch (stateHolder.state) {
		case TitleState:
			// Intro: a particle effect runs along the path before the balls roll in
			this.pathPos += 30;
			float[] point = this.path.getPoint((float) this.pathPos);
			// pathPos is 30 only on the first intro frame, so the sound plays once.
			if (this.pathPos == 30) {
				SoundPlayer.playByName("path");
			}

			// The effect is loaded once per engine from the particle file and then moved to each
			// new path point.
			if (this.introEffect == null) {
				try (InputStream in = FileResolver.resolveDefault(GameConfig.particlePath + "se.bin").read()) {
					this.introEffect = (new ParticleSystem()).readFromStreamWithEmitterFlag(in, true).createEffect(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			this.introEffect.setMaxLife(10000);
			this.introEffect.setPosition(point[0], point[1]);
			// Once past the last point, the shared state switches to the roll-in and every
			// engine's intro effect is cut to a max life of 1.
			if (this.pathPos > this.path.getPointCount()) {
				stateHolder.state = RollEngine.EngineState.InitState;

				for (int i = 0; i < JungleScene.instance.engines.length; ++i) {
					JungleScene.instance.engines[i].introEffect.setMaxLife(1);
				}

				if (JungleGame.musicEnabled) {
					MusicPlayer.playByName("bgm_roll");
				}
			}
			break;
		case InitState:
			// Roll-in ends on the first fired step after the rear ball reaches path value 0, which
			// is when every initial ball is on the path.
			if (this.advanceAll(delta, this.balls) && this.balls.getFirst().getValue() >= 0.0F) {
				stateHolder.state = RollEngine.EngineState.NormalState;
			}
			break;
		case NormalState:
			this.advanceTail(delta);
			break;
		case SlowState:
			slowTimer += delta;
			if (slowTimer < 10.0F) {
				this.advanceLead(delta);
			} else {
				stateHolder.state = RollEngine.EngineState.NormalState;
			}

			// Slow also ends early once the front ball is below maxDistance.
			if (this.frontValue < JungleGame.maxDistance) {
				stateHolder.state = RollEngine.EngineState.NormalState;
			}
			break;
		case PauseState:
			pauseTimer += delta;
			// Nothing moves while paused; the pause ends after 10 s or as soon as the front ball
			// falls below maxDistance.
			if (pauseTimer < 10.0F && this.frontValue >= JungleGame.maxDistance) {
				break;
			}

			stateHolder.state = RollEngine.EngineState.NormalState;
			break;
		case BackState:
			this.driftTimer += delta;
			backTimer += delta;
			// Forcing the timer to 7 ends Back on this frame once the front ball is below
			// maxDistance.
			if (this.balls.get(this.balls.size() - 1).value < JungleGame.maxDistance) {
				backTimer = 7.0F;
			}

			if (backTimer < 7.0F) {
				this.driftBalls(delta);
				break;
			}

			stateHolder.state = RollEngine.EngineState.NormalState;
			break;
		case OverState:
			// The run-out advances the chain once per frame, or three times in online mode, and
			// the round ends when the rear ball has passed the last path point.
			JungleScene.frameCount += 10;
			this.advanceAll(delta, this.balls);
			if (JungleMenu.onlineMode) {
				this.advanceAll(delta, this.balls);
				this.advanceAll(delta, this.balls);
			}

			if (this.balls.getFirst().getValue() > (float) this.path.getPointCount()) {
				JungleScene.instance.endRound();
			}
			break;
		case FastState:
			// Fast lasts 3 s of accumulated delta.
			if (fastTimer < 3.0F) {
				fastTimer += delta;
				this.advanceFront(delta);
				break;
			}

			stateHolder.state = RollEngine.EngineState.NormalState;
			break;
		default:
			this.advanceTail(delta);
			break;
		}

	}

	/**
	 * Only invulnerable balls count: each one restarts the bonus window and adds 1 to
	 * bonusMultiplier. The label shows combo plus bonus cut to one decimal, e.g. 1.25 + 2.0 = 3.25
	 * becomes 32 / 10 = 3.2.
	 */
	private void applyMultiplier(Ball ball) {
		if (ball.isInvulnerable()) {
			JungleGame.getInstance().bonusActive = JungleGame.getInstance().multiplierFrames;
			JungleGame.getInstance().bonusMultiplier += 1.0F;
			JungleScene.addEffect(FadingLabel.obtain("MULTI = "
					+ (float) ((int) ((JungleGame.getInstance().comboMultiplier + JungleGame.getInstance().bonusMultiplier) * 10.0F)) / 10.0F,
					65280, BallShooter.anchorX, BallShooter.anchorY));
		}

	}

	/**
	 * Single-ball form of applyPowerups, with the same state mapping.
	 */
	private void applyPowerup(Ball ball) {
		if (ball.getState() == 1) {
			RollEngine.activateBack();
		} else if (ball.getState() == 2) {
			RollEngine.activateSlow();
		} else if (ball.getState() == 3) {
			RollEngine.activatePause();
		} else if (ball.getState() == 4) {
			RollEngine.activateAim();
		} else if (ball.getState() == 9) {
			RollEngine.activateFast();
		}

	}

	/**
	 * Static access to the private applyPowerup for other classes in the package.
	 */
	static void collectBall(RollEngine engine, Ball ball) {
		engine.applyPowerup(ball);
	}

	/**
	 * Fast step: the rear ball gets normal then boost speed, and when its step fires, shiftChain
	 * pushes the chain from it; the game is over once the front ball passes the last path point.
	 */
	private boolean advanceFront(float delta) {
		Ball b = this.balls.get(0);
		b.setNormalSpeed();
		b.setBoostSpeed();
		boolean active = b.tickStep(delta);
		if (active) {
			this.shiftChain(b, b.getSpeed(), this.balls);
			if (this.balls.getLast().getValue() > (float) this.path.getPointCount()) {
				stateHolder.state = RollEngine.EngineState.OverState;
			}
		}

		return active;
	}

	/**
	 * Walks forward while each next ball matchesValue the one before it, and returns the last ball
	 * of that touching run, or ball itself if the next ball doesn't match.
	 */
	private Ball nextInRun(Ball ball) {
		int i = this.balls.indexOf(ball);

		for (++i; i < this.balls.size(); ++i) {
			Ball nextBall = this.balls.get(i);

			if (nextBall.matchesValue(ball)) {
				ball = nextBall;
			} else {

				break;
			}
		}

		return ball;
	}

	/**
	 * Normal step: speed parameters are chosen from the path at the value of the end of the rear
	 * run, and when the rear ball's step fires, the chain is pushed from it.
	 */
	private void advanceTail(float delta) {
		Ball b = this.balls.get(0);
		b.setNormalSpeed();
		Ball next = this.nextInRun(b);
		b.copyParams(this.path.selectSpeed(next.getValue()));
		if (b.tickStep(delta)) {
			this.shiftChain(b, b.getSpeed(), this.balls);
			if (this.balls.getLast().getValue() > (float) this.path.getPointCount()) {
				stateHolder.state = RollEngine.EngineState.OverState;
			}
		}

	}

	/**
	 * After more than a second of accumulated time, the timer resets and the spawner acts on the
	 * list.
	 */
	private void tickSpawner(float delta) {
		this.spawnTimer += delta;
		if (this.spawnTimer > 1.0F) {
			this.spawnTimer = 0.0F;
			this.spawner.spawnBalls(this.balls);
		}
	}

	/**
	 * Slow step: like advanceTail, but the ball switches to slow speed after the path parameters
	 * are copied.
	 */
	private void advanceLead(float delta) {
		Ball b = this.balls.get(0);
		Ball next = this.nextInRun(b);
		b.copyParams(this.path.selectSpeed(next.getValue()));
		b.setSlowSpeed();
		if (b.tickStep(delta)) {
			this.shiftChain(b, b.getSpeed(), this.balls);
			if (this.balls.getLast().getValue() > (float) this.path.getPointCount()) {
				stateHolder.state = RollEngine.EngineState.OverState;
			}
		}

	}

	/**
	 * Walks backward while each earlier ball matchesValue the one after it, and returns the first
	 * ball of that touching run.
	 */
	private Ball previousInRun(Ball ball) {
		int i = this.balls.indexOf(ball);

		for (--i; i >= 0; --i) {
			Ball prevBall = this.balls.get(i);
			if (prevBall.matchesValue(ball)) {
				ball = prevBall;
			} else {
				return ball;
			}
		}

		return ball;
	}

	/**
	 * For a ball not yet marked, clears the recorded lines and checks every adjacent pair that
	 * differsFrom each other. If the ball's travel from its saved position crossed the gap between
	 * them, the ball is marked, and tryMatch later counts it as a gap shot. Returns true in every
	 * case.
	 */
	private boolean settleBall(Ball ball) {
		if (!ball.isMarked()) {
			if (JungleGame.musicOn) {
				this.lines.clear();
			}

			boolean isFirst = true;
			Ball previous = null;
			Iterator it = this.balls.iterator();

			while (it.hasNext()) {
				Ball current = (Ball) it.next();
				if (isFirst) {
					previous = current;
					isFirst = false;
				} else {
					if (current.differsFrom(previous)) {
						if (this.checkCollision(current, previous, ball, ball.getSavedX(), ball.getSavedY())) {
							ball.mark();
							return true;
						}
					}

					previous = current;
				}
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * Looks only at the ball directly ahead of ball, then the ball directly behind it, and returns
	 * the first one with the same colour (or where either is state 7) that isn't isNeighbor of the
	 * ball, which is a matching ball across a gap; otherwise it returns null.
	 */
	private Ball findConnectedNeighbor(Ball ball) {
		Ball previous = null;

		boolean foundIndex = false;

		Iterator it;
		int i;
		Ball current;
		for (it = this.balls.iterator(); it.hasNext(); previous = current) {
			current = (Ball) it.next();
			if (current == ball) {
				foundIndex = true;
			} else if (foundIndex) {
				if (current.state != 7 && ball.state != 7 && current.getColorIndex() != ball.getColorIndex()
						|| current.isNeighbor(previous)) {
					break;
				}

				return current;
			}
		}

		foundIndex = false;

		for (i = this.balls.size() - 1; i >= 0; --i) {
			current = this.balls.get(i);
			if (current == ball) {
				foundIndex = true;
			} else if (foundIndex) {
				if ((current.state == 7 || ball.state == 7 || current.getColorIndex() == ball.getColorIndex())
						&& !current.isNeighbor(previous)) {
					return current;
				}

				return null;
			}

			previous = current;
		}

		return null;
	}

	private boolean withinGap(float dist) {
		return dist < (float) RollPath.getBallSpacing();
	}

	/**
	 * Copies the path point at the ball's value to its position through setPosIfUnfrozen.
	 */
	private void placeOnPath(Ball ball) {
		ball.setPosIfUnfrozen(this.path.getPoint(ball.getValue()));
	}

	/**
	 * Queues a link for every adjacent pair that isn't isNeighbor; addLink drops pairs whose
	 * colours don't match.
	 */
	private void mergeAdjacent() {
		for (int i = 0; i < this.balls.size() - 1; ++i) {
			Ball previous = this.balls.get(i);
			Ball next = this.balls.get(i + 1);
			if (!previous.isNeighbor(next)) {
				this.addLink(previous, next, 0);
			}
		}

	}

	/**
	 * Consumes the blastBall set by resolveLanding or another engine: it removes every ball near
	 * it, scores them under the first removed ball's colour, and fires their power-ups.
	 */
	private void resolveBlast() {
		if (this.blastBall != null && this.balls.size() != 0) {
			this.toRemove.clear();
			Iterator it = this.balls.iterator();

			while (it.hasNext()) {
				Ball ball = (Ball) it.next();
				if (this.blastBall.isNearby(ball)) {
					boolean isDuplicate = false;

					for (int k = 0; k < this.toRemove.size(); ++k) {
						if (this.toRemove.get(k).equals(ball)) {
							isDuplicate = true;
							break;
						}
					}

					if (!isDuplicate) {
						this.toRemove.add(ball);
					}
				}
			}

			// Set in every case, so mergeAdjacent always runs afterwards.
			this.chainDirty = true;
			this.blastBall = null;
			if (!this.toRemove.isEmpty()) {
				this.scoreReward.showScoreReward(this.toRemove.get(0).getColorIndex(), this.toRemove.size(),
						this.toRemove.getFirst().posX, this.toRemove.getFirst().posY, 0);
			}

			// If the rear ball is removed, the new rear ball copies its state from it below.
			Ball rearBall = this.balls.getFirst();

			it = this.toRemove.iterator();
			while (it.hasNext()) {
				Ball ball = (Ball) it.next();
				this.balls.remove(ball);
				this.removedBalls.add(ball);
				this.applyMultiplier(ball);
				JungleScene.addEffect(BallAnimation
						.obtain(GameConfig.resPath + "Bomb", ball.getColorIndex(), true, ball.posX, ball.posY)
						.setListener(new BlastCollectAction(this, ball)));
			}

			if (this.chainDirty) {
				this.mergeAdjacent();
				this.chainDirty = false;
			}

			Ball newRear = null;
			if (!this.balls.isEmpty()) {
				newRear = this.balls.getFirst();
			}

			if (newRear != null && newRear != rearBall) {
				newRear.copyStateFrom(rearBall);
			}

			if (this.toRemove.size() > 0) {
				SoundPlayer.playByName("depth" + 5);
			} else {
				SoundPlayer.playByName("collision");
			}

			this.applyPowerups(this.toRemove);
		}
	}

	/**
	 * Removes every ball of the marked colour. Any state-5 ball on this track, whatever its
	 * colour, also goes off: other engines get it as blastBall, and the balls near it join the
	 * removal.
	 */
	private void resolveColorMark() {
		if (this.colorMark != null) {
			this.bombs.clear();
			Iterator it = this.balls.iterator();

			// The outer loop runs its body once and exits through break.
			while (true) {
				while (it.hasNext()) {
					Ball b = (Ball) it.next();
					if (b.getColorIndex() == this.colorMark.getColorIndex()) {
						this.bombs.add(b);
					}

					if (b.state == 5) {
						JungleScene.addEffect(PooledSprite.obtain(GameConfig.resPath + "Bomb", 1, true, b.posX, b.posY));
						this.chainDirty = true;
						SoundPlayer.playByName("bomb");

						for (int j = 0; j < JungleScene.instance.engines.length; ++j) {
							if (!JungleScene.instance.engines[j].equals(this)) {
								JungleScene.instance.engines[j].blastBall = b;
								JungleScene.instance.engines[j].blastX = b.posX;
								JungleScene.instance.engines[j].blastY = b.posY;
							}
						}

						Iterator inRange = this.balls.iterator();

						while (inRange.hasNext()) {
							Ball ball = (Ball) inRange.next();
							if (b.isNearby(ball)) {
								boolean isDuplicate = false;

								for (int k = 0; k < this.bombs.size(); ++k) {
									if (this.bombs.get(k).equals(ball)) {
										isDuplicate = true;
										break;
									}
								}

								if (!isDuplicate) {
									this.bombs.add(ball);
								}
							}
						}
					}
				}

				// Parks the mark off screen before it is dropped.
				this.colorMark.posX = 10000.0F;
				this.colorMark.posY = 10000.0F;
				it = this.bombs.iterator();

				while (it.hasNext()) {
					Ball ball = (Ball) it.next();
					this.removedBalls.add(ball);
					this.balls.remove(ball);
					this.applyMultiplier(ball);
					JungleScene.addEffect(BallAnimation
							.obtain(GameConfig.resPath + "Bomb", ball.getColorIndex(), true, ball.posX, ball.posY)
							.setListener(new BallRemoveAction(this, ball)));
				}

				this.mergeAdjacent();
				this.colorMark = null;
				break;
			}
		}

	}

	/**
	 * Lays the initial balls one spacing apart behind the path start: with initial 20 and spacing
	 * 32, values run from -640 up to -32 in list order.
	 */
	private void spawnInitial() {
		for (int i = 0; i < this.budget.initial; ++i) {
			Ball b = (new Ball(Ball.nextColor(), (float) (i * RollPath.getBallSpacing() - this.budget.initial * RollPath.getBallSpacing())))
					.setRollEngine(this);
			this.balls.add(b);
		}

		this.budget.count = this.budget.initial;
	}

	/**
	 * Adds at most one ball per update, one spacing behind the rear ball and only once the rear
	 * ball has reached path value 0, until the budget completes.
	 */
	private void spawnAhead() {
		if (stateHolder.state != RollEngine.EngineState.OverState) {
			if (JungleScene.instance.mode == 1 && Ball.scale < JungleGame.speedFactor) {
				// In mode 1, whenever count is a multiple of speedUpInterval, the ball scale grows
				// by 0.5 and path speeds reset; the extra count++ moves off the multiple so this
				// happens once. Every 130 balls, one more colour is allowed, up to maxColours.
				if (this.budget.count % JungleGame.speedUpInterval == 0) {
					++this.budget.count;
					Ball.setScale(0.5F + Ball.scale);
					this.path.resetSpeeds();
				}

				if (this.budget.count % 130 == 0 && JungleGame.colourCount < JungleGame.maxColours) {
					++this.budget.count;
					++JungleGame.colourCount;
				}
			}

			if (this.budget.isComplete()) {
				this.finished = true;
			} else if (this.balls.isEmpty()) {
				// An empty track restarts one spacing before the path start.
				this.balls.addFirst((new Ball(Ball.nextColor(), (float) (0 - RollPath.getBallSpacing()))).setRollEngine(this));
				this.placeOnPath(this.balls.getFirst());
				++this.budget.count;
			} else {
				Ball current = this.balls.getFirst();
				if (current.getValue() >= 0.0F) {
					this.balls.addFirst((new Ball(Ball.nextColor(), current.getValue() - (float) RollPath.getBallSpacing())).setRollEngine(this));
					this.placeOnPath(this.balls.getFirst());
					++this.budget.count;
				}

			}
		}
	}

	/**
	 * Backward counterpart of shiftChain: walks toward the rear from reference and pulls each
	 * overlapping ball back to exactly one spacing (diff 28 at spacing 32 moves it by -4). It
	 * returns the first ball already at or beyond one spacing, or null at a frozen ball when
	 * stopAtFrozen is set.
	 */
	public Ball findBehind(Ball reference, float ballHeight, boolean stopAtFrozen) {
		if (reference == null) {
			return null;
		} else {
			int i = this.balls.indexOf(reference);
			float space = (float) RollPath.getBallSpacing();
			float diff;
			if (i < 0) {
				return null;
			} else {
				ListIterator<Ball> lit = this.balls.listIterator(i);

				while (lit.hasPrevious()) {
					Ball previous = lit.previous();
					if (stopAtFrozen && previous.isFrozen()) {
						return null;
					}

					diff = Math.abs(previous.getValue() - reference.getValue());
					if (diff == space) {
						return previous;
					}

					if (diff < space) {
						previous.shiftValue(diff - space);
						this.placeOnPath(previous);
						reference = previous;
					} else if (diff > space) {
						return previous;
					}
				}

				return null;
			}
		}
	}

	/**
	 * Runs one frame, in this order: refresh front and rear values, tick ball lifetimes, spawn,
	 * advance tweens, run the state machine, consume a colour mark, step bouncing balls and
	 * pending links, land the fired ball, consume a blast, then advance the bonus sweep and the
	 * mode 1 invulnerability timer.
	 */
	public void update(float delta) {
		if (this.balls.size() > 0) {
			this.frontValue = (int) this.balls.get(this.balls.size() - 1).value;
			this.rearValue = (int) this.balls.get(0).value;
		}

		if (!this.balls.isEmpty() && this.balls.getLast() != null) {
			this.endPosition = this.balls.getLast().getValue();
			Iterator it = this.balls.iterator();

			while (it.hasNext()) {
				Ball ball = (Ball) it.next();
				ball.tickLife(delta);
			}
		}

		this.spawnAhead();
		// New balls from the spawner arrive only while no ball is bouncing and no gap is closing.
		if (this.movingBalls.isEmpty() && this.links.isEmpty()) {
			this.tickSpawner(delta);
		}

		this.tweens.update(delta);
		if (!this.balls.isEmpty()) {
			this.updateState(delta);
			this.resolveColorMark();
			Iterator movingIt = this.movingBalls.iterator();

			while (movingIt.hasNext()) {
				Ball moving = (Ball) movingIt.next();
				// A falling tick moves the ball by its height and restores spacing on both sides,
				// ignoring frozen balls.
				if (moving.tickFall(delta)) {
					float offset = moving.getHeight();
					this.shiftChain(moving, offset, this.balls, false);
					this.findBehind(moving, offset, false);
				}

				// Only one grounded ball is removed per frame, and the break ends iteration right
				// after the removal from the list.
				if (moving.isGrounded()) {
					this.movingBalls.remove(moving);
					// If it landed a whole number of spacings from the rear ball, within 1 unit,
					// the rear ball's animation offset is set.
					if ((moving.getValue() - this.balls.get(0).getValue()) % (float) RollPath.getBallSpacing() <= 1.0F) {
						this.balls.get(0).setAnimOffset();
					}
					break;
				}
			}

			// indexed loop: tryMatch may append new links while iterating
			for (int i = 0; i < this.links.size(); ++i) {
				RollEngine.PendingLink link = this.links.get(i);
				// A link still counting down ends the loop for this frame, so the links after it
				// wait too; each link waits delay updates before it starts moving.
				if (link.countdown > 0) {
					--link.countdown;
					break;
				}

				if (link.second.tickFall(delta)) {
					// On each falling tick, the offset drops by 0.625 but never below
					// Ball.fallAccel, and the ball ahead of the gap and those after it are moved
					// by it.
					link.offset = link.offset - 0.625F;
					if (link.offset < Ball.fallAccel) {
						link.offset = Ball.fallAccel;
					}

					this.shiftChain(link.second, link.offset, this.balls, false);
					// Once the ball behind second touches it, the link is done: second is
					// re-matched at the link's depth for a combo, and the rear end of the run
					// behind it starts to bounce.
					if (link.isReady()) {
						link.countdown = link.delay;
						link.active = false;
						Ball head = this.previousInRun(link.second);
						boolean matched = this.tryMatch(link.second, link.depth, false, false);
						if (matched) {
							if (this.balls.indexOf(head) == -1) {
								head = null;
							}
						} else {
							SoundPlayer.playByName("collision2");
						}

						if (head != null) {
							this.movingBalls.add(head);
							float fallStep = -link.offset;
							if (matched) {
								// The bounce is the reverse of the closing offset and grows after
								// a match: offset -3 at depth 2 gives 3 + 1 + 1 = 5.
								fallStep += 0.5F * (float) link.depth + 1.0F;
							}

							head.setFallState(fallStep);
						}
					}
				}
			}

			// Links are removed only after the loop, so the indexed loop above sees stable
			// positions.
			Iterator linkIt = this.links.iterator();

			while (linkIt.hasNext()) {
				RollEngine.PendingLink link = (RollEngine.PendingLink) linkIt.next();
				if (!link.active) {
					linkIt.remove();
				}
			}
		}

		Ball fired = this.shooter.getFiredBall();
		if (fired != null) {
			this.resolveLanding(fired);
		}

		this.resolveBlast();
		// Bonus sweep: walks back 60 path points per frame from the path end, with a blast sprite
		// at each point. Because pathPos moves in steps of 60 from pathEnd, the % 30 test holds on
		// every frame, so each frame drops a treasure and adds 250 score. The sweep ends once it
		// passes below the front ball's value.
		if (this.bonusStarted && !this.bonusDone) {
			this.pathPos -= 60;
			float[] point = this.path.getPoint((float) this.pathPos);
			JungleScene.addEffect(PooledSprite.obtain(GameConfig.resPath + "Bomb", 1, true, point[0], point[1]));
			if ((this.pathEnd - this.pathPos) % 30 == 0) {

				JungleScene.addEffect(
						FallingItem.obtain(GameConfig.resPath + "treasures", Util.nextBoundedInt(7), true, point[0], point[1], BallShooter.anchorX, BallShooter.anchorY));
				JungleScene.addEffect(FloatingText.obtain("+" + JungleGame.getInstance().addScore(250), 16378634, point[0], point[1]));
			}

			if (this.pathPos < this.endPosition) {
				this.bonusDone = true;
			}
		}

		if (JungleScene.instance.mode == 1) {
			++this.bonusTick;
			// Only a ball of state 0 is changed; if the random pick has another state, nothing
			// happens this time.
			if (this.bonusTick % JungleGame.getInstance().multiplierFrames == 0 && this.balls.size() > 0) {
				Ball picked = this.balls.get(Util.nextBoundedInt(this.balls.size()));
				if (picked.state == 0) {
					picked.makeInvulnerable();
				}
			}
		}

		// Counts down the bonus window that applyMultiplier restarts.
		if (JungleGame.getInstance().bonusActive > 0) {
			JungleGame.getInstance().bonusActive--;
		}
	}

	/**
	 * Switches state as the activate methods do, but without sound or text; prop 4 resets the
	 * boost, and other values change nothing.
	 */
	public void setPropState(int prop) {
		if (prop == 1) {
			backTimer = 0.0F;
			stateHolder.state = RollEngine.EngineState.BackState;
		} else if (prop == 2) {
			slowTimer = 0.0F;
			stateHolder.state = RollEngine.EngineState.SlowState;
		} else if (prop == 3) {
			pauseTimer = 0.0F;
			stateHolder.state = RollEngine.EngineState.PauseState;
		} else if (prop == 4) {
			this.shooter.resetBoost();
		} else if (prop == 9) {
			fastTimer = 0.0F;
			stateHolder.state = RollEngine.EngineState.FastState;
		}

	}

	public void render(FontBatch sb) {
		Iterator it = this.balls.iterator();

		while (it.hasNext()) {
			Ball b = (Ball) it.next();
			// Balls at value 0 or below are still queued before the path start and aren't drawn.
			if (b.value > 0.0F) {
				b.draw(sb);
			}
		}

		int i;
		if (JungleGame.musicOn) {
			// lines holds start/end pairs.
			for (i = 0; i < this.lines.size(); i += 2) {
				Vector3 p1 = this.lines.get(i);
				Vector3 p2 = this.lines.get(i + 1);
				if (p1.z == 0.0F) {
					sb.setColor(16711680);
				} else {
					sb.setColor(65280);
				}

				sb.drawLine(p1.x, p1.y, p2.x, p2.y);
			}
		}

	}

	/**
	 * Draws only positive-value balls whose value lies within start..end, inclusive.
	 */
	public void renderRange(FontBatch sb, int start, int end) {
		for (int i = 0; i < this.balls.size(); ++i) {
			Ball ball = this.balls.get(i);
			if (ball.value > 0.0F && ball.value >= (float) start && ball.value <= (float) end) {
				ball.draw(sb);
			}
		}

	}

	private float pushStep = 1.0F;

	/**
	 * If the ball right after target matchesValue it and they are closer than one spacing, shifts
	 * that ball and the chain ahead of it by pushStep, up to 7 times, re-measuring the gap after
	 * each push. A target not in the list gives pos 0, and nothing happens.
	 */
	public void pushAhead(Ball target) {
		int pos = this.balls.indexOf(target);
		++pos;
		if (pos > 0 && pos < this.balls.size()) {

			Ball ahead = this.balls.get(pos);
			float gap = Math.abs(target.getValue() - ahead.getValue());
			if (ahead.matchesValue(target)) {
				for (int k = 0; k < 7; ++k) {
					if (this.withinGap(gap)) {
						this.shiftChain(ahead, this.pushStep, this.balls);
						gap = Math.abs(target.getValue() - ahead.getValue());
					}
				}

			}
		}
	}

	/**
	 * Queues a gap between first (behind) and second (ahead) only when their colours match or
	 * either ball has state 7. An existing link with the same first or the same second is reused:
	 * its ends are replaced and it is reactivated, while its countdown, offset and depth stay as
	 * they were.
	 */
	public void addLink(Ball first, Ball second, int depth) {
		if (first != null && second != null && (first.state == 7 || second.state == 7 || first.getColorIndex() == second.getColorIndex())) {
			if (second == null) {
				return;
			}

			Iterator it = this.links.iterator();

			RollEngine.PendingLink l;
			do {
				if (!it.hasNext()) {
					this.links.add(new RollEngine.PendingLink(first, second, depth));
					return;
				}

				l = (RollEngine.PendingLink) it.next();
			} while (l.second != second && l.first != first);

			l.second = second;
			l.first = first;
			l.active = true;
		}

	}

	// Whether segment AB intersects segment CD.
	public boolean segmentsIntersect(float Ax, float Ay, float Bx, float By, float Cx, float Cy, float Dx, float Dy) {
		float r_top_x = Ax - Cx;
		float r_top_y = Ay - Cy;
		float r_bottom = (Bx - Ax) * (Dy - Cy) - (By - Ay) * (Dx - Cx);
		// A zero denominator means parallel or collinear segments, which count as not
		// intersecting.
		if (r_bottom - 0.0F != 0.0F) {
			// r is the fraction along AB and s the fraction along CD at the crossing; both must
			// lie in 0..1 for the crossing to be on both segments.
			float r = (r_top_y * (Dx - Cx) - r_top_x * (Dy - Cy)) / r_bottom;
			float s = (r_top_y * (Bx - Ax) - r_top_x * (By - Ay)) / r_bottom;
			return r - 0.0F >= 0.0F && r - 1.0F <= 0.0F && s - 0.0F >= 0.0F && s - 1.0F <= 0.0F;
		} else {
			return false;
		}
	}

	/**
	 * Removes the run around ball if it holds three or more balls, scores it at the given combo
	 * depth and returns true. Otherwise it returns false, after optionally flushing the pending
	 * score and linking ball to a matching ball across a gap.
	 */
	public boolean tryMatch(Ball ball, int depth, boolean linkNeighbor, boolean flushOnMiss) {

		this.ends.clear();
		this.ends.add(null);
		this.ends.add(null);
		LinkedList run = this.collectChain(ball, this.ends);
		int level;
		if (run.size() <= 2) {
			if (flushOnMiss) {
				this.scoreReward.flushScore();
			}

			if (linkNeighbor) {
				Ball neighbor = this.findConnectedNeighbor(ball);
				// The link always goes from the lower value to the higher one, matching the
				// first/second order of addLink.
				if (neighbor != null && neighbor.getValue() > ball.getValue()) {
					this.addLink(ball, neighbor, 0);
				} else if (neighbor != null && neighbor.getValue() < ball.getValue()) {
					this.addLink(neighbor, ball, 0);
				}
			}

			return false;
		} else {
			this.scoreReward.showScoreReward(((Ball) run.get(0)).getColorIndex(), run.size(),
					((Ball) run.getFirst()).posX, ((Ball) run.getFirst()).posY, depth);
			level = depth + 1;
			boolean chained;
			// The gap combo continues only when this match is exactly one level deeper than the
			// last gap match.
			if (this.gapActive && level == this.gapDepth + 1) {
				chained = true;
			} else {
				this.gapActive = false;
				chained = false;
			}

			// A continued chain counts as a gap only when JungleGame.debugMode is set; otherwise a
			// gap needs a ball marked by settleBall.
			boolean gapChain = JungleGame.debugMode && chained;
			if (ball.isMarked() || gapChain) {
				SoundPlayer.playByName("gap");
				JungleGame.getInstance().setGapCount(JungleGame.getInstance().gapCount + 1);
				this.gapActive = true;
				this.gapDepth = level;
				JungleScene.addEffect(FadingLabel.obtain("G A P * " + JungleGame.getInstance().gapCount, 336638, BallShooter.anchorX,
						BallShooter.anchorY - 50.0F));
			}

			Ball rearBall = this.balls.getFirst();
			boolean waitForGap = false;
			float gapValue = 0.0F;
			Iterator it = run.iterator();

			while (it.hasNext()) {
				Ball removed = (Ball) it.next();
				if (this.firstBall != null && this.firstBall.equals(removed)) {
					gapValue = this.firstBall.value;
					waitForGap = true;
				}

				this.balls.remove(removed);
				this.removedBalls.add(removed);
				this.applyMultiplier(removed);
				JungleScene.addEffect(BallAnimation
						.obtain(GameConfig.resPath + "Bomb", removed.getColorIndex(), true, removed.posX, removed.posY)
						.setListener(new MatchCollectAction(this, removed)));
				// The balls on either side of the run are linked so the gap can close; this is
				// skipped after a bomb went off, because mergeAdjacent links all gaps then.
				// Repeated calls reuse the same link.
				if (!this.chainDirty) {
					this.addLink(this.ends.get(1), this.ends.get(0), level);
				}
			}

			if (waitForGap && this.balls.size() > 0) {
				// If the run took the recorded rear ball, the chain pauses for (rear - gapValue) /
				// 40 / normalSpeed seconds, at most 10: rear 400, gapValue 200 and normalSpeed 1
				// start the timer at 5 of 10; a negative start is clamped to 0.
				pauseTimer = 10.0F - (this.balls.get(0).value - gapValue) / 40.0F / Ball.normalSpeed;
				if (pauseTimer < 0.0F) {
					pauseTimer = 0.0F;
				}

				stateHolder.state = RollEngine.EngineState.PauseState;
			}

			if (this.chainDirty) {
				this.mergeAdjacent();
				this.chainDirty = false;
			}

			Ball newRear = null;
			if (!this.balls.isEmpty()) {
				newRear = this.balls.getFirst();
			}

			if (newRear != null && newRear != rearBall) {
				newRear.copyStateFrom(rearBall);
			}

			if (run.size() > 0) {
				// The sound level is clamped to 1..5, so level 7 plays depth5.
				SoundPlayer.playByName("depth" + (level < 1 ? 1 : (level > 5 ? 5 : level)));
			} else {
				SoundPlayer.playByName("collision");
			}

			this.applyPowerups(run);
			return true;
		}
	}

	/**
	 * Steps the effect by a fixed 0.025 per draw call, not by frame time.
	 */
	public void renderIntroEffect(FontBatch sb) {
		if (this.introEffect != null && this.introEffect.getMaxLife() > 0) {
			this.introEffect.update(0.025F);
			this.introEffect.draw(sb);
		}

	}

	/**
	 * Percentage of the budget spawned: count 15 of target 30 gives 50. Outside mode 0 the budget
	 * never completes, so the value can pass 100.
	 */
	public float getProgress() {
		return 100.0F * (float) this.budget.count / (float) this.budget.target;
	}

	public void stopTweens() {
		this.tweens.killAll();
	}

	public void enableShooter() {
		this.shooter.enable();
	}

	/**
	 * Starts the sweep at the last path point; update moves it back toward the front ball.
	 */
	public void startBonus() {
		this.bonusStarted = true;
		this.pathEnd = this.path.getPointCount();
		this.pathPos = this.path.getPointCount();
	}

	/**
	 * A gap between first and second waiting to close: update counts down delay updates, then
	 * moves second and the balls after it until isReady.
	 */
	private class PendingLink {
		int delay = 16;
		int countdown;
		int depth;
		float offset;
		boolean active;
		Ball first;
		Ball second;

		public PendingLink(Ball first, Ball second, int depth) {
			this.countdown = this.delay;
			this.depth = 0;
			this.offset = 0.0F;
			this.active = true;
			this.first = first;
			this.second = second;
			this.depth = depth;
		}

		/**
		 * True when second is the first ball or isn't in the list, or when the ball just behind it
		 * matchesValue it, meaning the gap has closed.
		 */
		public boolean isReady() {
			int i = RollEngine.this.balls.indexOf(this.second);
			if (i > 0) {
				--i;
				Ball b = RollEngine.this.balls.get(i);
				if (!b.matchesValue(this.second)) {
					return false;
				}
			}

			return true;
		}
	}
}
