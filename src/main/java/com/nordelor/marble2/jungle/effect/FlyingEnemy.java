/*
 * Pools flying pieces that each carry their own particle emitter and either home in on the
 * BallShooter anchor or fall under gravity, bouncing off the side edges. obtain reuses an idle
 * instance built from the same .bin file, or fills the first empty slot, and doubles the array
 * when all slots are active. reset places the piece, picks a random launch velocity, retints its
 * emitter and registers it with JungleScene. update moves the piece and, once it leaves the play
 * area or reaches the anchor, sets the emitter's max life to 0. ParticleDoneCallback then notifies
 * the listener, unregisters the emitter and deactivates the instance when the emitter reports
 * empty.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.assets.FileResolver;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.effect.tint.ColorTint;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleMenu;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.effect.pst.node.ParticleSystem;
import com.nordelor.particles.ParticleEmitter;

import java.io.IOException;
import java.io.InputStream;

public class FlyingEnemy extends Actor {
	private static FlyingEnemy[] pool = new FlyingEnemy[32];
	/**
	 * Loaded from se2.bin by the first constructor and shared by every instance; each instance
	 * creates its own emitter from it. releaseAll leaves it loaded.
	 */
	public static ParticleSystem sharedEffects;
	public float x;
	public float y;
	public AnimationPlayer sprite;
	public ParticleEmitter particle;
	public float velocityX;
	public float velocityY;
	public float gravity;
	private int colorIndex;
	private float startX;
	private float startY;
	private float homingSpeed;
	/**
	 * Indexed by colorIndex - 1, so colorIndex must be 1 to 8; colorIndex 3 reads entry 2. The two
	 * tables differ at entries 0, 6 and 7, and JungleMenu.onlineMode selects which one applies.
	 */
	public final int[] hitColors = new int[] { 16711680, 65280, 65280, 65280,
			65280, 65280, 16711680, 16711680 };
	public final int[] normalColors = new int[] { 65280, 65280, 65280, 65280,
			65280, 65280, 65280, 65280 };
	private ColorTint colorFilter;

	public FlyingEnemy(String path, int colorIndex, boolean loadAll, float x,
			float y, float startX, float startY) {
		if (loadAll) {
			this.sprite = new AnimationPlayer(path, true, true);
		} else {
			this.sprite = new AnimationPlayer(path);
		}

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

		this.particle = sharedEffects.createEffect(true);
		this.particle.setTimeStep(0.05F);
		int color;
		if (JungleMenu.onlineMode) {
			color = this.hitColors[colorIndex - 1];
		} else {
			color = this.normalColors[colorIndex - 1];
		}

		this.colorFilter = new ColorTint(color);
		// The tint modifier is kept in a field so reset can recolour the same emitter on reuse.
		this.particle.addSpawnModifier(this.colorFilter);
		this.reset(colorIndex, x, y, startX, startY);
	}

	public static FlyingEnemy obtain(String path, int colorIndex, boolean loadAll,
			float x, float y, float startX, float startY) {
		if (!path.endsWith(".bin")) {
			path = path + ".bin";
		}

		int index = 0;

		FlyingEnemy[] grown;
		int i;
		while (true) {
			if (index < pool.length) {
				if (pool[index] == null) {
					pool[index] = new FlyingEnemy(path, colorIndex, loadAll, x, y,
							startX, startY);
					return pool[index];
				}

				// an idle pooled instance is reused only if it was built from the same file
				if (!pool[index].active && pool[index].sprite.current.name.equals(path)) {
					break;
				}

				++index;
				continue;
			}

			grown = new FlyingEnemy[2 * pool.length];

			for (i = 0; i < pool.length; ++i) {
				grown[i] = pool[i];
			}

			pool = grown;
			return obtain(path, colorIndex, loadAll, x, y, startX, startY);
		}

		return pool[index].reset(colorIndex, x, y, startX, startY);
	}

	public static void releaseAll() {
		for (int i = 0; i < pool.length; ++i) {
			if (pool[i] != null) {
				pool[i].releaseSprite();
				pool[i] = null;
			}
		}
	}

	private void releaseSprite() {
		sprite.release();
		sprite = null;
	}

	@Override
	public void draw(FontBatch batch, float originX, float originY) {
		if (!finished) {
			float drawX = x;
			float drawY = y;
			batch.setBlend(true);
			int color;
			// The tint follows JungleMenu.onlineMode at draw time. The particle colour is only
			// picked at construction and reset.
			if (JungleMenu.onlineMode) {
				color = this.hitColors[this.colorIndex - 1];
			} else {
				color = this.normalColors[this.colorIndex - 1];
			}

			batch.applyColor(color);
			sprite.getAnimation().frames[0]
					.drawRotated(batch, drawX + originX, drawY + originY, 0.0F, false,
							1.2F, 1.2F);
			batch.applyColor(-1);
			sprite.drawAt(batch, drawX + originX, drawY + originY);
			batch.setBlend(false);
		}
	}

	public FlyingEnemy reset(int colorIndex, float x, float y, float startX,
			float startY) {
		this.x = x;
		this.y = y;
		this.colorIndex = colorIndex;
		this.startX = startX;
		this.startY = startY;
		finished = false;
		active = true;
		sprite.setRotation(0.0F);
		sprite.setScale(0.8F);
		sprite.setAnimation(colorIndex, -1);
		// With r from Util.nextFloat, velocityX = 6r - 3 and velocityY = -(2 + 2r'). r = 0.5 gives
		// 0 and r' = 0.5 gives -3: an initial move toward smaller y that a gravity of 0.2 cancels
		// after 15 updates.
		velocityX = 6.0F * Util.nextFloat() - 3.0F;
		velocityY = -(2.0F + 2.0F * Util.nextFloat());
		gravity = 0.2F;
		homingSpeed = 20.0F;
		int color;
		if (JungleMenu.onlineMode) {
			color = this.hitColors[this.colorIndex - 1];
		} else {
			color = this.normalColors[this.colorIndex - 1];
		}

		this.colorFilter.setColor(color);
		// A very long life keeps the emitter running while the piece flies; update sets it to 0
		// when the piece finishes.
		this.particle.setMaxLife(Integer.MAX_VALUE);
		this.particle.setPosition(x, y);
		this.particle.setTimeStep(0.03F);
		// Every reset registers the emitter and attaches a new ParticleDoneCallback, which
		// unregisters it once it empties.
		JungleScene.addEmitter(this.particle);
		this.particle.setEmptyListener(new ParticleDoneCallback(this));
		return this;
	}

	@Override
	public void release() {
		active = false;
	}

	@Override
	public void update() {
		if (!finished) {
			particle.setPosition(x, y);
			float[] step;
			// With aimMode 0 or 1, every colour moves straight at the anchor; in other modes only
			// colour 8 does.
			if (BallShooter.instance.aimMode != 0
					&& BallShooter.instance.aimMode != 1) {
				// colour 8 homes in on the shooter, the others fall and bounce off the sides
				if (this.colorIndex == 8) {
					step = this.computeDirection(this.x, this.y,
							BallShooter.anchorX, BallShooter.anchorY,
							this.homingSpeed);
					this.x += step[0];
					this.y += step[1];
				} else {
					velocityY += gravity;
					x += velocityX;
					y += velocityY;
					// The two additions step back past the edge. With vx 2 and x at 481 past a
					// width of 480, vx becomes -2 and x ends at 477.
					if (x > GameState.designWidth || x < 0.0F) {
						velocityX = -velocityX;
						x += velocityX;
						x += velocityX;
					}
				}
			} else {
				step = this.computeDirection(this.x, this.y,
						BallShooter.anchorX, BallShooter.anchorY,
						this.homingSpeed);
				this.x += step[0];
				this.y += step[1];
			}

			sprite.replay();
			if (this.isOffScreen()) {
				this.finished = true;
				// The emitter is left registered here; ParticleDoneCallback removes it and
				// deactivates this piece when the emitter reports empty.
				this.particle.setMaxLife(0);
			} else {
				// aimMode 0 needs the piece within 10 of the anchor on both axes. Other modes
				// accept up to 75 horizontally and 25 vertically.
				if (BallShooter.instance.aimMode == 0) {
					if (Math.abs(this.y - BallShooter.anchorY) < 10.0F
							&& Math.abs(this.x - BallShooter.anchorX) < 10.0F) {
						this.finished = true;
						this.particle.setMaxLife(0);
					}
				} else if (Math.abs(this.y - BallShooter.anchorY) < 25.0F
						&& Math.abs(this.x - BallShooter.anchorX) < 75.0F) {
					this.finished = true;
					this.particle.setMaxLife(0);
				}

			}
		}
	}

	public boolean isOffScreen() {
		boolean offScreen;
		// In landscape the bounds are inset by half the width-height difference. With a width of
		// 800 and a height of 480, x must stay within 160 to 640 and y within -160 to 640.
		if (JungleGame.landscape) {
			offScreen = this.x > GameState.designWidth
					- (GameState.designWidth - GameState.designHeight) / 2
					|| this.x < (GameState.designWidth - GameState.designHeight)
							/ 2
					|| this.y < (GameState.designHeight - GameState.designWidth)
							/ 2
					|| this.y > GameState.designHeight
							- (GameState.designHeight - GameState.designWidth)
							/ 2;
		} else {
			offScreen = this.x > GameState.designWidth || this.x < 0.0F
					|| this.y < 0.0F || this.y > GameState.designHeight;
		}

		return offScreen;
	}
}
