/*
 * Handles an emptied emitter for one FlyingEnemy: notifies its listener, unregisters its particle
 * emitter from JungleScene, then marks the enemy inactive so the pool can reuse it.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.particles.ParticleEmitter;

class ParticleDoneCallback implements ParticleEmitter.EmptyListener {
   final FlyingEnemy owner;

   ParticleDoneCallback(FlyingEnemy enemy) {
      this.owner = enemy;
   }

   @Override
   public void onEmpty() {
      this.owner.listener.onFinished();
      JungleScene.removeEmitter(this.owner.particle);
      this.owner.setActive(false);
   }
}
