package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class BallTweenCallback implements TweenCallback {
    Ball ball;
    boolean forward;

    public BallTweenCallback(Ball ball, boolean forward) {
        this.ball = ball;
        this.forward = forward;
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        // 8 is the tween engine's COMPLETE event. User data must be the RollEngine.
        if (type == 8) {
            Ball target = (Ball)((Tween)source).getTarget();
            RollEngine engine = (RollEngine)source.getUserData();
            this.ball.getValue();
            // place the tweened ball right before or after its neighbour
            if (this.forward) {
                target.setValue(this.ball.getValue() + RollPath.getBallDiameter());
            } else {
                target.setValue(this.ball.getValue() - RollPath.getBallDiameter());
            }

            // The value and unfreeze come first, so that enableShooter and the match check see the
            // ball at its final place.
            target.unfreeze();
            engine.enableShooter();
            engine.tryMatch(target, 0, true, true);
        }

    }
}
