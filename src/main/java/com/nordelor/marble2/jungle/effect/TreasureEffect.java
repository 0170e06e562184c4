/*
 * Pools treasure sparkles that play animation 9 of the treasures sprite at 0.8 scale for a fixed
 * lifetime. obtain reuses any idle pooled instance or fills the first empty slot, and doubles the
 * array when all slots are active. releaseAll frees every sprite and empties the pool. Each draw
 * renders the sprite twice, the second time additively. update counts life down from 400 updates
 * before finishing.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;

public class TreasureEffect extends Actor {
   private static TreasureEffect[] pool = new TreasureEffect[32];
   public AnimationPlayer sprite;
   private static int poolCursor = 0;
   public float x;
   public float y;
   public int sparkIndex;
   public int life;

   public TreasureEffect(float x, float y, int sparkIndex) {
      this.sprite = new AnimationPlayer(GameConfig.resPath + "treasures", true, true);
      this.reset(x, y, sparkIndex);
   }

   public static TreasureEffect obtain(float x, float y, int sparkIndex) {
      int index = 0;

      while(true) {
         if(index >= pool.length) {
            TreasureEffect[] grown = new TreasureEffect[2 * pool.length];

            for(int i = 0; i < pool.length; ++i) {
               grown[i] = pool[i];
            }

            pool = grown;
            return obtain(x, y, sparkIndex);
         }

         if(pool[index] == null) {
            pool[index] = new TreasureEffect(x, y, sparkIndex);
            return pool[index];
         }

         if(!pool[index].active) {
            return pool[index].reset(x, y, sparkIndex);
         }

         ++index;
      }
   }

   public static void releaseAll() {
      poolCursor = 0;

      for(int i = 0; i < pool.length; ++i) {
         if(pool[i] != null) {
            pool[i].releaseSprite();
            pool[i] = null;
         }
      }

   }

   private void releaseSprite() {
      this.sprite.release();
      this.sprite = null;
   }

   @Override
   public void draw(FontBatch batch, float originX, float originY) {
      if(!this.finished) {
         this.sprite.drawAt(batch, this.x + originX, this.y + originY);
         // second pass with additive blending for the glow
         batch.setBlendFunction(770, 1);
         this.sprite.drawAt(batch, this.x + originX, this.y + originY);
         // Sets the (770, 771) pair back so draws after this one are not additive.
         batch.setBlendFunction(770, 771);
      }

   }

   public TreasureEffect reset(float x, float y, int sparkIndex) {
      this.x = x;
      this.y = y;
      this.sparkIndex = sparkIndex;
      this.finished = false;
      this.active = true;
      this.life = 400;
      this.sprite.setRotation(0.0F);
      this.sprite.setScale(0.8F);
      this.sprite.setAnimation(9, -1);
      return this;
   }

   @Override
   public void release() {
      this.active = false;
   }

   @Override
   public void update() {
      // No listener is notified when this effect finishes.
      if(!this.finished) {
         this.sprite.replay();
         if(this.life > 0) {
            --this.life;
         }

         // A life of 400 reaches 0 on the 400th update, which finishes the effect. A negative life
         // set through the public field never reaches this check, so then only kill ends it.
         if(this.life == 0) {
            this.kill();
         }
      }

   }

   /**
    * Ends the effect at once, ahead of its countdown. The instance stays unavailable to obtain
    * until release is called.
    */
   public void kill() {
      this.finished = true;
   }
}
