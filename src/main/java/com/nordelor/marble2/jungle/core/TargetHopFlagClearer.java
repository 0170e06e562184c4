package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Tween callback that sets the owner shooter's targeting flag to false once its tween completes.
 */
class TargetHopFlagClearer implements TweenCallback {

    final BallShooter owner;

    TargetHopFlagClearer(BallShooter owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // Every other event type is ignored, so targeting stays set until COMPLETE arrives.
        switch (type) {
            case TweenCallback.COMPLETE:
                owner.targeting = false;
                break;
        }
    }
}
