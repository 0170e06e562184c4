/*
 * Moves a marble toward its follower marble when that marble is within eight tiles on both axes
 * and reports the two as neighbors; otherwise the marble wanders between random map points. Path
 * state lives on the marble itself (path, stepCount, pendingDx/pendingDy), so step alternates
 * between two kinds of tick. A planning tick rebuilds the path toward a tile beside the target and
 * moves nothing. Each following tick consumes one waypoint. Waypoints pack the column in the low
 * 16 bits and the row in the high 16 bits.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.pathing.PathFinder;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.util.Util;

public class ChaseMover implements Mover
{
	int spawnX, spawnY;
	int reach = 32;
	Marble m;
	Marble target;
	PathFinder grid;
	int tileSize;
	/**
	 * Half-width of the chase box in pixels, eight tiles; with 32-pixel tiles a target up to 255
	 * pixels away on each axis still counts as near.
	 */
	int chaseRange;
	protected float originX,originY;
//---------------------------------------------	
	public ChaseMover(Marble m)
	{
		this.m=m;
		target=m.follower;
		grid=m.grid;		
		tileSize=TileMap.tileSize;
		chaseRange=TileMap.tileSize*8;
		originX=m.x;
		originY=m.y;
	}
//---------------------------------------------
	private boolean wander(TileMap map)
	{	
			boolean move=false;
			if (m.path!=null && m.stepCount<m.path.length)
			{
					if (m.path!=null)
					{
						if (m.stepCount<m.path.length)
						{
							// Unpacks the waypoint into the pixel centre of its tile: entry
							// 0x00050003 is column 3, row 5, which with 32-pixel tiles gives 112,
							// 176.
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
							// Walkability is checked on the tile the marble stands on, not on the
							// waypoint; on failure the marble is reset and no waypoint is
							// consumed.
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
				// With no usable path, pick a random tile corner, ask the marble to plan a path
				// there, and report no movement this tick.
				spawnX=Util.randomInRange(0, map.columns)*TileMap.tileSize;
				spawnY=Util.randomInRange(0, map.rows)*TileMap.tileSize;
				
				m.findPathTo(spawnX, spawnY);
			}
		return move;
	}	
//--------------------------------------------------	
	public boolean isNearTarget()
	{
		return Math.abs(m.x-target.x)<chaseRange&&Math.abs(m.y-target.y)<chaseRange;			
	}	
//---------------------------------------------------
	@Override
	public boolean step(TileMap map) 
	{
		boolean move=false;
		//chase the target when it is close, otherwise wander
		if (isNearTarget()&&target.isNeighbor(m,map))
		{

			//use caching
			if (target.cellChanged||m.path==null||m.path!=null &&m.stepCount>=m.path.length)
			{

				int destX=(int)target.x/TileMap.tileSize;
				int destY=(int)target.y/TileMap.tileSize;
				
				int[][]paths=new int[4][];
				int count=0;
					
					
				// Neighbours are tried left, up, right, down; only a strictly shorter path
				// replaces the kept one, so earlier directions win ties.
				if (map.isWalkable(m,destX-1, destY))
				{
					int[]path=grid.findPath(m,(int) target.x-TileMap.tileSize,(int) target.y );				
					if (path!=null)
					{
						paths[count]=path;
						count++;
					}
				}			
				if (map.isWalkable(m,destX, destY-1))
				{
					int[]path=grid.findPath(m,(int) target.x,(int) target.y-TileMap.tileSize);
					if (path!=null)
					{
						paths[count]=path;
						count++;
					}
				}

				if (map.isWalkable(m,destX+1, destY))
				{
					int[]path=grid.findPath(m,(int) target.x+TileMap.tileSize,(int) target.y);					
					if (path!=null)
					{
						paths[count]=path;
						count++;
					}
				}				
				if (map.isWalkable(m,destX, destY+1))
				{
					int[]path=grid.findPath(m,(int) target.x,(int) target.y+TileMap.tileSize);					
					if (path!=null)
					{
						paths[count]=path;
						count++;
					}
				}				
							
				// If no neighbour produced a path, count is 0 and paths[0] is null, so the
				// marble's path becomes null and the next tick plans again.
				int[]shortestPath=paths[0];
				for(int i=1;i<count;i++)
				{
					if(paths[i].length<shortestPath.length)
					{
						shortestPath=paths[i];
					}
				}
				m.path=shortestPath;
				m.stepCount=0;		
			}
			else
			{
				move=followPath(map);
			}
		}
		else
		{
			move=wander(map);
		}
		return move;
	}
	//-------------------------------------------------
		public boolean followPath(TileMap map)
		{	
			boolean move=false;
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
			return move;
		}	
	
}
