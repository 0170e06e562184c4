/*
 * Pooled animated sprite effects loaded from .bin animation files. obtain reuses an inactive
 * sprite already bound to the same file or creates a new one, and reset restarts it with a random
 * animation. update advances the sprite until its lifetime and animation have both run out, then
 * notifies the inherited listener. release frees the slot for reuse.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;

public class PooledSprite extends Actor {
	
	private static PooledSprite[] pool = new PooledSprite[32];
	private static int poolCount = 0;

	public int type;

	public int lifetime;
	public AnimationPlayer animation;

	private boolean additive;
	public float offsetX;
	public float offsetY;
	
	private int tick;

	/**
	 * Names are normalised to end in .bin before matching, so "fx" and "fx.bin" share sprites, and
	 * a full pool doubles like FadingLabel's; sprites handed out here always get additive false
	 * and lifetime -1.
	 */
	public static PooledSprite obtain(String name, int type, boolean threadSafe, float offsetX, float offsetY) {
		if (!name.endsWith(".bin")) {
			name = name + ".bin";
		}
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] == null) {
				pool[i] = new PooledSprite(name, type, threadSafe, offsetX, offsetY, false);
				return pool[i];
			} else if (!pool[i].active && pool[i].animation.current.name.equals(name)) {
				return pool[i].reset(type, offsetX, offsetY, false, -1);
			}
		}
		PooledSprite[] grown = new PooledSprite[pool.length * 2];
		for (int i = 0; i < pool.length; i++) {
			grown[i] = pool[i];
		}
		pool = grown;
		return obtain(name, type, threadSafe, offsetX, offsetY);
	}

	public static void releaseAll() {
		poolCount = 0;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i] != null) {
				pool[i].dispose();
				pool[i] = null;
			}
		}
	}

	private void dispose() {
		animation.release();
		animation = null;
	}

	public PooledSprite(final String name, final int type, final boolean threadSafe, final float offsetX,
			final float offsetY, boolean additive) {
		if (threadSafe) {
			animation = new AnimationPlayer(name, true, true);
		} else {
			animation = new AnimationPlayer(name);
		}
		this.reset(type, offsetX, offsetY, additive, -1);
	}

	public PooledSprite reset(final int type, final float offsetX,
			final float offsetY, boolean additive, int lifetime) {
		this.type = type;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		finished = false;
		active = true;
		this.additive = additive;
		this.lifetime = lifetime;
		animation.setRotation(0);
		animation.setAnimation(Util.randomInRange(2, 5), 1);
		return this;
	}

	/**
	 * The animation is replayed on every second tick. A non-negative lifetime counts down by one
	 * per update, e.g. 2 becomes 1, 0, -1 over three updates. The sprite finishes and calls
	 * listener.onFinished only once lifetime is -1 and the animation is done, so listener must be
	 * set.
	 */
	@Override
	public void update() {
		if (!finished) {
			tick++;
			if(tick%2==0) animation.replay();
			if (lifetime >= 0)
				lifetime--;
			if (lifetime == -1 && animation.isDone()) {
				finished = true;
				listener.onFinished();
			}
		}
	}

	@Override
	public void release() {
		active = false;
	}

	@Override
	public void draw(final FontBatch batch, final float offsetX, final float offsetY) {
		if (!finished) {
			// Additive sprites switch blending on only for their own frame and off again, and the
			// colour is reset to opaque white after drawing.
			if (additive) {
				batch.setBlend(true);
			}
			animation.getCurrentFrame().drawRotated(batch, offsetX + this.offsetX, offsetY+ this.offsetY, 0, false, 2, 2);
			batch.setColor(1, 1, 1, 1);
			if (additive) {
				batch.setBlend(false);
			}
		}
	}
}
