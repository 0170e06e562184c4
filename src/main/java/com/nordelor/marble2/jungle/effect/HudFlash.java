/*
 * Pools a shrinking flash that draws frame 19 of the UI_Game sprite, starting at three times its
 * size. obtain reuses any idle pooled instance or fills the first empty slot, and doubles the
 * array when all slots are active. releaseAll frees every sprite and empties the pool. Each update
 * shrinks the scale by 0.1. Once the scale falls below 0.1, the flash finishes and notifies its
 * listener.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;

public class HudFlash extends Actor {
   private static HudFlash[] pool = new HudFlash[32];
   public AnimationPlayer sprite;
   private static int poolCursor = 0;
   private float scale;
   public float x;
   public float y;

   public HudFlash(float x, float y) {
      this.sprite = new AnimationPlayer(GameConfig.resPath + "UI_Game", true, true);
      this.reset(x, y);
   }

   public static HudFlash obtain(float x, float y) {
      int index = 0;

      while(true) {
         if(index >= pool.length) {
            HudFlash[] grown = new HudFlash[2 * pool.length];

            for(int i = 0; i < pool.length; ++i) {
               grown[i] = pool[i];
            }

            pool = grown;
            return obtain(x, y);
         }

         if(pool[index] == null) {
            pool[index] = new HudFlash(x, y);
            return pool[index];
         }

         if(!pool[index].active) {
            return pool[index].reset(x, y);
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
         // One fixed frame is drawn and the sprite is never replayed, so the flash changes only
         // through its scale.
         this.sprite.getFrame(19).drawRotated(batch, originX + this.x, originY + this.y, 0.0F, false, this.scale, this.scale);
      }

   }

   public HudFlash reset(float x, float y) {
      this.x = x;
      this.y = y;
      this.finished = false;
      this.active = true;
      this.scale = 3.0F;
      return this;
   }

   @Override
   public void release() {
      this.active = false;
   }

   @Override
   public void update() {
      if(!this.finished) {
         // shrinks from 3x until it vanishes
         this.scale -= 0.1F;
         // From 3.0 the scale reaches about 0.1 after 29 steps. Float rounding decides whether the
         // finish comes on that update or the next.
         if(this.scale < 0.1F) {
            this.finished = true;
            this.listener.onFinished();
         }
      }

   }
}
