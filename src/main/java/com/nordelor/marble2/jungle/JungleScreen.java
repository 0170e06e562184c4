/*
 * Boots the marble game on top of MarbleGame. The constructor initialises the platform bridge and
 * publishes the screen as instance. create sets up the camera, viewport and all music and sound
 * assets, then builds the GameScreen. Every later frame, touch, key and character event is
 * forwarded to that GameScreen or to its activeScreen. setupScenes fixes display settings such as
 * design size, font flags and frame limit.
 */
package com.nordelor.marble2.jungle;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.game.MarbleGame;
import com.nordelor.marble2.assets.MusicPlayer;
import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.font.FontBatch;

/**
 * Input and rendering go to world, which is null until create has finished.
 */
public class JungleScreen extends MarbleGame {

	/**
	 * Holds the most recently constructed screen, assigned only after platform.init() returns.
	 */
	public static JungleScreen instance;

	public PlatformBridge platform;
	public GameScreen world;

	/**
	 * Runs platform.init before publishing instance, so code reached from init still sees the
	 * previous value of instance.
	 */
	public JungleScreen(final PlatformBridge platform)
	{
		this.platform = platform;
		platform.init();
		instance = this;
	}

	@Override
	public void create() {
		super.create();
		// The shared camera is rotated by -90 degrees only when landscape mode is on.
		if (JungleGame.landscape) {
			MarbleGame.instance.camera.rotate(-90.0F);
		}

		GameState.setViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// iOS uses .mp3 and every other application type uses .ogg; both players are given the
		// same extension before anything is loaded.
		String ext = Gdx.app.getType() == Application.ApplicationType.iOS ? ".mp3" : ".ogg";
		SoundPlayer.setExtension(ext);
		MusicPlayer.setExtension(ext);

		String[] musics = new String[] {
				GameConfig.soundPath + "bgm_danger",
				GameConfig.soundPath + "bgm_game0",
				GameConfig.soundPath + "bgm_game1",
				GameConfig.soundPath + "bgm_heart",
				GameConfig.soundPath + "bgm_menu",
				GameConfig.soundPath + "bgm_roll"
				};
		// Parallel to musics: only the last track, bgm_roll, is loaded without looping.
		boolean[] loop = new boolean[] {true, true, true, true, true, false};
		MusicPlayer.loadTracks(musics, loop);
		// Every track gets volume 0.3, indexed in the same order as musics.
		for (int i = 0; i < musics.length; i++) {
			MusicPlayer.setTrackVolume(i, 0.3f);
		}

		String[] sounds = new String[] {
				GameConfig.soundPath + "bomb",
				GameConfig.soundPath + "button",
				GameConfig.soundPath + "catch_coin",
				GameConfig.soundPath + "catch_gem",
				GameConfig.soundPath + "changeball",
				GameConfig.soundPath + "clearsame",
				GameConfig.soundPath + "collision",
				GameConfig.soundPath + "collision2",
				GameConfig.soundPath + "colorcloud",
				GameConfig.soundPath + "combo",
				GameConfig.soundPath + "depth1",
				GameConfig.soundPath + "depth2",
				GameConfig.soundPath + "depth3",
				GameConfig.soundPath + "depth4",
				GameConfig.soundPath + "depth5",
				GameConfig.soundPath + "fail",
				GameConfig.soundPath + "gap",
				GameConfig.soundPath + "lightning",
				GameConfig.soundPath + "path",
				GameConfig.soundPath + "propaim",
				GameConfig.soundPath + "propback",
				GameConfig.soundPath + "propfast",
				GameConfig.soundPath + "proppause",
				GameConfig.soundPath + "proppop",
				GameConfig.soundPath + "propslow",
				GameConfig.soundPath + "shoot",
				GameConfig.soundPath + "staradd",
				GameConfig.soundPath + "stone_close",
				GameConfig.soundPath + "vic",
				GameConfig.soundPath + "btn",
				GameConfig.soundPath + "prop",
				GameConfig.soundPath + "stars_winfail",
				};
		// Holds one duration per entry of sounds, in the same order, so both arrays hold 32 values
		// and must be edited together; for example index 25, shoot, pairs with 2786.
		long[] durations = new long[] {
				1625, 371, 2647, 2647, 237, 721, 148, 148, 1381, 963, 673, 719, 766, 1486, 1764, 2172, 2009, 5038, 1625, 2016, 2903, 1578, 3363, 3363, 1050, 2786, 1414, 789, 2252, 2623, 5665, 2000
		};
		SoundPlayer.loadSounds(sounds);
		SoundPlayer.setDurations(durations);
		SoundPlayer.setMaxConcurrent(8);

		// Starting at 2 leaves minimum intervals 0 and 1 at their existing value while every later
		// index becomes 350.
		for(int i = 2;i < SoundPlayer.minIntervals.length;++i) {
			SoundPlayer.minIntervals[i] = 350;
		}

		// Each sound index gets room for two recorded play times.
		for(int i = 0;i < SoundPlayer.minIntervals.length;++i) {
			SoundPlayer.allocatePlayTimes(i, 2);
		}

	     // Assigned as the final step of create, after all audio setup; every forwarding handler
	     // below dereferences it.
	     world = new GameScreen();
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void onUiDraw() {
	}

	/**
	 * Advances the world by one frame before drawing it, so each draw shows the updated state; the
	 * batch is begun and its clip reset around the draw.
	 */
	@Override
	public void onWorldBatch(final FontBatch batch) {
		world.updateFrame();
		batch.begin();
		batch.resetClip();
		world.draw(batch);
		batch.end();
	}

	/**
	 * Draws the scene without advancing it, using the same begin, clip reset and end sequence.
	 */
	@Override
	public void renderWorld(FontBatch batch) {
		batch.begin();
		batch.resetClip();
		world.renderScene(batch);
		batch.end();
	}

	/**
	 * Touch began, moved and ended pass their coordinates and pointer unchanged to resetPointer,
	 * setPointer and beginTouch respectively.
	 */
	@Override
	public void onTouchBegan(float x, float y, int pointer) {
		world.resetPointer(x, y, pointer);
	}

	@Override
	public void onTouchMoved(float x, float y, int pointer) {
		world.setPointer(x, y, pointer);
	}

	@Override
	public void onTouchEnded(float x, float y, int pointer) {
		world.beginTouch(x, y, pointer);
	}

	/**
	 * The UI stage's press, drag and release handlers always report false after forwarding.
	 */
	@Override
	public boolean onTouchDown(float x, float y, int pointer) {
		world.endTouch(x, y, pointer);
		return false;
	}

	@Override
	public boolean onTouchDrag(float x, float y, int pointer) {
		world.moveTouch(x, y, pointer);
		return false;
	}

	@Override
	public boolean onTouchUp(float x, float y, int pointer) {
		world.cancelTouch(x, y, pointer);
		return false;
	}

	/**
	 * Key events go to whichever screen is currently the world's activeScreen.
	 */
	@Override
	public void onKeyPressed(int keycode) {
		world.activeScreen.onKeyDown(keycode);
	}

	@Override
	public void onKeyReleased(int keycode) {
		world.activeScreen.onKeyUp(keycode);
	}

	/**
	 * The active screen sees the character before the base class handles it.
	 */
	@Override
	public void onCharTyped(char c) {
		world.activeScreen.onChar(c);
		super.onCharTyped(c);
	}

	@Override
	public void setupScenes() {

		// The back key is caught so the platform does not apply its default handling.
		Gdx.input.setCatchBackKey(true);

		// Both orientations use the same 480 by 800 design and window size.
		if (JungleGame.landscape) {
			GameState.setDesignSize(480, 800);
			GameState.setWindowSize(480, 800);
		} else {
			GameState.setDesignSize(480, 800);
			GameState.setWindowSize(480, 800);
		}

		GameState.useItalicFont = true;
		GameState.useBoldFont = true;

		FontBatch.useAltFont = true;
		// Limits the frame rate to 40 through the base class setting.
		setFpsLimit(40);

		GameState.setMode(50);
		setZoomEnabled(true);
	}
}
