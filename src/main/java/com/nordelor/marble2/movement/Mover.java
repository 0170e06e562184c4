/*
 * Per-tick movement strategy; step reports whether it queued movement.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite.TileMap;

public interface Mover 
{
	public boolean step(TileMap map);
}
