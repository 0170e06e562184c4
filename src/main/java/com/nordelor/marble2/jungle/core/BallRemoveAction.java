package com.nordelor.marble2.jungle.core;

import com.nordelor.marble2.jungle.effect.Callback;

/**
 * Callback that removes the given ball from the engine.
 */
class BallRemoveAction implements Callback {
    final RollEngine engine;
    private final Ball ball;

    BallRemoveAction(RollEngine engine, Ball ball) {
        this.engine = engine;
        this.ball = ball;
    }

    @Override
    public void onFinished() {
        // Only the list entry goes; unlike the collect actions, there is no collectBall call,
        // score or effect.
        engine.balls.remove(ball);
    }
}
