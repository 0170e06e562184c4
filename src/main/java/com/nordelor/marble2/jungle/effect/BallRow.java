/*
 * Pools a flash of the Balls sprite, drawn as two layered frames at a rotation of 90 minus the
 * inherited rotation, with its own alpha and optional additive blending. obtain reuses any idle
 * pooled row or fills the first empty slot, and doubles the array when all slots are busy.
 * releaseAll frees every sprite and empties the pool. Each row counts its life down from 30 and
 * then reports to its Callback. That callback defaults to a no-op, so finishing works with no
 * listener attached.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;

public class BallRow extends Actor {
   private static BallRow[] pool = new BallRow[32];
   public AnimationPlayer sprite;
   private static int poolCursor = 0;
   public float offsetX;
   public float offsetY;
   public int life;
   private boolean additive;
   /**
    * Used in place of Actor's listener: setListener stores into this field, and update calls it.
    */
   public Callback callback;
   /**
    * Reset to 1.0 on reuse; draw uses it as the batch alpha for both frames.
    */
   public float alpha;

   public BallRow(float rotation, float offsetX, float offsetY, boolean additive) {
      this.callback = new EmptyCallback(this);
      this.sprite = new AnimationPlayer(GameConfig.resPath + "Balls", true, true);
      this.reset(rotation, offsetX, offsetY, additive);
   }

   public static BallRow obtain(float rotation, float offsetX, float offsetY, boolean additive) {
      int index = 0;

      while(true) {
         if(index >= pool.length) {
            BallRow[] grown = new BallRow[2 * pool.length];

            for(int i = 0; i < pool.length; ++i) {
               grown[i] = pool[i];
            }

            pool = grown;
            return obtain(rotation, offsetX, offsetY, additive);
         }

         if(pool[index] == null) {
            pool[index] = new BallRow(rotation, offsetX, offsetY, additive);
            return pool[index];
         }

         if(!pool[index].active) {
            return pool[index].reset(rotation, offsetX, offsetY, additive);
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

   /**
    * Routes any listener set through Actor into callback, so it receives the onFinished call made
    * by update.
    */
   @Override
   public Actor setListener(Callback listener) {
      return this.setCallback(listener);
   }

   @Override
   public void draw(FontBatch batch, float originX, float originY) {
      if(!this.finished) {
         if(this.additive) {
            batch.setBlendFunction(770, 1);
         }

         batch.setColor(1.0F, 1.0F, 1.0F, this.alpha);
         // two frames, two apart, starting at a random one
         int frame = Util.nextBoundedInt(this.sprite.getFrameCount());
         this.sprite.getAnimation().frames[frame].drawRotated(batch, originX + this.offsetX, originY + this.offsetY, 90.0F + -this.rotation, true, 1.0F, 1.0F);
         this.sprite.getAnimation().frames[(frame + 2) % this.sprite.getFrameCount()].drawRotated(batch, originX + this.offsetX, originY + this.offsetY, 90.0F + -this.rotation, true, 1.0F, 1.0F);
         batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         if(this.additive) {
            // Sets the (770, 771) pair back so later draws do not keep the (770, 1) mode.
            batch.setBlendFunction(770, 771);
         }
      }

   }

   public BallRow reset(float rotation, float offsetX, float offsetY, boolean additive) {
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.finished = false;
      this.active = true;
      this.additive = additive;
      this.life = 30;
      this.alpha = 1.0F;
      this.rotation = rotation;
      this.sprite.setAnimation(14, 2);
      return this;
   }

   public BallRow setCallback(Callback callback) {
      this.callback = callback;
      return this;
   }

   @Override
   public void release() {
      this.active = false;
   }

   @Override
   public void update() {
      if(!this.finished) {
         this.sprite.replay();
         // A life of 30 falls to -1 after 31 updates, and the 32nd update finishes the row and
         // calls the callback.
         if(this.life >= 0) {
            --this.life;
         } else {
            this.finished = true;
            this.callback.onFinished();
         }
      }

   }
}
