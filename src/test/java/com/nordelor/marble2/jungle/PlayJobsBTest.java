package com.nordelor.marble2.jungle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordelor.marble.jungle2.android.GdxDriver;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.jungle.core.Ball;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.effect.Actor;
import com.nordelor.marble2.jungle.effect.FallingItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Power-up marbles, HUD props and pickups, each in a level entered from the level board the way a
 * player enters it, and played by taps on the 480x800 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsBTest {
	private GdxDriver driver;
	private JungleScene scene;
	private RollEngine engine;
	private final int[] widths = JungleGame.upgradeChances.clone();

	@After
	public void restore() {
		System.arraycopy(widths, 0, JungleGame.upgradeChances, 0, widths.length);
		for (int i = 0; i < 6; i++)
			JungleGame.itemCounts[i].setCount(3);
	}

	/** Main menu, Start, normal mode, then the first level of the board; waits for the chain to roll. */
	private void enterLevel() {
		driver = GdxDriver.startGame();
		for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
			driver.play(1);
		driver.tap(240, 425).play(20);
		driver.tap(240, 305).play(205);
		assertEquals("level board", 2, JungleMenu.instance.state);
		driver.tap(90, 205); // the board's first level
		scene = JungleScreen.instance.world.loadingScreen;
		for (int i = 0; i < 800 && !(scene.engines != null
				&& RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
			driver.play(1);
		assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);
		engine = scene.engines[0];
		// no random power-up marbles from the spawner while the test arranges its own
		for (int i = 0; i < JungleGame.upgradeChances.length; i++)
			JungleGame.upgradeChances[i] = 0;
		driver.play(40);
	}

	/** The chain ball nearest the shooter with three balls on the track on each side of it. */
	private int nearestIndex() {
		int best = -1;
		float bestDist = Float.MAX_VALUE;
		LinkedList<Ball> balls = engine.balls;
		for (int i = 3; i < balls.size() - 3; i++) {
			Ball b = balls.get(i);
			if (balls.get(i - 3).getValue() <= 0 || b.posY > BallShooter.anchorY - 40)
				continue;
			float d = (float) Math.hypot(b.posX - BallShooter.anchorX, b.posY - BallShooter.anchorY);
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		assertTrue("a chain ball to aim at: " + chain(), best >= 0);
		return best;
	}

	/**
	 * Colours the chain 1,2,1,2,... (no run of three) with colour 0 on the balls within 'half' of
	 * index k, and clears every power-up state.
	 */
	private void arrange(int k, int half) {
		LinkedList<Ball> balls = engine.balls;
		for (int i = 0; i < balls.size(); i++) {
			balls.get(i).setColorIndex(Math.abs(i - k) <= half ? 0 : 1 + i % 2);
			balls.get(i).state = 0;
		}
	}

	/** Loads the shooter's front ball with a colour and power-up state, fires it at the ball and waits. */
	private void shootAt(Ball target, int colour, int state) {
		shootAt(target.posX, target.posY, colour, state);
	}

	private void shootAt(float x, float y, int colour, int state) {
		Ball front = scene.shooter.balls[0];
		front.state = 0;
		front.setColorIndex(colour);
		if (state != 0)
			front.activate(state);
		driver.tap(x, y);
		driver.play(2);
		for (int i = 0; i < 60 && (scene.shooter.getFiredBall() != null); i++)
			driver.play(1);
		driver.play(30);
	}

	@Test
	public void powerUpMarblesActOnTheChain() throws Exception {
		enterLevel();

		// A pause marble whose run does not pop (one colour-0 ball only) does nothing.
		int k = nearestIndex();
		arrange(k, 0);
		Ball pause = engine.balls.get(k);
		pause.activate(3);
		shootAt(pause, 0, 0);
		assertTrue("the pause marble stays", engine.balls.contains(pause));
		assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);

		// A bomb and a slow marble in a popped run: the blast takes the other colours around it,
		// and the chain slows.
		k = nearestIndex();
		arrange(k, 1);
		Ball bomb = engine.balls.get(k);
		Ball before = engine.balls.get(k - 3);
		Ball after = engine.balls.get(k + 3);
		bomb.activate(5);
		engine.balls.get(k + 1).activate(2);
		shootAt(bomb, 0, 0);
		assertFalse("the bomb pops", engine.balls.contains(bomb));
		assertFalse("blast behind", engine.balls.contains(before));
		assertFalse("blast ahead", engine.balls.contains(after));
		assertEquals(RollEngine.EngineState.SlowState, RollEngine.stateHolder.state);

		// Lightning: the shot takes every ball it passes, whatever its colour.
		k = nearestIndex();
		arrange(k, -1);
		Ball struck = engine.balls.get(k);
		int count = engine.balls.size();
		shootAt(struck, 1, 8);
		assertFalse("struck", engine.balls.contains(struck));
		assertTrue("more than the one ball", engine.balls.size() < count - 1);

		// A colour then marked by another engine's clear-same-colour shot takes that colour's one
		// ball, and not those of the lightning once more.
		Field removed = RollEngine.class.getDeclaredField("removedBalls");
		removed.setAccessible(true);
		int removedBefore = ((List<?>) removed.get(engine)).size();
		Ball marked = engine.balls.get(engine.balls.size() / 2);
		marked.setColorIndex(3);
		engine.colorMark = marked.copy();
		driver.play(1);
		assertEquals(1, ((List<?>) removed.get(engine)).size() - removedBefore);

		// Clear-same-colour: the colour of the ball it lands on leaves the whole chain.
		k = nearestIndex();
		arrange(k, 0);
		int twos = 0;
		for (Ball b : engine.balls)
			if (b.getColorIndex() == 2) twos++;
		shootAt(engine.balls.get(k), 1, 6);
		for (Ball b : engine.balls)
			assertNotEquals("no colour-0 ball left: " + chain(), 0, b.getColorIndex());
		int twosAfter = 0;
		for (Ball b : engine.balls)
			if (b.getColorIndex() == 2) twosAfter++;
		assertEquals("other colours stay", twos, twosAfter);

		// Colour cloud: the balls around the shot take its colour.
		k = nearestIndex();
		arrange(k, -1);
		Ball clouded = engine.balls.get(k);
		shootAt(clouded, 0, 10);
		assertEquals("recoloured", 0, clouded.getColorIndex());
	}

	@Test
	public void propsActAndCostOneEach() {
		enterLevel();
		int k = nearestIndex();
		arrange(k, 0);

		// 0: every chain ball takes a colour in play
		for (Ball b : engine.balls)
			b.setColorIndex(JungleGame.colourCount);
		useProp(0, 3);
		for (Ball b : engine.balls)
			assertTrue("recoloured", b.getColorIndex() < JungleGame.colourCount);
		arrange(k, 0);
		// 1: power-up states on chain balls
		useProp(1, 3);
		int powered = 0;
		for (Ball b : engine.balls)
			if (b.state != 0) powered++;
		assertTrue("power-up marbles: " + powered, powered >= 1 && powered <= 3);
		// 2: three lightning balls in the shooter; 3: a clear-same-colour ball
		for (Ball b : scene.shooter.balls)
			b.state = 0;
		useProp(2, 3);
		for (Ball b : scene.shooter.balls)
			assertEquals(8, b.state);
		for (Ball b : scene.shooter.balls)
			b.state = 0;
		useProp(3, 3);
		assertEquals(6, scene.shooter.balls[0].state);
		// 4: the chain pauses; 5: it rolls back
		useProp(4, 3);
		assertEquals(RollEngine.EngineState.PauseState, RollEngine.stateHolder.state);
		useProp(5, 3);
		assertEquals(RollEngine.EngineState.BackState, RollEngine.stateHolder.state);

		// With none left a prop does nothing.
		JungleGame.itemCounts[4].setCount(0);
		useProp(4, 0);
		assertEquals(0, JungleGame.itemCounts[4].getCount());
		assertEquals(RollEngine.EngineState.BackState, RollEngine.stateHolder.state);

		// 1 while the track holds no marble for a moment: spent, with none to power up
		engine.balls.clear();
		useProp(1, 3);
	}

	@Test
	public void hostPropButtonsSpendThePropTheyShow() {
		driver = GdxDriver.startGame();
		for (int i = 0; i < 400 && JungleMenu.instance.state != 1; i++)
			driver.play(1);
		JungleMenu.onlineMode = true;
		JungleMenu.instance.isHost = true;
		try {
			scene = JungleScreen.instance.world.loadingScreen;
			scene.setLevel(0, 0, 0);
			JungleMenu.instance.startPendingLevel();
			for (int i = 0; i < 800 && !(scene.engines != null
					&& RollEngine.stateHolder.state == RollEngine.EngineState.NormalState); i++)
				driver.play(1);
			assertEquals(RollEngine.EngineState.NormalState, RollEngine.stateHolder.state);
			// the multiplayer HUD's first button shows the count of prop 1
			JungleGame.itemCounts[0].setCount(3);
			JungleGame.itemCounts[1].setCount(3);
			Keyframe button = scene.propButtons[0];
			driver.tap(button.getCenterX(), button.getCenterY());
			driver.play(2);
			assertEquals(2, JungleGame.itemCounts[1].getCount());
			assertEquals(3, JungleGame.itemCounts[0].getCount());
		} finally {
			JungleMenu.onlineMode = false;
			JungleMenu.instance.isHost = false;
		}
	}

	/** Taps prop button i; its count must go from 'have' to one less, or stay at 0. */
	private void useProp(int i, int have) {
		JungleGame.itemCounts[i].setCount(have);
		Keyframe button = scene.propButtons[i];
		driver.tap(button.getCenterX(), button.getCenterY());
		driver.play(2);
		assertEquals("prop " + i, Math.max(0, have - 1), JungleGame.itemCounts[i].getCount());
		assertNull("a prop tap fires nothing", scene.shooter.getFiredBall());
	}

	@Test
	public void treasureChestAndGemsFallToTheShooter() throws Exception {
		enterLevel();
		Keyframe[] spots = scene.sparkPoints;
		int coins = JungleMenu.instance.coins.getCount();

		// A treasure comes every 800 frames at one of the level's spark points: let the next frame
		// be the 800th.
		Field timeLeft = JungleScene.class.getDeclaredField("timeLeft");
		timeLeft.setAccessible(true);
		timeLeft.setInt(scene, -799);
		driver.play(1);
		assertEquals("a treasure shows", 1, JungleScene.treasures.size());
		int at = JungleScene.treasures.get(0).sparkIndex;
		// Colour 0 is kept off the chain, so the colour-0 shots below pop nothing and the chain
		// stays at rest for the shots that follow them.
		arrange(-1, -1);
		// A shot through another spark point takes nothing.
		Keyframe other = spots[(at + 1) % spots.length];
		shootAt(other.getCenterX(), other.getCenterY(), 0, 0);
		assertEquals(coins, JungleMenu.instance.coins.getCount());
		assertEquals("the treasure stays", 1, JungleScene.treasures.size());
		// Shot through it, the chest falls to the shooter: 10 coins.
		shootAt(spots[at].getCenterX(), spots[at].getCenterY(), 0, 0);
		for (int i = 0; i < 120 && JungleMenu.instance.coins.getCount() == coins; i++)
			driver.play(1);
		assertEquals("chest coins", coins + 10, JungleMenu.instance.coins.getCount());
		assertEquals("the treasure is taken", 0, JungleScene.treasures.size());

		// Multiplier marbles in one popped run raise the score of the next run above 500, which
		// drops gems; they fly to the shooter and are caught for score, not coins.
		RollEngine.activatePause(); // the chain stands still while the shots are aimed
		int k = nearestIndex();
		arrange(k, 2);
		for (int i = k - 2; i <= k + 2; i++)
			engine.balls.get(i).makeInvulnerable();
		shootAt(engine.balls.get(k), 0, 0);
		assertTrue("multiplier", JungleGame.getInstance().bonusMultiplier >= 5);
		k = nearestIndex();
		arrange(k, 2);
		Ball target = engine.balls.get(k);
		List<FallingItem> gems = new ArrayList<>();
		int score = 0;
		Ball front = scene.shooter.balls[0];
		front.setColorIndex(0);
		driver.tap(target.posX, target.posY);
		for (int i = 0; i < 60 && gems.isEmpty(); i++) {
			driver.play(1);
			for (Actor a : JungleScene.effects)
				if (a instanceof FallingItem && !a.finished)
					gems.add((FallingItem) a);
			score = JungleGame.getInstance().totalScore;
		}
		assertFalse("gems drop: score " + score, gems.isEmpty());
		coins = JungleMenu.instance.coins.getCount();
		for (int i = 0; i < 150 && JungleScene.effects.stream().anyMatch(a -> gems.contains(a) && !a.finished); i++)
			driver.play(1);
		for (FallingItem gem : gems) {
			assertTrue("caught at the shooter", gem.finished && Math.abs(gem.posX - BallShooter.anchorX) < 10
					&& Math.abs(gem.posY - BallShooter.anchorY) < 10);
		}
		assertTrue("gem score", JungleGame.getInstance().totalScore >= score + 200 * gems.size());
		assertEquals("gems give no coins", coins, JungleMenu.instance.coins.getCount());
	}

	private String chain() {
		StringBuilder s = new StringBuilder("[n=").append(engine.balls.size());
		for (Ball b : engine.balls)
			s.append(' ').append(b.getColorIndex()).append(b.state != 0 ? "s" + b.state : "").append('@')
					.append((int) b.getValue()).append('(').append((int) b.posX).append(',').append((int) b.posY).append(')');
		return s.append(']').toString();
	}
}
