/*
 * Resets the combo and awards score effects. For a cleared group, it shows the calculated score as
 * floating text and drops up to five treasure items, one for each score threshold passed. Each
 * item gets a random treasure type and a jitter of up to 30 units around the origin, and heads for
 * the shooter's anchor.
 */
package com.nordelor.marble2.jungle.core;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.effect.FallingItem;
import com.nordelor.marble2.jungle.effect.FloatingText;

public class ScoreReward {
	/**
	 * Fourteen entries that hold types 0 to 6 twice each, so a uniform index draw picks every type
	 * equally often.
	 */
	public int treasureTypes[] = {
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			0,
			1,
			2,
			3,
			4,
			5,
			6
	};
	
	public void flushScore() {
		JungleGame.getInstance().resetCombo();
	}
	
	public void showScoreReward(int colorIndex, int ballCount, float originX, float originY, int depth) {
		int score = JungleGame.getInstance().calculateScore(ballCount, depth);
		JungleScene.addEffect(FloatingText.obtain("+" + score, 0xF9D40A, originX, originY));
		// The checks add up rather than exclude each other. A score of 2500 passes 500, 1000 and
		// 2000, dropping three items, and each item draws its own type and offset.
		if (score > 500) {
			JungleScene.addEffect(FallingItem.obtain(GameConfig.resPath + "treasures", this.treasureTypes[Util.nextBoundedInt(this.treasureTypes.length)], true, originX + Util.randomInRange(-30, 30), originY + Util.randomInRange(-30, 30), BallShooter.anchorX, BallShooter.anchorY));
		}
		if (score > 1000) {
			JungleScene.addEffect(FallingItem.obtain(GameConfig.resPath + "treasures", this.treasureTypes[Util.nextBoundedInt(this.treasureTypes.length)], true, originX + Util.randomInRange(-30, 30), originY + Util.randomInRange(-30, 30), BallShooter.anchorX, BallShooter.anchorY));
		}
		if (score > 2000) {
			JungleScene.addEffect(FallingItem.obtain(GameConfig.resPath + "treasures", this.treasureTypes[Util.nextBoundedInt(this.treasureTypes.length)], true, originX + Util.randomInRange(-30, 30), originY + Util.randomInRange(-30, 30), BallShooter.anchorX, BallShooter.anchorY));
		}
		if (score > 3000) {
			JungleScene.addEffect(FallingItem.obtain(GameConfig.resPath + "treasures", this.treasureTypes[Util.nextBoundedInt(this.treasureTypes.length)], true, originX + Util.randomInRange(-30, 30), originY + Util.randomInRange(-30, 30), BallShooter.anchorX, BallShooter.anchorY));
		}
		if (score > 5000) {
			JungleScene.addEffect(FallingItem.obtain(GameConfig.resPath + "treasures", this.treasureTypes[Util.nextBoundedInt(this.treasureTypes.length)], true, originX + Util.randomInRange(-30, 30), originY + Util.randomInRange(-30, 30), BallShooter.anchorX, BallShooter.anchorY));
		}
	}
	
}
