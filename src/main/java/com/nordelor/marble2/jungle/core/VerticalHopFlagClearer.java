package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Tween callback that clears the owner shooter's targeting flag once the tween it is attached to
 * completes.
 */
class VerticalHopFlagClearer implements TweenCallback {

    final BallShooter owner;

    VerticalHopFlagClearer(BallShooter owner) {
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
