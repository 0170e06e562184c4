/*
 * Follows a path already stored on the marble, queueing one waypoint offset per call without
 * turning the marble to face it.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;

public class PathMover implements Mover
{
	public Marble m;
	public float speed;	
///--------------------------------------------	
	public PathMover(Marble m)
	{
		this.m=m;
		speed=m.getSpeed();
	}
///--------------------------------------------
//advance toward the next tile of the stored path (column in the low 16 bits, row in the high 16 bits)
		@Override
		public boolean step(TileMap map) 	
		{			
			if(m.path!=null)
			{			
				if (m.stepCount<m.path.length)
				{
					int destPosX=((m.path[m.stepCount] & 0xffff)*TileMap.tileSize)+(TileMap.tileSize >> 1);
					int destPosY=((m.path[m.stepCount] >>> 16)*TileMap.tileSize)+(TileMap.tileSize >> 1);	
				
					int xGridPos=(int)m.x/TileMap.tileSize;
					int yGridPos=(int)m.y/TileMap.tileSize;
					// Only the marble's current tile is checked; if it is not walkable, the marble
					// is reset and step returns false without consuming the waypoint.
					if (map.isWalkable(m, xGridPos, yGridPos))
					{
							m.pendingDx=destPosX-m.x;
							m.pendingDy=destPosY-m.y;
							m.stepCount++;
							return true;
					}
					else
					{
						m.reset();
					}
				}
	
			}
			return false;
		}	
}
