/*
 * Runs the frame loop for a subclass game. create builds a design-size ui stage whose camera is
 * panned and zoomed, plus a window-size world stage, and routes all input through one dispatcher
 * to both stages and a pinch detector. Ui-stage touches enter handleTouchDown, handleTouchDrag and
 * handleTouchUp, which keep per-pointer state and call the onTouch hooks; world-stage touches go
 * to onTouchBegan, onTouchMoved and onTouchEnded. Each render eases zoom toward targetZoom and the
 * camera toward targetPos, draws the stages and overlays, then sleeps to hold the frame rate.
 * updateCamera clamps the camera and turns its position into batch offsets.
 */
package com.nordelor.marble2.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.config.sprite.SpriteSheet;
import com.nordelor.marble2.assets.TextureCache;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.nordelor.marble2.font.FontBatch;

import java.util.Vector;

/**
 * 游戏处理类
 */
public abstract class MarbleGame implements ApplicationListener {
	/**
	 * Field initializers run first, so the arrays already have maxTouches slots; filling them lets
	 * the touch handlers call set() without null checks. instance then points at the latest game
	 * built.
	 */
	public MarbleGame() {
		for (int i = 0; i < this.touchPos.length; ++i)
			this.touchPos[i] = new Vector2();
		for (int i = 0; i < this.touchCameraPos.length; ++i)
			this.touchCameraPos[i] = new Vector2();
		for (int i = 0; i < this.touchStagePos.length; ++i)
			this.touchStagePos[i] = new Vector2();
		instance = this;
	}

	public static MarbleGame instance;
	public static int renderPass = 0;
	private InputDispatcher inputMux = new InputDispatcher();

	/**
	 * Chooses WorldStage's viewport: true stretches the design size over the screen, false keeps
	 * the aspect ratio and extends it.
	 */
	public static boolean fitMode = false;   //屏幕自适应

	public WorldStage uiStage, worldStage;   //UI场景和世界场景
	public OrthographicCamera camera, worldCamera;

	public static boolean isMoving = false;
	public boolean paused;
	public float zoom = 1f;
	public static boolean autoSaveEnabled;
	private int fpsLimit = 60;

	public Vector<Stage> overlays = new Vector<Stage>();
	public boolean zoomEnabled;
	public float zoomBase;
	public Vector2 targetPos = new Vector2();

	private long lastFrameTime;
	/**
	 * Computed from fpsLimit, which is declared above it, so it starts at 1000 / 60 = 16 ms in
	 * integer division; setFpsLimit keeps the two in step.
	 */
	private int frameDelayMs = 1000 / fpsLimit;

	private long lastSaveTime;

	public int maxTouches = 10;
	public int touchCount;
	/**
	 * The arrays are sized from maxTouches when the object is built and indexed by pointer, so
	 * maxTouches must not grow past their length.
	 */
	public boolean[] touchDown = new boolean[maxTouches];
	public Vector2[] touchPos = new Vector2[maxTouches];
	/**
	 * Holds touch positions in camera space: the screen point plus the camera's offset from the
	 * design centre.
	 */
	public Vector2[] touchCameraPos = new Vector2[maxTouches];
	public Vector2[] touchStagePos = new Vector2[maxTouches];
	public Vector2 lastTouch = new Vector2();
	private int lastTouchIndex;
	public Vector2 dragAnchor = new Vector2();
	public Vector2 releasePos = new Vector2();
	private boolean released;

	private boolean clampCamera = true;
	public boolean clampX = true;
	public boolean clampY = true;
	private float dragSpeed;
	public int offsetX;
	public int offsetY;
	public float zoomStep = 0.025f;
	public float maxZoom = 5f;
	public float minZoom = 1f;
	public float targetZoom = 1f;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;

