/*
 * Walks a marble between random map points. While the path stored on the marble has waypoints,
 * each call consumes one and faces it. Once the path is missing or used up, the mover picks a
 * random tile corner, asks the marble to plan a path there and reports no movement on that tick.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.util.Util;

public class RandomStartMover implements Mover
{
	int spawnX, spawnY;
	int pathLimit=10;
	Marble m;
	float speed;
	public RandomStartMover(Marble m)
	{
		this.m=m;
		speed=m.getSpeed();
	}
	@Override
	public boolean step(TileMap map) 
	{
		boolean move=false;
		if(m.path!=null &&m.stepCount<m.path.length)
		{
			if (m.path!=null)
			{
				if (m.stepCount<m.path.length)
				{
					int destPosX=((m.path[m.stepCount] & 0xffff)*TileMap.tileSize)+(TileMap.tileSize >> 1);
					int destPosY=((m.path[m.stepCount] >>> 16)*TileMap.tileSize)+(TileMap.tileSize >> 1);	
				
					//face destination
					if(destPosX>m.x)
					{						
						m.changeDirection(3);
					}					
					else if(destPosX<m.x)
					{
						m.changeDirection(2);
					}					
					else if (destPosY>m.y )
					{
						m.changeDirection(0);
					}					
					else if(destPosY<m.y)
					{
						m.changeDirection(1);
					}
					
					//-------------------------				
					
					int xGridPos=(int)m.x/TileMap.tileSize;
					int yGridPos=(int)m.y/TileMap.tileSize;
					// The check is on the marble's current tile; if it is unwalkable, the marble
					// is reset and the waypoint is not consumed.
					if (map.isWalkable(m, xGridPos, yGridPos))
					{
							m.pendingDx=destPosX-m.x;
							m.pendingDy=destPosY-m.y;
							m.stepCount++;
							move=true;
					}
					else
					{
						m.reset();
					}
				}

			}
		}
		else
		{
			spawnX=Util.randomInRange(0, map.columns)*TileMap.tileSize;
			spawnY=Util.randomInRange(0, map.rows)*TileMap.tileSize;
			
			m.findPathTo(spawnX, spawnY);
		}
		
		return move;
	}
}
