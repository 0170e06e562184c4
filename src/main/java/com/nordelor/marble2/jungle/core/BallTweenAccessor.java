package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween types: 1 is x, 2 is y, 3 is x and y, 4 is x, y and angle. getValues returns how many
 * values it wrote.
 */
public class BallTweenAccessor implements TweenAccessor<Ball> {

    @Override
    public int getValues(Ball tg, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = tg.posX;
                return 1;
            case 2:
                returnValues[0] = tg.posY;
                return 1;
            case 3:
                returnValues[0] = tg.posX;
                returnValues[1] = tg.posY;
                return 2;
            case 4:
                returnValues[0] = tg.posX;
                returnValues[1] = tg.posY;
                returnValues[2] = tg.getAngle();
                return 3;
            default:
                assert false;
                return -1;
        }
    }

    @Override
    public void setValues(Ball tg, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                tg.setX(newValues[0]);
                return;
            case 2:
                tg.setY(newValues[0]);
                return;
            case 3:
                tg.setX(newValues[0]);
                tg.setY(newValues[1]);
                return;
            case 4:
                tg.setPosAndAngle(newValues);
                // Type 4 also notifies the roll engine, so setRollEngine must have been called on
                // the ball first.
                tg.getRollEngine().pushAhead(tg);
                return;
            default:
                assert false;
                return;
        }
    }
}
