/*
 * When its effect finishes, activates the owner shooter's first ball with value 8; owner.balls
 * must hold at least one ball.
 */
package com.nordelor.marble2.jungle.core;

import com.nordelor.marble2.jungle.effect.Callback;

class SuperChargeAction implements Callback {

    final BallShooter owner;

    SuperChargeAction(BallShooter owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished() {
        owner.balls[0].activate(8);
    }
}
