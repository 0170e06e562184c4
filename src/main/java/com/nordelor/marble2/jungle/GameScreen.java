/*
 * Runs the top-level jungle stage and draws each frame. A static initializer loads shared assets,
 * and the constructor publishes the instance and builds the shared fallback text style.
 * registerScreens creates the menu, map and level-loading screens, then opens the menu.
 * renderScene first fills the design area. While loadProgress is below 100 it draws the loading
 * overlay; while shakeTimer is positive it draws the active screen with shake offsets; otherwise
 * it draws the active screen plainly.
 */
package com.nordelor.marble2.jungle;

import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.Screen;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.util.TextPainter;
import com.nordelor.marble2.game.MarbleGame;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.font.TextStyle;

public class GameScreen extends com.nordelor.marble2.config.GameScreen {
	  /**
	   * GameState.loadAssets runs once, when the class is initialized, before any constructor
	   * runs.
	   */
	  static
		{
		  GameState.loadAssets();
		}

	/**
	 * Set by every constructor, so it always points at the most recently built stage.
	 */
	public static GameScreen instance;
	public static TextStyle fallbackStyle;
	private AnimationPlayer loadingAnim;
	public static int STATE_PLAY = 1;
	public static int STATE_NONE = 0;
	public static int STATE_PAUSE = 2;
	public JungleMenu menuScreen;
	public JungleScene loadingScreen;
	private boolean promoShown;
	private float fadeAlpha;

	public GameScreen() {
		super();
		instance = this;
		
		// fallbackStyle is static, so every new GameScreen replaces the style all callers share.
		fallbackStyle = new TextStyle(FontBatch.fontFallback);
		fallbackStyle.setBaseSize(0, -16);
		fallbackStyle.setSpacing(-5);
	}

	/**
	 * Draws the text twice: first in shadowColor shifted by +2 on both axes, then in color at the
	 * given point, so the colored pass lies over the shadow.
	 */
	public static final void drawShadowedText(FontBatch fontBatch, String text,
                                              float offsetX, float offsetY, int anchor, int shadowColor, int color,
                                              TextStyle textStyle) {
		fontBatch.setFont(textStyle);
		TextPainter
				.drawTextColored(fontBatch, text, offsetX + 2, offsetY + 2, anchor,
						shadowColor);
		TextPainter.drawTextColored(fontBatch, text, offsetX, offsetY, anchor, color);
	}

	public static final void drawText(FontBatch fontBatch, String text,
                                      float x, float y, int anchor, int color, TextStyle textStyle) {
		fontBatch.setFont(textStyle);
		TextPainter.drawTextColored(fontBatch, text, x, y, anchor, color);
	}

	public static final void drawStyledText(FontBatch fontBatch, String text,
			float x, float y, int anchor, int shadowColor, int color,
                                            TextStyle textStyle) {

		fontBatch.setFont(textStyle);

		TextPainter.drawTextColored(fontBatch, text, x, y, anchor, color);
	}
	
	@Override
	public void switchScreen(Screen screen, int screenIndex, boolean transition,
			boolean loadAssets, boolean retain) {
		// The screenIndex argument is not passed up; the parent always receives -1.
		super.switchScreen(screen, -1, transition, loadAssets, retain);
		
		// promoShown limits the platform promotion dialog to the first switch onto a JungleMenu
		// for this stage instance.
		if(!(screen instanceof JungleScene) && (screen instanceof JungleMenu)){
			if(!promoShown){
				promoShown=true;
				JungleScreen.instance.platform.showPromoteDialog();
			}
		}
	}