	@Override
	public void create() {
		// setupScenes runs before any stage or camera exists, so a subclass must not touch them
		// there.
		setupScenes();

		uiStage = new UiTouchStage(this, GameState.designWidth,
				GameState.designHeight, fitMode);
		camera = this.uiStage.getCamera();
		// Starting targetPos on the camera keeps render from easing the camera on the first frame.
		targetPos.set(this.camera.position.x,
				this.camera.position.y);
		
		worldStage = new FlippedTouchStage(this, GameState.windowWidth,
				GameState.windowHeight, fitMode);
		worldCamera = this.worldStage.getCamera();
		worldCamera.position.x = GameState.windowCenterX;
		worldCamera.position.y = GameState.designHeight - GameState.windowCenterY;

		Gdx.input.setInputProcessor(this.inputMux);
		// The dispatcher gives every event to all three processors in this order: world stage, ui
		// stage, then the pinch detector.
		addInputProcessor(this.worldStage);
		addInputProcessor(this.uiStage);
		addInputProcessor(new GestureDetector(new ZoomGestureListener(this)));

		setViewport(0, 0, GameState.designWidth,
				GameState.designHeight);
		setZoom(1f);
	}

	//部分按键码映射为通用按键码
	public int translateKey(int key) {
		// Only these four codes are remapped; any other code passes through unchanged.
		if (key == 67)
			key = 4;
		else if (key == 244)
			key = 82;
		else if (key == 245)
			key = 3;
		else if (key == 246) {
			key = 84;
		}

		return key;
	}

	public abstract void setupScenes();

	public void setZoom(float zoom) {
		this.zoom = zoom;
		// camera.zoom is the inverse, so zoom 2 sets it to 0.5 and the camera shows half as much;
		// updateCamera then reclamps for the new visible area.
		this.camera.zoom = (1f / zoom);
		updateCamera();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		Gdx.app.exit();
	}

	public void onTouchBegan(float screenX, float screenY, int pointer) {
	}

	@Override
	public void resize(int width, int height) {
		GameState.setViewport(width, height);
		// The stages unproject touches through their viewports, which keep the screen size they
		// were last updated with; the camera position is left where the game put it.
		uiStage.getViewport().update(width, height);
		worldStage.getViewport().update(width, height);
	}

	public void setViewport(int x, int y, int width, int height) {
		this.viewX = x;
		this.viewY = y;
		this.viewWidth = width;
		this.viewHeight = height;
		// minZoom is the larger design-to-view ratio. A design of 800x480 on a 400x480 view gives
		// max(2, 1) = 2, so a pinch cannot take the zoom below 2.
		this.minZoom = Math.max((float) GameState.designWidth / this.viewWidth,
				(float) GameState.designHeight / this.viewHeight);
		
		updateCamera();
	}

	public void addInputProcessor(InputProcessor processor) {
		this.inputMux.addProcessor(processor);
	}


	public final boolean handleTouchDown(float screenX, float screenY, int pointer) {
		boolean result = false;

		// Pointers outside 0 to maxTouches - 1 are ignored and return false, leaving touchCount
		// untouched.
		if ((pointer >= 0) && (pointer < this.maxTouches)) {
			this.touchCount += 1;
			this.touchDown[pointer] = true;

			// Once a second finger lands, the current zoom becomes zoomBase, which the pinch
			// listener scales by the finger-distance ratio.
			if (this.touchCount >= 2)
				zoomBase = this.zoom;

			// Y is flipped into a bottom-up system: with designHeight 480, a touch at y 100
			// becomes 380.
			screenY = GameState.designHeight - screenY;
			this.lastTouch.set(screenX, screenY);

			this.touchPos[pointer]
					.set(screenX, screenY);
			// With the camera at x 500 on an 800-wide design the offset is 100, so screen x 50 is
			// stored as 150.
			this.touchCameraPos[pointer].set(
					screenX + (this.camera.position.x
							- GameState.designWidth / 2),
					this.camera.position.y - GameState.designHeight
							/ 2 + screenY);

			this.touchStagePos[pointer].set(
					screenX, screenY);

			result = onTouchDown(screenX, screenY, pointer);
		}

		return result;
	}

