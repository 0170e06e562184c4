/*
 * Randomly upgrades balls in a list, with up to five independent rolls. Each roll uses the chance
 * for the current upgrade level of one upgrade kind. A passing roll calls Ball.activateInList with
 * that kind's number from 1 to 5.
 */
package com.nordelor.marble2.jungle.core;

import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.jungle.JungleGame;

import java.util.LinkedList;

public class BallSpawner {
    public void spawnBalls(final LinkedList<Ball> balls) {
        // An empty list returns before any random draw or upgradeLevel call.
        if (balls.isEmpty()) {
            return;
        }

        Util.nextBoundedInt(1000);

        // A roll passes when the draw exceeds 1000 minus the level's chance, so a larger
        // upgradeChances entry raises the odds. For example, a chance of 100 needs a draw above
        // 900.
        if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame.upgradeLevel(1)]) {
            Ball.activateInList(balls, 1);
        }
        if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame.upgradeLevel(2)]) {
            Ball.activateInList(balls, 2);
        }
        if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame.upgradeLevel(3)]) {
            Ball.activateInList(balls, 3);
        }
        if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame.upgradeLevel(4)]) {
            Ball.activateInList(balls, 4);
        }
        if (Util.nextBoundedInt(1000) > 1000 - JungleGame.upgradeChances[JungleGame.upgradeLevel(5)]) {
            Ball.activateInList(balls, 5);
        }
    }
}
