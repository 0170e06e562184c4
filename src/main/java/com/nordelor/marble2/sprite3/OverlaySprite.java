/*
 * Base for positioned, optionally named sprites drawn over the scene; subclasses define drawing
 * and resource release.
 */
package com.nordelor.marble2.sprite3;

import com.nordelor.marble2.font.FontBatch;

public abstract class OverlaySprite
{
	public int posX;
	public int posY;
	public String name;

	public OverlaySprite(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}

	public abstract void release();

	public abstract void draw(FontBatch batch, int offsetX, int offsetY);
}
