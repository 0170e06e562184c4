package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class BallTweenCallback implements TweenCallback {
    Ball neighbor;
    boolean forward;

    public BallTweenCallback(Ball neighbor, boolean forward) {
        this.neighbor = neighbor;
        this.forward = forward;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // User data must be the RollEngine.
        if (type == TweenCallback.COMPLETE) {
            Ball target = (Ball)((Tween)source).getTarget();
            RollEngine engine = (RollEngine)source.getUserData();
            // place the tweened ball right before or after its neighbour
            if (this.forward) {
                target.setValue(this.neighbor.getValue() + RollPath.getBallDiameter());
            } else {
                target.setValue(this.neighbor.getValue() - RollPath.getBallDiameter());
            }

            // The value and unfreeze come first, so that enableShooter and the match check see the
            // ball at its final place.
            target.unfreeze();
            engine.enableShooter();
            engine.tryMatch(target, 0, true, true);
        }

    }
}
