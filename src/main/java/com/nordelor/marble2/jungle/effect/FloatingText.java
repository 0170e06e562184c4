/*
 * Pools text labels that drift and fade. obtain resets an idle pooled instance or fills the first
 * empty slot, and doubles the array when every slot is active. Each update moves the text by
 * riseSpeed and lowers alpha by 0.01. Once alpha drops below zero the label stops drawing. No
 * listener is notified when it finishes.
 */
package com.nordelor.marble2.jungle.effect;

import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.jungle.GameScreen;

public class FloatingText extends Actor {
   private static FloatingText[] pool = new FloatingText[32];
   public float x;
   public float y;
   public String text;
   public float riseSpeed;
   public int color;
   public float alpha = 1.0F;

   public FloatingText(String text, int color, float x, float y) {
      this.reset(text, color, x, y);
   }

   public static FloatingText obtain(String text, int color, float x, float y) {
      int index = 0;

      while(true) {
         if(index >= pool.length) {
            FloatingText[] grown = new FloatingText[2 * pool.length];

            for(int i = 0; i < pool.length; ++i) {
               grown[i] = pool[i];
            }

            pool = grown;
            return obtain(text, color, x, y);
         }

         if(pool[index] == null) {
            pool[index] = new FloatingText(text, color, x, y);
            return pool[index];
         }

         if(!pool[index].active) {
            return pool[index].reset(text, color, x, y);
         }

         ++index;
      }
   }

   public static void releaseAll() {
      for(int i = 0; i < pool.length; ++i) {
         if(pool[i] != null) {
            pool[i].onRecycle();
            pool[i] = null;
         }
      }

   }

   private void onRecycle() {
   }

   @Override
   public void draw(FontBatch batch, float originX, float originY) {
      if(!this.finished) {
         // Every label is drawn with GameScreen.fallbackStyle at line height 24, then the int
         // colour is applied.
         batch.setFont(GameScreen.fallbackStyle.setLineHeight(24));
         batch.setColor(this.color);
         // Keeps the colour but applies the fading alpha.
         batch.setColor(batch.colorRed, batch.colorGreen, batch.colorBlue, this.alpha);
         batch.drawString(this.text, this.x, this.y, 3);
         batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      }

   }

   public FloatingText reset(String text, int color, float x, float y) {
      this.text = text;
      this.color = color;
      this.x = x;
      this.y = y;
      this.finished = false;
      this.active = true;
      this.alpha = 1.0F;
      // Each update adds -1 to y, so the label moves one unit toward smaller y per update.
      this.riseSpeed = -1.0F;
      return this;
   }

   @Override
   public void release() {
      this.active = false;
   }

   @Override
   public void update() {
      if(!this.finished) {
         this.y += this.riseSpeed;
         // Starting from 1.0, alpha takes roughly 100 updates to go negative, by which time the
         // text has moved about 100 units.
         this.alpha -= 0.01F;
         if(this.isFaded()) {
            this.finished = true;
         }
      }

   }

   /**
    * Also clamps a negative alpha to 0, so calling this check changes alpha as a side effect.
    */
   public boolean isFaded() {
      boolean faded;
      if(this.alpha < 0.0F) {
         this.alpha = 0.0F;
         faded = true;
      } else {
         faded = false;
      }

      return faded;
   }
}
