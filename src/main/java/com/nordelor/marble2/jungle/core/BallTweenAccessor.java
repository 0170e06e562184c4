/*
 * Lets the tween engine read and write a Ball: type 1 moves x, 2 moves y, 3 both, and 4 x, y and
 * heading, with getValues returning how many slots it filled. Type 4 writes through
 * setPosAndAngle, which ignores frozen, and then calls pushAhead on the ball's RollEngine.
 */
package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.TweenAccessor;

public class BallTweenAccessor implements TweenAccessor<Ball> {

    @Override
    public int getValues(Ball ball, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = ball.posX;
                return 1;
            case 2:
                returnValues[0] = ball.posY;
                return 1;
            case 3:
                returnValues[0] = ball.posX;
                returnValues[1] = ball.posY;
                return 2;
            case 4:
                returnValues[0] = ball.posX;
                returnValues[1] = ball.posY;
                returnValues[2] = ball.getAngle();
                return 3;
            default:
                // With assertions enabled an unknown type throws; otherwise -1 is returned and
                // nothing is written.
                assert false;
                return -1;
        }
    }

    @Override
    public void setValues(Ball ball, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                ball.setX(newValues[0]);
                return;
            case 2:
                ball.setY(newValues[0]);
                return;
            case 3:
                ball.setX(newValues[0]);
                ball.setY(newValues[1]);
                return;
            case 4:
                ball.setPosAndAngle(newValues);
                // Needs setRollEngine to have been called; a ball without an engine fails here
                // with a null reference.
                ball.getRollEngine().pushAhead(ball);
                return;
            default:
                assert false;
                return;
        }
    }
}
