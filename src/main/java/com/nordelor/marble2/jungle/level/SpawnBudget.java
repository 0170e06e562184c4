package com.nordelor.marble2.jungle.level;

import com.nordelor.marble2.jungle.JungleGame;
import com.nordelor.marble2.jungle.JungleScene;
import com.nordelor.marble2.jungle.LevelData;
import com.nordelor.marble2.jungle.core.BallShooter;
import com.nordelor.marble2.jungle.core.RollEngine;
import com.nordelor.marble2.jungle.core.RollPath;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A fixed level: its tracks, the shooter position and the ball budget. Tracks are waypoints in
 * design pixels (480x800, y down), entry first and hole last; createPath smooths them into the
 * chained cubic Bezier control points that RollPath reads.
 */
public class SpawnBudget {
	/** A spiral around the shooter, a serpentine above it, and two mirrored serpentines beside it. */
	private static final int[][] TRACKS = {
			{ 20, 80, 240, 70, 430, 100, 440, 400, 420, 700, 240, 740, 60, 700, 50, 420, 80, 200, 240, 180,
					370, 220, 360, 420, 340, 600, 240, 620, 140, 580, 140, 450 },
			{ 20, 90, 380, 90, 430, 160, 380, 230, 100, 230, 50, 300, 100, 370, 380, 370, 430, 440, 380, 510,
					240, 520, 120, 520 },
			{ 20, 80, 130, 80, 160, 125, 130, 170, 40, 170, 20, 215, 40, 260, 130, 260, 160, 305, 130, 350, 40,
					350, 20, 395, 40, 440, 130, 440, 160, 485, 130, 530, 40, 530, 20, 575, 40, 620, 130, 620, 160,
					665, 130, 710, 50, 710 },
			{ 460, 80, 350, 80, 320, 125, 350, 170, 440, 170, 460, 215, 440, 260, 350, 260, 320, 305, 350, 350,
					440, 350, 460, 395, 440, 440, 350, 440, 320, 485, 350, 530, 440, 530, 460, 575, 440, 620, 350,
					620, 320, 665, 350, 710, 430, 710 } };
	/** Per layout: the shooter position, then the tracks it uses. */
	private static final int[][] LAYOUTS = { { 245, 410, 0 }, { 240, 690, 1 }, { 240, 400, 2, 3 } };

	protected ArrayList<float[][]> paths = new ArrayList<float[][]>();
	private int shooterX;
	private int shooterY;
	private int total;
	private int initial;
	private int colours;

	/**
	 * Loads the level levelsPerScene * scene + slot; the layouts repeat every three levels and the
	 * budget grows with the scene.
	 */
	public void select(int scene, int slot) {
		int[] layout = LAYOUTS[(LevelData.levelsPerScene * scene + slot) % LAYOUTS.length];
		this.shooterX = layout[0];
		this.shooterY = layout[1];
		this.paths.clear();
		for (int i = 2; i < layout.length; i++) {
			int[] track = TRACKS[layout[i]];
			float[][] points = new float[track.length / 2][];
			for (int k = 0; k < points.length; k++)
				points[k] = new float[] { track[2 * k], track[2 * k + 1] };
			this.paths.add(points);
		}
		setBudget(scene, slot);
	}

	protected void setBudget(int scene, int slot) {
		this.total = 60 + 3 * scene + slot;
		this.initial = 20;
		this.colours = Math.min(4 + scene / 11, JungleGame.maxColours);
	}

	/**
	 * Every engine copies these settings, so the level's balls are shared out among its tracks.
	 */
	public RollEngine.SpawnBudget createSettings() {
		RollEngine.SpawnBudget settings = new RollEngine.SpawnBudget();
		settings.setTarget(this.total / this.paths.size());
		settings.setInitial(this.initial / this.paths.size());
		settings.setColourCount(this.colours);
		return settings;
	}

	public int count() {
		return this.paths.size();
	}

	/**
	 * cancelDrag comes first: it is the reset of the shooter's static drag flags and of the
	 * track gaps left by the previous level.
	 */
	public BallShooter createBoard(JungleScene scene) {
		BallShooter board = new BallShooter(scene, 0, this.shooterX, this.shooterY);
		board.cancelDrag();
		return board;
	}

	/**
	 * Each waypoint span becomes one cubic segment whose inner control points follow the
	 * neighbouring waypoints (Catmull-Rom), giving 3n+1 points {x, y, 0} for n spans.
	 */
	public RollPath createPath(int track) {
		float[][] waypoints = this.paths.get(track);
		Vector<double[]> controls = new Vector<double[]>();
		int last = waypoints.length - 1;
		for (int i = 0; i < last; i++) {
			float[] p0 = waypoints[Math.max(i - 1, 0)];
			float[] p1 = waypoints[i];
			float[] p2 = waypoints[i + 1];
			float[] p3 = waypoints[Math.min(i + 2, last)];
			controls.add(new double[] { p1[0], p1[1], 0 });
			controls.add(new double[] { p1[0] + (p2[0] - p0[0]) / 6.0, p1[1] + (p2[1] - p0[1]) / 6.0, 0 });
			controls.add(new double[] { p2[0] - (p3[0] - p1[0]) / 6.0, p2[1] - (p3[1] - p1[1]) / 6.0, 0 });
		}
		controls.add(new double[] { waypoints[last][0], waypoints[last][1], 0 });
		return new RollPath(controls, false);
	}
}
