/*
 * Pooled collectible that falls, or homes in on the shooter's anchor, trailing a tinted particle
 * emitter, and awards score or coins when caught. init resets motion, tint and emitter and
 * registers the emitter with the scene. Each update moves the item, then ends it either off screen
 * or on a catch by setting the emitter's max life to 0. When the emitter runs empty,
 * ItemCompleteListener removes it and deactivates the item.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.effect.tint.ColorTint;
import com.nordelor.marble2.effect.pst.node.ParticleSystem;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.LevelData;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.particles.ParticleEmitter;

import java.io.IOException;
import java.io.InputStream;

public class FallingItem extends Actor {
	public float posX, posY;
	public int highlight;
	public float velocityX, velocityY;

	public AnimationPlayer sprite;
	private int type;
	private ColorTint tint;
	public ParticleEmitter particles;
	public static ParticleSystem sharedEffects;
	public float gravity;
	private float anchorX, anchorY;
	private float homingSpeed;
	/**
	 * Tint colours indexed by type. Indexes 2, 7, 8 and 9 are the same yellow, and a type outside
	 * 0 to 9 makes colors[type] throw.
	 */
	public final int[] colors = new int[] { 0xff0000, 0xff00, 0xffff00,
			0x88ff, 0x9a03fd, 0xffffff, 0x444444, 0xffff00, 0xffff00, 0xffff00 };

	private static FallingItem[] pool = new FallingItem[32];

	public FallingItem(String animFile, int type, boolean shared, float x,
			float y, float anchorX, float anchorY) {
		if (shared)
			sprite = new AnimationPlayer(animFile, true, true);
		else
			sprite = new AnimationPlayer(animFile);

		// The particle data is read once into a static shared by all items. A read failure is only
		// printed, and construction carries on.
		if (sharedEffects == null) {
			sharedEffects = new ParticleSystem();
			try (InputStream is = FileResolver
					.resolveDefault(GameConfig.particlePath + "se2.bin")
					.read()) {
				sharedEffects.readFromStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		particles = sharedEffects.createEffect(true);
		particles.setTimeStep(0.05f);

		tint = new ColorTint(colors[type]);
		particles.addSpawnModifier(tint);

		init(type, x, y, anchorX, anchorY);
	}

	public static FallingItem obtain(String animFile, int type, boolean shared,
			float x, float y, float anchorX, float anchorY) {
		// The suffix is normalised before the scan because reuse compares this exact string with
		// the sprite's current name.
		if (!animFile.endsWith(".bin"))
			animFile = animFile + ".bin";
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new FallingItem(animFile, type, shared, x, y, anchorX, anchorY);
				return pool[i];
			} else if (!pool[i].active
					&& pool[i].sprite.current.name.equals(animFile)) {
				return pool[i].init(type, x, y, anchorX, anchorY);
			}
		}
		// pool is full: double its size and retry
		FallingItem[] tmp = new FallingItem[pool.length * 2];
		for (int i = 0; i < pool.length; i++)
			tmp[i] = pool[i];
		pool = tmp;
		return obtain(animFile, type, shared, x, y, anchorX, anchorY);
	}

	/**
	 * Releases each sprite and empties every slot, so later obtain calls build new items. The
	 * static sharedEffects stays loaded.
	 */
	public static void releaseAll() {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null)
				pool[i].releaseSprite();
			pool[i] = null;
		}
	}

	private void releaseSprite() {
		sprite.release();
		sprite = null;
	}

	public FallingItem init(int type, float x, float y, float anchorX, float anchorY) {
		posX = x;
		posY = y;
		this.type = type;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		finished = false;
		active = true;
		sprite.setRotation(0);
		sprite.setScale(0.8f);
		sprite.setAnimation(type, -1);

		// With nextFloat between 0 and 1, velocityX spans -3 to 3 and velocityY -4 to -2. Gravity
		// of 0.15 then reverses the vertical motion after about 13 to 27 updates.
		velocityX = (6 * Util.nextFloat()) - 3;
		velocityY = -((2 * Util.nextFloat()) + 2);
		gravity = 0.15f;
		homingSpeed=10+Util.randomInRange(-4, 4);
		
		tint.setColor(colors[type]);
		// The huge max life keeps the emitter alive while the item is; update drops it to 0 so the
		// emitter drains and triggers its empty listener.
		particles.setMaxLife(Integer.MAX_VALUE);
		particles.setPosition(x, y);
		particles.setTimeStep(0.03f);
		JungleScene.addEmitter(particles);
		particles
				.setEmptyListener(new ItemCompleteListener(FallingItem.this));

		return this;
	}

	@Override
	public void draw(FontBatch batch, float originX, float originY) {
		if (!finished) {
			float x = posX;
			float y = posY;

			// highlight 1 tints green and 2 red; any other value keeps the batch's current colour.
			if (highlight == 1)
				batch.setColor(0f, 1f, 0f, 1f);
			else if (highlight == 2)
				batch.setColor(1f, 0f, 0f, 1f);

			sprite.drawAt(batch, x + originX, y + originY);

			// additive pass for a glow
			batch.setBlendFunction(770, 1);
			batch.setColor(1f, 1f, 1f, 0.5f);
			sprite.drawAt(batch, x + originX, y + originY);

			batch.setColor(1f, 1f, 1f, 1f);
			// Restores standard alpha blending (GL SRC_ALPHA, ONE_MINUS_SRC_ALPHA) so later draws
			// are not additive.
			batch.setBlendFunction(770, 771);
		}
	}

	@Override
	public void release() {
		active = false;
	}

	@Override
	public void update() {

		if (!finished) {
			particles.setPosition(posX, posY);

			// In aim modes 0 and 1 every item homes in at homingSpeed per update. In other modes only
			// type 8 does, and the rest fall and bounce off the side edges.
			if (BallShooter.instance.aimMode == 0 || BallShooter.instance.aimMode == 1) {
				float direction[] = computeDirection(posX, posY, BallShooter.anchorX,
						BallShooter.anchorY, homingSpeed);
				posX += direction[0];
				posY += direction[1];
			} else {
				if (type == 8) {
					float direction[] = computeDirection(posX, posY, BallShooter.anchorX,
							BallShooter.anchorY, homingSpeed);
					posX += direction[0];
					posY += direction[1];
				} else {
					velocityY += gravity;
					posX = posX + velocityX;
					posY = posY + velocityY;

					// On crossing a side edge the x velocity flips and is applied twice, once to
					// undo the overshoot and once to move inward. For example, with width 480,
					// posX 482 and velocityX 4 become 474 and -4.
					if (posX > GameState.designWidth || posX < 0) {
						velocityX = -velocityX;
						posX += velocityX;
						posX += velocityX;
					}
				}
			}

			sprite.replay();
			if (isOutOfBounds()) {
				finished = true;
				particles.setMaxLife(0);
			} else {
				// Catch test: aim mode 0 needs both axes within 10 of the anchor. Other modes
				// accept within 75 horizontally and 25 vertically.
				if (BallShooter.instance.aimMode == 0) {
					if (Math.abs(posY - BallShooter.anchorY) < 10
							&& Math.abs(posX - BallShooter.anchorX) < 10) {
						// 200 points are added for every type, but only non-coin types show the
						// value addScore returns. Type 7 shows and adds (sceneIndex + 1) * 5
						// coins, e.g. 15 at scene index 2, and type 8 adds 10.
						int curScore = JungleGame.getInstance().addScore(200);
						if (type == 7) {
							JungleScene.addEffect(FloatingText.obtain(
									"+"
											+ ((JungleScene.instance.sceneIndex + 1) * 5)
											+ " COINS", colors[type], posX,
									posY));
							JungleMenu.instance.coins
									.add(((JungleScene.instance.sceneIndex + 1) * 5));
							SoundPlayer.playByName("catch_coin");
						} else if (type == 8) {
							if (LevelData.coinBonus[JungleScene.instance.levelNumber]) {
								JungleScene.addEffect(FloatingText.obtain(
										"+10 " + "COINS", colors[type], posX,
										posY));
								JungleMenu.instance.coins.add(10);
							} else {
								JungleScene.addEffect(FloatingText.obtain(
										"+10 " + "COINS", colors[type], posX,
										posY));
								JungleMenu.instance.coins.add(10);
							}
							SoundPlayer.playByName("catch_coin");
						} else {
							JungleScene.addEffect(FloatingText.obtain("+"
									+ curScore, colors[type], posX, posY));
							SoundPlayer.playByName("catch_gem");
						}
						finished = true;
						particles.setMaxLife(0);
					}
				} else {
					if (Math.abs(posY - BallShooter.anchorY) < 25
							&& Math.abs(posX - BallShooter.anchorX) < 75) {
						int curScore = JungleGame.getInstance().addScore(200);
						if (type == 7) {
							JungleScene.addEffect(FloatingText.obtain(
									"+"
											+ ((JungleScene.instance.sceneIndex + 1) * 5)
											+ " COINS", colors[type], posX,
									posY));
							JungleMenu.instance.coins
									.add(((JungleScene.instance.sceneIndex + 1) * 5));
							SoundPlayer.playByName("catch_coin");
						} else if (type == 8) {
							if (LevelData.coinBonus[JungleScene.instance.levelNumber]) {
								JungleScene.addEffect(FloatingText.obtain(
										"+10 " + "COINS", colors[type], posX,
										posY));
								JungleMenu.instance.coins.add(10);
							} else {
								JungleScene.addEffect(FloatingText.obtain(
										"+10 " + "COINS", colors[type], posX,
										posY));
								JungleMenu.instance.coins.add(10);
							}
							SoundPlayer.playByName("catch_coin");
						} else {
							JungleScene.addEffect(FloatingText.obtain("+"
									+ curScore, colors[type], posX, posY));
							SoundPlayer.playByName("catch_gem");
						}
						finished = true;
						particles.setMaxLife(0);
					}
				}
			}
		}
	}

	/**
	 * In landscape, x must stay inside a band as wide as designHeight centred on the screen, e.g.
	 * 160 to 640 for 800 by 480. The y limits use the same difference with its sign reversed.
	 * Otherwise the full design area applies.
	 */
	public boolean isOutOfBounds() {
		// while paused the visible area is centred between width and height
		if (JungleGame.landscape)
			return posX > GameState.designWidth - (GameState.designWidth - GameState.designHeight) / 2 ||
			posX < ((GameState.designWidth - GameState.designHeight) / 2) ||
			posY < (GameState.designHeight - GameState.designWidth) /2|| 
			posY > GameState.designHeight + (GameState.designHeight - GameState.designWidth) /2;
		return posX > GameState.designWidth || posX < 0 || posY < 0
				|| posY > GameState.designHeight;
	}
}
