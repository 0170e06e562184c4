/*
 * Plays the particle/end.p effect. Static initialization creates the effect and an empty active
 * list. initEffects loads the file, builds a pool holding one instance and makes that instance the
 * only active effect. renderEffects draws each active effect at the given point, advancing it by
 * the frame delta, and frees and removes it once complete. The list then stays empty until
 * initEffects runs again.
 */
package com.nordelor.marble2.jungle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.font.FontBatch;

public class ParticleManager {
	public static ParticleEffectPool particlePool;
	public static ParticleEffectPool.PooledEffect pooledEffect;
	public static ParticleEffect particleEffect;
	public static Array<ParticleEffectPool.PooledEffect> activeEffects;
	static {
		particleEffect = new ParticleEffect();
		activeEffects = new Array<ParticleEffectPool.PooledEffect>();
	}
	public static void initEffects() {
		particleEffect.load(Gdx.files.internal(GameConfig.basePath + "particle/end.p"), Gdx.files.internal(GameConfig.basePath
				+ "particle/"));
		// libGDX pool with initial capacity 1 and a maximum of 1 free object.
		particlePool = new ParticleEffectPool(particleEffect, 1, 1);
		pooledEffect = particlePool.obtain();
		// Clearing first means each call leaves exactly one active effect.
		activeEffects.clear();
		activeEffects.add(pooledEffect);
	}

	public static void renderEffects(FontBatch fontBatch, float offsetX,
			float offsetY) {
		// Drawing is clipped to the design area, and the previous clip is restored afterwards.
		fontBatch.clip(0, 0, GameState.designWidth, GameState.designHeight);
		// Iterates backwards so removeIndex does not shift entries that are still unvisited.
		for (int i = activeEffects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = activeEffects.get(i);
			effect.setPosition(offsetX, offsetY);
			effect.draw(fontBatch, Gdx.graphics.getDeltaTime());
			if (effect.isComplete()) {
				effect.free();
				activeEffects.removeIndex(i);
			}
		}
		fontBatch.restoreClip();
	}

}