	public final boolean handleTouchDrag(float screenX, float screenY, int pointer) {
		if ((pointer >= 0) && (pointer < this.maxTouches)) {
			// The camera pans only while paused (setZoomEnabled turns it on) and with a single
			// finger down; two fingers are left to the pinch.
			boolean dragCamera = this.paused;

			if (this.touchCount > 1) {
				dragCamera = false;
			}

			this.lastTouchIndex = pointer;
			screenY = GameState.designHeight - screenY;
			onTouchDrag(screenX, screenY, pointer);

			screenX += this.camera.position.x - GameState.designWidth / 2;
			screenY = this.camera.position.y - GameState.designHeight
					/ 2 + screenY;

			this.dragAnchor.set(screenX, screenY);

			if (dragCamera) {
				float deltaX = 0f;
				float deltaY = 0f;

				if (this.clampX) {
					// The camera moves against the finger: a previous camera-space x of 150 and a
					// new x of 140 move it 10 to the right. Y was flipped, so its difference is
					// taken the other way. When clampX or clampY is false, that axis stays still.
					deltaX = this.touchCameraPos[pointer].x - screenX;
				}

				if (this.clampY) {
					deltaY = screenY
							- this.touchCameraPos[pointer].y;
				}

				this.camera.position.add(deltaX, deltaY, 0f);
				updateCamera();
			}

			this.touchCameraPos[pointer].set(screenX, screenY);
			this.touchStagePos[pointer].set(screenX, screenY);
		}

		return false;
	}

	public abstract void renderWorld(FontBatch fontBatch);

	public boolean onTouchDown(float screenX, float screenY, int pointer) {
		return false;
	}

	public boolean onTouchDrag(float screenX, float screenY, int pointer) {
		return false;
	}

	public boolean onTouchUp(float screenX, float screenY, int pointer) {
		return false;
	}

	public void onTouchMoved(float screenX, float screenY, int pointer) {
	}

	public void onTouchEnded(float screenX, float screenY, int pointer) {
	}

	public boolean isTransitioning() {
		return false;
	}

	public void onUiDraw() {
	}

	public void onWorldBatch(FontBatch batch) {
	}

	public void onWorldDraw() {
	}

	public void onCharTyped(char character) {
	}

	public void onKeyPressed(int keycode) {
	}

	public boolean moveCamera(float x, float y) {
		boolean reachedTarget = false;
		float lastOffsetX = this.offsetX;
		float lastOffsetY = this.offsetY;
		MarbleGame.isMoving = true;

		if (!this.released) {
			this.targetPos.set(this.camera.position.x,
					this.camera.position.y);
		}

		this.camera.position.x = x;
		this.camera.position.y = y;

		if (this.clampCamera) {
			float minStageX = GameState.designWidth
					/ 2 / this.zoom + this.viewX;
			float stageHalfHeight = GameState.designHeight
					/ 2 / this.zoom;
			float maxStageX = this.viewX + this.viewWidth / 2 - minStageX + this.viewX
					+ this.viewWidth / 2;
			float maxStageY = GameState.designHeight
					- stageHalfHeight - this.viewY;
			float minStageY = maxStageY
					- (this.viewHeight - GameState.designHeight
							/ this.zoom);

			if (this.camera.position.x < minStageX)
				this.camera.position.x = minStageX;
			else if (this.camera.position.x > maxStageX) {
				this.camera.position.x = maxStageX;
			}

			if (this.camera.position.y > maxStageY)
				this.camera.position.y = maxStageY;
			else if (this.camera.position.y < minStageY) {
				this.camera.position.y = minStageY;
			}

		}

		// With displayWidth 800 and zoom 1, a centred camera gives 0. Camera x 500 on an 800-wide
		// design gives -100.
		this.offsetX = (GameState.displayWidth / 2 - (int) (GameState.displayWidth
				/ 2 * this.zoom + (this.camera.position.x - GameState.designWidth / 2)
				* GameState.displayWidth / GameState.designWidth * this.zoom));

		this.offsetY = (GameState.displayHeight / 2 - (int) (GameState.displayHeight
				/ 2 * this.zoom + (this.camera.position.y - GameState.designHeight / 2)
				* GameState.displayHeight / GameState.designHeight * this.zoom));

		this.uiStage.getBatch().setScissorOffset(this.offsetX, this.offsetY, this.zoom,
				this.zoom);

		// Returns true when neither pixel offset changed by a whole pixel, as when the clamp holds
		// the camera in place.
		if ((Math.abs(this.offsetX - lastOffsetX) < 1f)
				&& (Math.abs(this.offsetY - lastOffsetY) < 1f)) {
			reachedTarget = true;
		}

		return reachedTarget;
	}

