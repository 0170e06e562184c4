/*
 * Shows a level-select map. onShow loads the map animation, three marker sprites and two
 * back-button images, starts zoomed out at 0.8 with scrolling on, and copies the node rectangles
 * from map frame 0. Each update fades alpha in and runs updateScroll; renderAt then draws the map,
 * per-node markers once zoom is 1, and the back button. onTouchRelease keeps a drag anchor and
 * hit-tests the back button or a node. onTouchCancel acts on that selection, either returning to
 * the menu or starting the level through the stage's loading screen. onHide releases what onShow
 * loaded.
 */
package com.nordelor.marble2.jungle;

import com.nordelor.marble2.config.EmptyScreen;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.config.sprite.Keyframe;
import com.nordelor.marble2.util.Util;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextureSlice;
import com.nordelor.marble2.jungle.text.TextConfig;

public class MapScreen extends EmptyScreen {
	private AnimationPlayer background;
	private Keyframe[] levelNodes;
	public static MapScreen instance;
	private AnimationPlayer[] mapSprites;
	public boolean scrolling;
	private float alpha;
	private float offsetX;
	private float offsetY;
	private float velocityX;
	private float velocityY;
	private float zoom;
	/**
	 * Indexed by backPressed: entry 0 is drawn normally, and entry 1 while the back area has been
	 * hit.
	 */
	private TextureSlice[] loadingImages = new TextureSlice[2];
	private int yShift = 0;
	/**
	 * Limits for offsetX and offsetY, applied with the offset's own sign during both zoom-in and
	 * dragging.
	 */
	private float maxOffsetX = 195;
	private float maxOffsetY = 207.5f;
	private float touchX;
	private float touchY;
	private int backPressed = 0;
	/**
	 * Node index chosen by the last release, or -1; onTouchCancel starts a level only if the touch
	 * ends on this same node.
	 */
	private int selectedIndex = -1;
	public PlatformBridge platform;
	public GameScreen stage;

	public MapScreen(GameScreen gameStage) {
		stage = gameStage;
		instance = this;
		platform = JungleScreen.instance.platform;
	}

	/**
	 * Each node gets starRecords[levelOrderMap[i]] markers from the three mapSprites, so that value
	 * must not exceed 3. A negative value draws none.
	 */
	private void drawMap(FontBatch fontBatch) {
		// Map frame 0 is drawn about the design centre, moved by the scroll offset and scaled by
		// zoom.
		background.getFrame(0).drawRotated(fontBatch, GameState.designCenterX+offsetX,
				GameState.designCenterY+offsetY, 0, false, zoom, zoom);

		for (int levelOrder = 0; levelOrder < levelNodes.length; levelOrder++) {
			// Markers and node frames appear only when zoom equals 1.0 exactly; while zoom is
			// below that, only the background is drawn.
			if (zoom != 1.0f) {
				continue;
			}
			for (int star = 0; star < JungleGame.starRecords[LevelData.levelOrderMap[levelOrder]]; star++) {
				// Markers sit at node x −30, +0 and +30, and 45 − 90 = −45 from node y; markers 0
				// and 2 get 5 more in y. Example: with a node centred at (100,200), no offset and
				// zoom 1, marker 1 is at (100,155) and marker 0 at (70,160).
				if (star == 0 || star == 2) {// 0,2
					yShift = 5;
				} else {
					yShift = 0;
				}
				mapSprites[star].drawScaled(fontBatch, (levelNodes[levelOrder].getCenterX()*zoom+offsetX) - 30+star*30,//nodex+30*i 
						yShift + ((levelNodes[levelOrder].getCenterY() * zoom + offsetY) + 45-15*6), //nodey
						zoom, zoom);
			}
			background.getFrame(2).drawRotated(fontBatch,
					levelNodes[levelOrder].getCenterX() * zoom + offsetX,
					levelNodes[levelOrder].getCenterY() * zoom + offsetY, 0.0f, false,
					zoom, zoom);
		}
		// Each marker animation advances once per drawMap call, whether or not any marker was
		// drawn.
		for (int spriteIndex = 0; spriteIndex < mapSprites.length; spriteIndex++) {
			mapSprites[spriteIndex].advance(1, 1);
		}
	}

