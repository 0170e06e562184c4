/*
 * Tween accessor for BallShooter that exposes two animatable properties. Type 5 reads the last
 * delta and moves the shooter along an angle. Type 6 reads and sets the anchor point, then
 * repositions the shooter's balls.
 */
package com.nordelor.marble2.jungle.core;

import aurelienribon.tweenengine.TweenAccessor;

public class ShooterTweenAccessor implements TweenAccessor<BallShooter> {

    @Override
    public int getValues(BallShooter target, final int type, float[] returnValues) {
        // Types 3 and 4 report 2 and 3 values but write none into returnValues.
        int returnValuesSize = 2;

        switch (type) {
            case 3:
                break;
            case 4:
                returnValuesSize = 3;
                break;
            case 5:
                returnValues[0] = target.getLastDelta();
                returnValuesSize = 1;
                break;
            case 6:
                returnValues[0] = target.getAnchorX();
                returnValues[1] = target.getAnchorY();
                returnValuesSize = 2;
                break;
            default:
                // With assertions disabled, an unknown type returns -1.
                assert false;
                returnValuesSize = -1;
                break;
        }

        return returnValuesSize;
    }

    @Override
    public void setValues(BallShooter target, final int type, float[] newValues) {
        switch (type) {
            case 3:
            case 4:
                break;
            case 5:
                target.moveAlongAngle(newValues[0]);
                break;
            case 6:
                // resetBallPositions follows setAnchor so the balls move with the new anchor on
                // every tween step.
                target.setAnchor(newValues[0], newValues[1]);
                target.resetBallPositions();
                break;
            default:
                assert false;
                break;
        }
    }
}
