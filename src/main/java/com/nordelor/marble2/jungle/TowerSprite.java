/*
 * Draws a one-shot animated effect at a fixed point. The constructor stores the type and position,
 * and configure picks the animation sheet, start frame and end frame for types 1 to 22. draw
 * animates only types 1, 2, 6, 11, 13, 15, 16, 17, 18, 21 and 22, and sets done when frameIndex
 * equals endFrame; after that draw returns at once. For any other type, draw renders nothing. A
 * type outside 1 to 22 leaves sprite null, but draw then takes its default branch.
 */
package com.nordelor.marble2.jungle;

import com.badlogic.gdx.graphics.GL20;
import com.nordelor.marble2.config.GameConfig;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;

public class TowerSprite {
	/**
	 * True for types 1, 2, 3 and 22, which use the UIcontrol or UIlibao sheets; the others use
	 * Bullet or Towermod.
	 */
	public boolean uiControl;
	boolean done;
	private AnimationPlayer sprite;
	private int startFrame;
	// frame index at which the effect is finished
	private int endFrame;
	private float scaleX=1;
	private float scaleY=1;
	@SuppressWarnings("unused")
	private int elapsed;
	public int type;
	float x;
	float y;

	public TowerSprite(int spriteType, float posX, float posY) {
		type = spriteType;
		x = posX;
		y = posY;
		elapsed = 0;
		configure();
	}

	/**
	 * Each case pairs a sheet with a start frame and the endFrame index that ends the effect in
	 * draw.
	 */
	private void configure() {
		switch (type) {
		case 1:
			uiControl = true;
			sprite = new AnimationPlayer(GameConfig.resPath + "UIcontrol", true,
					true);
			startFrame = 1;
			endFrame = 7;
			break;
		case 2:
			uiControl = true;
			sprite = new AnimationPlayer(GameConfig.resPath + "UIcontrol", true,
					true);
			startFrame = 0;
			endFrame = 6;
			break;
		case 3:
			uiControl = true;
			sprite = new AnimationPlayer(GameConfig.resPath + "UIcontrol", true,
					true);
			startFrame = 2;
			endFrame = 9;
			break;
		case 4:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 3;
			endFrame = 4;
			break;
		case 5:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 5;
			endFrame = 5;
			break;
		case 6:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 8;
			endFrame = 3;
			break;
		case 7:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 10;
			endFrame = 3;
			break;
		case 8:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 12;
			endFrame = 2;
			break;
		case 9:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 13;
			endFrame = 3;
			break;
		case 10:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 14;
			endFrame = 5;
			break;
		case 11:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,true);
			startFrame = 17; 
			endFrame = 4;
			break;
		case 12:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,true);
			startFrame = 18;
			endFrame = 0;
			break;
		case 13:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,true);
			startFrame = 19;
			endFrame = 2;
			break;
		case 14:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 21;
			endFrame = 4;
			break;
		case 15:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 22;
			endFrame = 10;
			break;
		case 16:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 15;
			endFrame = 5;
			break;
		case 17:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Towermod", true,
					true);
			startFrame = 13;
			endFrame = 3;
			break;
		case 18:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 1;
			endFrame = 16;
			break;
		case 19:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 23;
			endFrame = 4;
			break;
		case 20:
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 24;
			endFrame = 5;
			break;
		case 21: 
			uiControl = false;
			sprite = new AnimationPlayer(GameConfig.resPath + "Bullet", true,
					true);
			startFrame = 25;
			endFrame = 11;
			break;
		case 22:
			uiControl = true;
			sprite = new AnimationPlayer(GameConfig.resPath + "UIlibao", true,
					true);
			startFrame = 1;
			endFrame = 19;
			break;
		}	
	}
	/**
	 * Once finished, nothing is advanced or drawn, so the object can stay in a list harmlessly.
	 */
	public void draw(FontBatch batch) {
		if (done) return;
		switch (type) {
		case 1:
		case 2:
		case 6:
		case 11:
		case 13:
		case 15:
		case 17:
		case 18:
		case 22:
			// advance receives startFrame and 1 on every call. done is set only when frameIndex
			// equals endFrame, so if that never matches, the effect keeps drawing.
			sprite.advance(startFrame, 1);
			// Blending is on only around this draw and is switched off afterwards.
			batch.setBlend(true);
			sprite.drawAt(batch, x, y);
			batch.setBlend(false);
			if (sprite.frameIndex == endFrame) {
				done = true;
			}
			break;
		case 4:
			break;
		// Type 10 only enables blending on the batch and draws nothing.
		case 10:
			batch.setBlend(true);
			break;
		case 16: // additive blending
			// Source-alpha and one factors: with 0.3 alpha this adds a faint layer over what is below.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			sprite.advance(startFrame,1);
			batch.setBlend(true);
			batch.setColor(1, 1, 1, 0.3f);	
			// Scale and colour are set only for this draw and reset to 1 straight after, so later
			// draws are unaffected.
			batch.setScale(scaleX, scaleY);
			sprite.drawAt(batch, x, y);	
			batch.setScale(1, 1);
			batch.setColor(1, 1, 1, 1);
			batch.setBlend(false);
			// Restores the standard alpha blend so draws after this one are no longer additive.
			batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			if (sprite.frameIndex == endFrame) {
				done = true;
			}
			break;
		case 8:
			break;
		case 21:
			// Type 21 draws without touching blend state, so it uses whatever the batch already
			// has.
			sprite.advance(startFrame, 1);
			sprite.drawAt(batch, x, y);
			if (sprite.frameIndex == endFrame) {
				done = true;
			}
			break;
		default:
			break;
		}
	}

	

}