	@Override
	public void renderLoading(FontBatch fontBatch) {	
		// When no load is running, nothing is drawn and loadProgress is left as it is.
		if (!loading)
		{
			return;
		}
		else
			if (loadProgress == 99)
			{
				// Fade phase at progress 99. fadeAlpha drops by 0.02 per call from 1, so roughly
				// 48 calls pass before it reaches 0.04. Then loading ends and progress becomes
				// 100, which makes renderScene stop calling this method.
				if(fadeAlpha <= 0.04f){
					loading=false;			
					loadProgress=100;
				}else{
					//draw black rect.
					fontBatch.setColor(0f, 0f, 0f, fadeAlpha);
					// The rectangle runs from (-160,-160) and is 1280 by 1440, so the black veil
					// reaches past the design area on every side.
					fontBatch.fillRect(-160, -160, 1280, 1440);
					fontBatch.setColor(1, 1, 1,1);					
					fadeAlpha -= 0.02f;
					fontBatch.setColor(1f , 1f ,1f , fadeAlpha);
					// The cover and loading frames are redrawn at the falling alpha, over the
					// active screen that renderScene draws first at progress 99.
					menuScreen.coverSheetA.getFrame(33).draw(fontBatch);
					loadingAnim.getFrame(0).drawAtCenter(fontBatch);
					loadingAnim.getFrame(11).drawAtCenter(fontBatch);
					fontBatch.setColor(1, 1, 1,1);
				}
				return;	
			}	
			else{// still loading
				// Counts one step per call and stops at 99; the next call then takes the fade
				// branch.
				if(loadProgress<99){
					loadProgress++;	
				}
				
				// The loading animation is created on the first loading frame and reused
				// afterwards.
				if(loadingAnim==null){
					loadingAnim = new AnimationPlayer(GameConfig.resPath	+ "UI_Loading",true, true);
				}
				// Starting from the 0 set by enterLevel, the level scene loads assets at steps 5,
				// 10 and so on up to 95, which is 19 calls. Each of those calls resets fadeAlpha
				// to 1, so the fade always starts opaque.
				if(loadProgress % 5 == 0){
					loadingScreen.loadAssets();
					fadeAlpha = 1f;
				}
				
				menuScreen.coverSheetA.getFrame(33).draw(fontBatch);
				loadingAnim.getFrame(0).drawAtCenter(fontBatch);
				// Example: at progress 37, frames 1 to 3 are drawn fully, and frame 4 is drawn at
				// alpha 0.1 × 7 = 0.7.
				for(int i =0;i<loadProgress/10;i++){
					loadingAnim.getFrame(i + 1).drawAtCenter(fontBatch);
				}			
				
				fontBatch.setColor(1f , 1f ,1f , 0.1f * (loadProgress % 10));
				loadingAnim.getFrame(loadProgress/10 + 1).drawAtCenter(fontBatch);
				fontBatch.setColor(1, 1, 1,1);
				return;	
			}							
	}

	@Override
	public void registerScreens() {
		super.registerScreens();
		// Disables zoom on the game, then builds the three screens and switches to the menu with a
		// transition.
		MarbleGame.instance.setZoomEnabled(false);
		menuScreen = new JungleMenu(this);
		// MapScreen's constructor reads JungleScreen.instance, which must already be set.
		pendingScreen = new MapScreen(this);
		loadingScreen = new JungleScene(this);
		switchScreen(menuScreen, -1, true,true, false);
	}
	
	@Override
	public void renderScene(FontBatch fontBatch){
		fontBatch.setColor(-16777216);
		fontBatch.fillRect(0.0f, 0.0f, GameState.designWidth, GameState.designHeight);
		if (loadProgress < 100) {
			if (loadProgress == 99) {
				// At progress 99 the active screen is drawn under the fading overlay, so it shows
				// through as the veil lifts.
				activeScreen.renderAt(fontBatch, 0.0f, 0.0f);
			}
			renderLoading(fontBatch);
		} else if (shakeTimer > 0) {
			updateShake(fontBatch);
			// axis 2 swaps the two offsets
			if (shakeMode == 2) {
				activeScreen.renderAt(fontBatch, shakeOffsetY, shakeOffsetX);
			} else {
				activeScreen.renderAt(fontBatch, shakeOffsetX, shakeOffsetY);
			}
			applyShake(fontBatch);
		} else {
			activeScreen.renderAt(fontBatch, 0.0f, 0.0f);
		}
	}

	@Override
	public void draw(FontBatch fontBatch) {

	}
}
