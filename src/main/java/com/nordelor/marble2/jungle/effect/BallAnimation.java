/*
 * Pools ball-coloured animation effects. obtain hands out a BallAnimation from a static array: it
 * builds one in the first empty slot, or resets an idle one whose sprite came from the same .bin
 * file, and doubles the array when every slot is taken. Each instance is drawn tinted with
 * Ball.colors[colorIndex] at 1.5 scale. It finishes, notifying its listener, once its countdown is
 * spent and the sprite reports done. release only marks an instance idle for reuse, while
 * releaseAll frees every sprite and empties the pool.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.core.Ball;

public class BallAnimation extends Actor {
   private static BallAnimation[] pool = new BallAnimation[32];
   public AnimationPlayer sprite;
   private static int poolCursor = 0;
   public float offsetX;
   public float offsetY;
   public int colorIndex;
   public int life;
   private int frameCount;
   private boolean additive;

   public BallAnimation(String path, int colorIndex, boolean loadAll, float offsetX, float offsetY, boolean additive) {
      if(loadAll) {
         this.sprite = new AnimationPlayer(path, true, true);
      } else {
         this.sprite = new AnimationPlayer(path);
      }

      this.reset(colorIndex, offsetX, offsetY, additive, -1);
   }

   /**
    * Appends .bin first so the path is compared with pooled sprite names in the same form. When
    * every slot is busy, e.g. 32 active entries, the array grows to 64 and the recursive call
    * lands on empty slot 32. Instances made here are never additive.
    */
   public static BallAnimation obtain(String path, int colorIndex, boolean loadAll, float offsetX, float offsetY) {
      if(!path.endsWith(".bin")) {
         path = path + ".bin";
      }

      int index = 0;

      BallAnimation[] grown;
      int i;
      while(true) {
         if(index >= pool.length) {
            grown = new BallAnimation[2 * pool.length];

            for(i = 0; i < pool.length; ++i) {
               grown[i] = pool[i];
            }

            pool = grown;
            return obtain(path, colorIndex, loadAll, offsetX, offsetY);
         }

         if(pool[index] == null) {
            pool[index] = new BallAnimation(path, colorIndex, loadAll, offsetX, offsetY, false);
            return pool[index];
         }

         // an idle pooled instance is reused only if it was built from the same file
         if(!pool[index].active && pool[index].sprite.current.name.equals(path)) {
            return pool[index].reset(colorIndex, offsetX, offsetY, false, -1);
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
    * A life of -1 turns the countdown off, so finishing then waits only on sprite.isDone().
    * frameCount is not cleared, so the replay parity carries over between reuses.
    */
   public BallAnimation reset(int colorIndex, float offsetX, float offsetY, boolean additive, int life) {
      this.colorIndex = colorIndex;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.finished = false;
      this.active = true;
      this.additive = additive;
      this.life = life;
      this.sprite.setRotation(0.0F);
      this.sprite.setAnimation(Util.randomInRange(2, 5), 1);
      return this;
   }

   @Override
   public void draw(FontBatch batch, float originX, float originY) {
      if(!this.finished) {
         if(this.additive) {
            batch.setBlend(true);
         }

         // colorIndex must be a valid index into Ball.colors.
         batch.applyColor(Ball.colors[this.colorIndex]);
         this.sprite.getCurrentFrame().drawRotated(batch, originX + this.offsetX, originY + this.offsetY, 0.0F, false, 1.5F, 1.5F);
         batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         if(this.additive) {
            batch.setBlend(false);
         }
      }

   }

   @Override
   public void release() {
      this.active = false;
   }

   @Override
   public void update() {
      if(!this.finished) {
         // replay runs on every second update, so the sprite advances at half the update rate.
         ++this.frameCount;
         if(this.frameCount % 2 == 0) {
            this.sprite.replay();
         }

         // A life of 3 steps through 2, 1, 0 and -1, so the finish check can first pass on the
         // fourth update.
         if(this.life >= 0) {
            --this.life;
         }

         if(this.life == -1 && this.sprite.isDone()) {
            this.finished = true;
            this.listener.onFinished();
         }
      }

   }
}