	@Override
	public void render() {
		// Clearing first recovers the touch counts if a touchUp was missed while no finger is
		// down.
		resetTouches();

		// During a transition nothing is cleared or drawn, but the frame limiter below still runs.
		if (!isTransitioning()) {
			GL20 gl = Gdx.graphics.getGL20();
			gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
			gl.glEnable(GL20.GL_BLEND);
			gl.glDisable(GL20.GL_CULL_FACE);
			// The step is zoomStep times the zoom, but never times less than 0.5, so zoom 2 moves
			// 0.05 per frame. Going from 1 toward 1.06, the zoom passes about 1.025 and 1.051,
			// then snaps to 1.06 once the gap is within one step.
			float zoomDelta = this.zoomStep
					* (this.zoom < 0.5f ? 0.5f : this.zoom);

			if (Math.abs(this.targetZoom - this.zoom) > zoomDelta) {
				setZoom(this.zoom
						+ (this.targetZoom > this.zoom ? zoomDelta : -zoomDelta));
			} else if (this.targetZoom != this.zoom) {
				setZoom(this.targetZoom);
			}

			if ((this.targetPos.x == this.camera.position.x)
					&& (this.targetPos.y == this.camera.position.y)) {
				MarbleGame.isMoving = false;
			} else {
				MarbleGame.isMoving = true;
				float[] offset = Util.normalizedDirection(
						this.camera.position.x, this.camera.position.y,
						this.targetPos.x, this.targetPos.y,
						this.dragSpeed);

				moveCamera(this.camera.position.x + offset[0],
						this.camera.position.y + offset[1]);

				float stageDistance = Util.floatDistance(this.camera.position.x,
						this.camera.position.y, this.targetPos.x,
						this.targetPos.y);

				// Within one dragSpeed of the target, the camera snaps onto it instead of stepping
				// past.
				if (stageDistance <= this.dragSpeed) {
					moveCamera(this.targetPos.x,
							this.targetPos.y);
					this.released = false;
				}
			}

			// This draw order puts the world stage over the ui stage and the overlays over both,
			// in list order.
			renderPass = 0;
			this.uiStage.draw();
			renderWorld(this.uiStage.getBatch());
			onUiDraw();

			renderPass = 0;
			this.worldStage.draw();
			onWorldBatch(this.worldStage.getBatch());
			onWorldDraw();

			for (int i = 0; i < this.overlays.size(); ++i)
				this.overlays.get(i).draw();
		}

		long currentTime = System.currentTimeMillis();
		long elapsed = currentTime - this.lastFrameTime;

		if (this.fpsLimit > 0) {
			// Sleeps the rest of the frame budget: with 16 ms allowed and 10 ms used, it sleeps 6
			// ms. An over-budget frame sleeps only 0 ms and 1 ns. An interrupt is printed and the
			// frame goes on.
			if (elapsed < this.frameDelayMs)
				try {
					Thread.sleep(this.frameDelayMs - elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			else
				try {
					Thread.sleep(0L, 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

		this.lastFrameTime = System.currentTimeMillis();

		if ((autoSaveEnabled)
				&& (System.currentTimeMillis() - this.lastSaveTime > 10000L))
			this.lastSaveTime = System.currentTimeMillis();
	}

	public void setPaused(boolean isPaused) {
		this.paused = isPaused;
	}

	public void setFpsLimit(int limit) {
		this.fpsLimit = limit;
		// A limit of 0 means no sleeping at all; otherwise the delay is in whole milliseconds, so
		// 30 gives 33.
		this.frameDelayMs = ((limit == 0) ? 0 : 1000 / limit);
	}

	public void setZoomEnabled(boolean enabled) {
		this.zoomEnabled = enabled;
		// Enabling zoom also sets paused, which is what lets a single-finger drag pan the camera.
		setPaused(enabled);
	}

	public boolean handleCharTyped(char character) {
		onCharTyped(character);
		return false;
	}

	public boolean onKeyDown(int keycode) {
		onKeyPressed(translateKey(keycode));
		return false;
	}

	public void onKeyReleased(int keycode) {
	}

	public boolean onKeyUp(int keycode) {
		keycode = translateKey(keycode);
		onKeyReleased(keycode);

		// On the desktop backend only, one translated key code also calls SpriteSheet.warmUp and
		// TextureCache.trim.
		if ((Gdx.app.getType().equals(Application.ApplicationType.Desktop))
				&& (keycode == 41)) {
			SpriteSheet.warmUp();
			TextureCache.trim();
		}

		return false;
	}

	/**
	 * Clamps the camera so the visible area stays inside the view rectangle, then turns its
	 * position into pixel offsets for the ui batch. With an 800x480 design and a matching view at
	 * 0,0, zoom 1 pins the camera at (400, 240), while zoom 2 lets x range from 200 to 600 and y
	 * from 120 to 360.
	 */
	public void updateCamera(){
		if (this.clampCamera) {
			float minStageX = GameState.designWidth
					/ 2 / this.zoom + this.viewX;
			float stageHalfHeight = GameState.designHeight
					/ 2 / this.zoom;
			float maxStageX = this.viewX + this.viewWidth / 2 - minStageX + this.viewX
					+ this.viewWidth / 2;
			float maxStageY = GameState.designHeight
					- stageHalfHeight - this.viewY;
			float minStageY = maxStageY
					- (this.viewHeight - GameState.designHeight
							/ this.zoom);

			if (this.camera.position.x < minStageX)
				this.camera.position.x = minStageX;
			else if (this.camera.position.x > maxStageX) {
				this.camera.position.x = maxStageX;
			}
			if (this.camera.position.y > maxStageY)
				this.camera.position.y = maxStageY;
			else if (this.camera.position.y < minStageY) {
				this.camera.position.y = minStageY;
			}
		}

		// Zoom scales the offset too: on an 800-wide display and design, camera x 600 at zoom 2
		// gives 400 - (800 + 400) = -800.
		this.offsetX = (GameState.displayWidth / 2 - (int) (GameState.displayWidth
				/ 2 * this.zoom + (this.camera.position.x - GameState.designWidth / 2)
				* GameState.displayWidth / GameState.designWidth * this.zoom));

		this.offsetY = (GameState.displayHeight / 2 - (int) (GameState.displayHeight
				/ 2 * this.zoom + (this.camera.position.y - GameState.designHeight / 2)
				* GameState.displayHeight / GameState.designHeight * this.zoom));

		this.uiStage.getBatch().setScissorOffset(this.offsetX, this.offsetY, this.zoom,
				this.zoom);
	}

	public final boolean handleTouchUp(float screenX, float screenY, int pointer) {
		boolean result = false;

		if ((pointer >= 0) && (pointer < this.maxTouches)) {
			this.touchDown[pointer] = false;
			screenY = GameState.designHeight - screenY;
			this.releasePos.set(screenX, screenY);

			this.touchPos[pointer].set(0f, 0f);
			this.touchStagePos[pointer].set(0f, 0f);

			// The count is floored at 0 because resetTouches may already have zeroed it before a
			// late touchUp arrives.
			this.touchCount = Math.max(0, this.touchCount - 1);

			// When a pinch ends with one finger left, the target is set to the current zoom, so
			// easing stops where the pinch left it.
			if ((this.zoomEnabled) && (this.touchCount == 1)) {
				this.targetZoom = this.zoom;
			}

			result = onTouchUp(screenX, screenY, pointer);
		}

		return result;
	}

	public void resetTouches() {
		// No finger down means every pointer is up, so any state a lost touchUp left behind is
		// cleared.
		if (!Gdx.input.isTouched()) {
			this.touchCount = 0;

			for (int i = 0; i < this.touchDown.length; ++i)
				this.touchDown[i] = false;
		}
	}
}
