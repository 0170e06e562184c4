package com.nordelor.marble2.game;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.nordelor.marble2.font.FontBatch;

/**
 * Stage that draws through a FontBatch sized to the stage and sharing its camera.
 */
public class WorldStage extends Stage {
	public WorldStage(float stageWidth, float stageHeight, boolean allowCrop) {
		// allowCrop stretches the stage size over the screen; otherwise the aspect ratio is kept and
		// the longer side is extended.
		super(allowCrop ? new StretchViewport(stageWidth, stageHeight)
				: new ExtendViewport(stageWidth, stageHeight), new FontBatch());
		FontBatch batch = getBatch();
		batch.setViewportSize((int)stageWidth, (int)stageHeight);
		batch.setCamera(getCamera());
		// The batch is given to the super constructor, and getBatch casts it back, so it must
		// stay a FontBatch.
	}

	/**
	 * Both overrides return the stage's own camera and batch typed, so every caller gets the same
	 * camera and batch without a cast.
	 */
	@Override
	public OrthographicCamera getCamera() {
		return (OrthographicCamera)super.getCamera();
	}

	@Override
	public FontBatch getBatch() {
		return (FontBatch)super.getBatch();
	}
}
