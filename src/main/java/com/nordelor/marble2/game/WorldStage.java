package com.nordelor.marble2.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.nordelor.marble2.gdx.scenes.scene2d.f;
import com.nordelor.marble2.font.FontBatch;

/**
 * Stage that draws through a FontBatch sized to the stage and sharing its camera.
 */
public class WorldStage extends f {
	public WorldStage(float stageWidth, float stageHeight, boolean allowCrop) {
		super(stageWidth, stageHeight, allowCrop);
		FontBatch batch = new FontBatch();
		batch.setViewportSize((int)stageWidth, (int)stageHeight);
		batch.setCamera(getCamera());
		// Replaces the batch set up by the super constructor. getBatch casts it back, so it must
		// stay a FontBatch.
		d = batch;
	}
	public OrthographicCamera getCamera() {
		return (OrthographicCamera)super.c();
	}

	public FontBatch getBatch() {
		return (FontBatch)super.d();
	}
	
	/**
	 * Both overrides go through the typed getters so every caller gets the same camera and batch.
	 */
	@Override
	public Camera c() {
		return getCamera();
	}
	@Override
	public SpriteBatch d() {
		return getBatch();
	}
}
