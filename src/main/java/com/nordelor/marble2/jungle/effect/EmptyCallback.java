/*
 * No-op Callback holding its BallRow, used as BallRow's default callback.
 */
package com.nordelor.marble2.jungle.effect;

class EmptyCallback implements Callback {
   final BallRow owner;

   EmptyCallback(BallRow row) {
      this.owner = row;
   }

   @Override
   public void onFinished() {
   }
}
