package com.nordelor.marble2.jungle.level;

import com.nordelor.marble2.config.GameState;

import java.util.Vector;

/**
 * A track the player draws: the touch points become the track, with a mirrored copy for
 * mirrorMode 1 (across the vertical centre line) and 2 (through the screen centre).
 */
public class StateHolder extends SpawnBudget {

	public void build(Vector<float[]> pts, int mirrorMode, int sceneIndex, int levelInScene) {
		this.paths.clear();
		float[][] drawn = pts.toArray(new float[pts.size()][]);
		this.paths.add(drawn);
		if (mirrorMode != 0) {
			float[][] copy = new float[drawn.length][];
			for (int i = 0; i < drawn.length; i++)
				copy[i] = new float[] { GameState.designWidth - drawn[i][0],
						mirrorMode == 2 ? GameState.designHeight - drawn[i][1] : drawn[i][1] };
			this.paths.add(copy);
		}
		setBudget(sceneIndex, levelInScene);
	}
}
