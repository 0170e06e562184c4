/*
 * An overlay effect that plays a loaded animation between two frames at its position. Each draw
 * advances the animation and draws it shifted by the caller's origin. Once the animation reports
 * done, the sprite releases its player and removes itself from GameState.overlays.
 */
package com.nordelor.marble2.sprite3;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.config.sprite.AnimationPlayer;
import com.nordelor.marble2.font.FontBatch;

public class EffectSprite extends OverlaySprite
{
	public AnimationPlayer animation;
	public int frameStart;
	public int frameEnd;

	public EffectSprite(AnimationPlayer player, int x, int y, int frameStart, int frameEnd)
	{
		super(x, y);
		this.animation = player;
		this.frameStart = frameStart;
		this.frameEnd = frameEnd;
		player.advance(frameStart, frameEnd);
	}

	@Override
	public void release() {
		this.animation.release();
		this.animation = null;
	}

	@Override
	public void draw(FontBatch batch, int offsetX, int offsetY) {
		this.animation.advance(this.frameStart, this.frameEnd);
		if (!this.animation.isDone())
			this.animation.drawAt(batch, this.posX + offsetX, this.posY + offsetY);
		else {
			this.release();
			GameState.overlays.removeElement(this);
		}
	}
}
