/*
 * When its effect finishes, collects a blasted ball through RollEngine, removes it from the
 * engine's ball list, adds 200 points and shows the returned score as floating text at the ball's
 * position.
 */
package com.nordelor.marble2.jungle.core;

import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.effect.Callback;
import com.nordelor.marble2.jungle.effect.FloatingText;

class BlastCollectAction implements Callback {
    final RollEngine engine;
    private final Ball ball;

    BlastCollectAction(RollEngine engine, Ball ball) {
        this.engine = engine;
        this.ball = ball;
    }

    @Override
    public void onFinished() {
        // The ball is collected while it is still in engine.balls and is removed afterwards. The
        // floating text then reads the position kept on the ball object.
        RollEngine.collectBall(engine, ball);
        engine.balls.remove(ball);
        JungleScene
                .addEffect(FloatingText.obtain(
                        "+" + JungleGame.getInstance().addScore(
                                200), 0xF9D40A, ball.posX,
                        ball.posY));
    }
}