	/**
	 * While scrolling, zoom grows toward 1 and the offset drifts; otherwise the offset eases back
	 * to the origin and zoom shrinks to 0.8.
	 */
	private void updateScroll() {
		if (scrolling) {
			// Zoom grows 0.005 per update; an overshoot past 1 is set back to 0.99, so this step
			// alone does not land on 1.
			if (zoom < 1.0f) {
				zoom += 0.005f;
				if (zoom > 1.0f) {
					zoom = 0.99f;
				}
			}
			if (zoom != 1.0f) {
				moveTowards(GameState.designCenterX, GameState.designCenterY, 3.0f);
				offsetX += velocityX;
				offsetY += velocityY;

				// Math.abs(v)/v is the sign of v. Passing either limit snaps both offsets to their
				// limits and sets zoom to 1, which ends the zoom-in. Example: an offsetX of −200
				// becomes −195.
				if (Math.abs(offsetX) > maxOffsetX) {
					offsetX = maxOffsetX
							* (Math.abs(offsetX) / offsetX);
					offsetY = maxOffsetY
							* (Math.abs(offsetY) / offsetY);
					zoom = 1.0f;
				}
				if (Math.abs(offsetY) > maxOffsetY) {
					offsetY = maxOffsetY
							* (Math.abs(offsetY) / offsetY);
					offsetX = maxOffsetX
							* (Math.abs(offsetX) / offsetX);
					zoom = 1.0f;
				}
			}
			return;
		}
		// Velocity has length about 3 toward the origin; an offset within 3 of zero snaps to 0 so
		// it does not jitter around it.
		moveBetween(offsetX, offsetY, 0.0f,
				0.0f, 3.0f);
		offsetX += velocityX;
		offsetY += velocityY;
		if (Math.abs(offsetX) < 3.0f) {
			offsetX = 0.0f;
		}
		if (Math.abs(offsetY) < 3.0f) {
			offsetY = 0.0f;
		}
		if (zoom > 0.8f) {
			zoom -= 0.005f;
			if (zoom < 0.8f) {
				zoom = 0.8f;
			}
		}
	}

	@Override
	public void onHide() {
		// Releases the resources created in onShow, so it must only follow an onShow.
		background.release();
		loadingImages[0].release();
		loadingImages[1].release();
		for (int mapSpriteIndex = 0; mapSpriteIndex < mapSprites.length; mapSpriteIndex++) {
			mapSprites[mapSpriteIndex].release();
		}
	}

	/**
	 * The distance divisor uses the current offset truncated to ints, while the direction uses the
	 * centre of levelNodes[34]. levelNodes must therefore hold at least 35 entries. A zero
	 * distance is replaced by 1 to avoid dividing by zero.
	 */
	public void moveTowards(float targetX, float targetY, float speed) {
		int distance = Util.intDistance((int) offsetX, (int) offsetY, (int)targetX,
				(int) targetY);
		if (distance == 0) {
			distance = 1;
		}
		velocityX = (targetX - levelNodes[34].getCenterX()) / distance * speed;
		velocityY = (targetY - levelNodes[34].getCenterY()) / distance * speed;
	}

	public void moveBetween(float offsetX1, float offsetY1, float offsetX2,
                            float offsetY2, float speed) {
		int distance = Util.intDistance((int)offsetX1, (int)offsetY1, (int)offsetX2,
				(int)offsetY2);
		if (distance == 0) {
			distance = 1;
		}
		// Velocity is the difference scaled by speed divided by distance. When the points match,
		// the difference is 0, so velocity is 0.
		velocityX = (offsetX2 - offsetX1) / distance * speed;
		velocityY = (offsetY2 - offsetY1) / distance * speed;
	}

	@Override
	public void renderAt(FontBatch fontBatch, float x, float y) {
		// Only the map takes the fade-in alpha; the back button at (50,780) with anchor 3 is drawn
		// opaque.
		fontBatch.setColor(1, 1, 1, alpha);
		drawMap(fontBatch);
		fontBatch.setColor(1, 1, 1, 1);
		fontBatch.drawImageAligned(loadingImages[backPressed], 50, 780, 3);
	}

	public void toast(String message) {

		this.platform.showToast(message);
	}

	@Override
	public void onShow() {
		System.out.println("aaa");
		background = new AnimationPlayer(GameConfig.resPath + "UI_Map",
				true, true);
		mapSprites = new AnimationPlayer[3];
		for (int mapSpriteIndex = 0; mapSpriteIndex < mapSprites.length; mapSpriteIndex++) {
			mapSprites[mapSpriteIndex] = new AnimationPlayer(GameConfig.resPath
					+ "UI_Map", true, true);
		}
		// Every showing restarts zoomed out, centred, transparent and scrolling.
		zoom = 0.8f;
		scrolling = true;
		offsetX = 0.0f;
		offsetY = 0.0f;
		alpha=0;
		loadingImages[0] = Util.loadImage(GameConfig.addPath + "load1.png");
		loadingImages[1] = Util.loadImage(GameConfig.addPath + "load2.png");
		// Clears any previous node choice before a new selection.
		JungleGame.selectedNode=-1;
		JungleGame.spawnCount=-1;
		// Must run after background is created, because the nodes come from its frame 0.
		loadLevelNodes();
	}

	@Override
	public void update() {
		// Alpha grows 0.04 per update, so the map is fully opaque after 25 updates.
		if (alpha < 1.0f) {
			alpha += 0.04;
			if (alpha > 1.0f) {
				alpha = 1.0f;
			}
		}
		updateScroll();
	}

	public void loadLevelNodes() {
		levelNodes = background.getFrame(0).copyKeyframes();
	}

	@Override
	public void onTouchMoved(float touchX, float touchY, int pointer) {
		// −1 means no anchor; moves are ignored until onTouchRelease stores one.
		if (this.touchX == -1.0f) {
			return;
		}
		// Dragging works only at zoom 1 while scrolling. Each offset moves by the pointer delta
		// and is clamped to its limit.
		if (zoom == 1.0f && scrolling) {
			offsetX += touchX - this.touchX;
			offsetY += touchY - this.touchY;
			if (Math.abs(offsetX) > maxOffsetX) {
				offsetX = maxOffsetX
						* (Math.abs(offsetX) / offsetX);
			}
			if (Math.abs(offsetY) > maxOffsetY) {
				offsetY = maxOffsetY
						* (Math.abs(offsetY) / offsetY);
			}
		}
		// The anchor follows the pointer even when the drag is ignored, so a later drag starts
		// without a jump.
		this.touchX = touchX;
		this.touchY = touchY;
	}

	/**
	 * The loading flag guards against restarts. Setting progress to 0 and the target to 100 starts
	 * renderLoading's count from the beginning.
	 */
	public void enterLevel() {
		if(!GameScreen.loading){
			GameScreen.loading=true;
			GameScreen.loadProgress=0;
			GameScreen.loadTarget=100;
			stage.switchScreen(stage.loadingScreen, -1, true, true, false);
		}
	}
	@Override
	public void onTouchRelease(float x, float y, int pointer) {
		// Alternates: one call stores the point as the drag anchor, and the next clears it.
		if (touchX == -1.0f) {
			touchX = x;
			touchY = y;
		} else {
			touchX = -1.0f;
			touchY = -1.0f;
		}
		// A hit in the rectangle at (0,760), 80 by 40, flags the back button and skips node
		// selection.
		if (Util.isInRect(x, y, 0.0f, 760.0f, 80.0f,
				40.0f)) {
			backPressed = 1;
			return;
		}
		for (int index = 0; index < levelNodes.length; index++) {
			// The touch point is divided by zoom and compared with each node rectangle shifted by
			// the offset; the first node hit is selected.
			if (Util.isInRect(x / zoom, y / zoom,
					levelNodes[index].x + offsetX, levelNodes[index].y
							+ offsetY, levelNodes[index].width,
					levelNodes[index].height)) {
				selectedIndex = index;
				break;
			}
		}
	}

	@Override
	public void onTouchCancel(float x, float y, int pointer) {
		// Clears the drag anchor before acting on the selection.
		touchX = -1.0f;
		touchY = -1.0f;
		// A level starts only when the touch ends on the node it selected and that node's
		// starRecords entry is not negative; ending on a locked node shows a hint. The first
		// argument to setLevel is index / 9, so index 20 gives 2.
		if (backPressed == 1) {
			// The back button returns to the stage's menu screen instead of checking nodes.
			stage.switchScreen(stage.menuScreen, -1, true, true, false);
		} else {
			for (int index = 0; index < levelNodes.length; index++) {
				System.out.println("selectLvIndex:" + selectedIndex);
				if (selectedIndex == index && Util.isInRect(x / zoom, y / zoom,
						levelNodes[index].x + offsetX, levelNodes[index].y
								+ offsetY, levelNodes[index].width,
						levelNodes[index].height)) {
					if (JungleGame.starRecords[LevelData.levelOrderMap[index]] >= 0) {
						JungleGame.selectedNode = selectedIndex;
						stage.loadingScreen.setLevel(index / 9, index, 0);
						enterLevel();
						break;
					} else {
						if (JungleGame.starRecords[LevelData.levelOrderMap[index]] < 0) {
							toast(TextConfig.finishPreviousHint);
						}
					}
				}
			}
		}
		// Reset afterwards so the back button image returns to entry 0.
		backPressed = 0;

	}

}
