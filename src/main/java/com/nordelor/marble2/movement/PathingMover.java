/*
 * Moves a marble relative to its follower marble. Within four tiles on both axes (inclusive), it
 * plans a path to a tile four tiles from its own position; otherwise it wanders between random map
 * points. The planning tick picks a preferred facing with directionTo, then tries the four facings
 * in the order turn gives until the path finder returns a path. Path state lives on the marble, so
 * later ticks step along it one waypoint at a time through followPath until it runs out and
 * planning repeats.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.pathing.PathFinder;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.util.Util;

public class PathingMover implements Mover
{
	int spawnX, spawnY;
	int pathLimit=10;
	Marble m;
	Marble target;
	PathFinder grid;
	int tileSize;
	int nearRange;
	//-----------------------------------------------------
	public PathingMover(Marble m)
	{
		this.m=m;
		target=m.follower;
		grid=m.grid;		
		tileSize=TileMap.tileSize;	
		nearRange=TileMap.tileSize*4;
	}
	//-------------------------------------	
	private int turn(int preferredFacing,int attempt)
	{
		// Maps a preferred facing and an attempt number 0 to 3 to the facing to try. Attempt 0 is
		// the preference itself and the rest run through the other three; for example, preference
		// 0 gives 0, 3, 2, 1 and preference 1 gives 1, 2, 3, 0. Out-of-range inputs leave -1.
		int nextFacing=-1;
		switch (preferredFacing)
		{
			case 0:
			{			 
				switch(attempt)
				{
					case 0:
					{				    				        
				        nextFacing=0;
				        break;
					}				
					case 1:
					{
				    	 nextFacing=3;
				 	 	 break;
					}
					case 2:
					{
					 	 nextFacing=2;
					 	 break;
					}
					case 3:
					{
						 nextFacing=1;
						 break;
					}
				}
				break;				
			}
			case 1:
			{					  
				switch(attempt)
				{
					case 0:
					{				    
						nextFacing=1;
						break;	
					}				
					case 1:
					{
				    	nextFacing=2;
				    	break;
					}
					case 2:
					{
					 	 nextFacing=3;
					 	 break;
					}
					case 3:
					{
				 	     nextFacing=0;
				 	     break;
					}
				}
				break;	
			}
			case 2:
			{					  
				switch(attempt)
				{
					case 0:
					{      				
					      nextFacing=2;
					      break;
					}				
					case 1:
					{
						 nextFacing=1;
						 break;
					}
					case 2:
					{
						 nextFacing=0;
						 break;
					}
					case 3:
					{
					     nextFacing=3;
					     break;
					}
				}		
				break;	
			}
			case 3:
			{					  
				switch(attempt)
				{
					case 0:
					{      				
					      nextFacing=3;
					      break;
					}				
					case 1:
					{
					     nextFacing=0;
						 break;
					}
					case 2:
					{
			  				nextFacing=1;
			  				break;
					}
					case 3:
					{
			  				nextFacing=2;
			  				break;
					}
				}	
				break;	
			}	
		}
		return nextFacing;
	}
	//-----------------------------------	
	private int directionTo(Marble destination, Marble origin)
	{
		// Gives the facing code from origin toward destination: 3 when destination has larger x,
		// 2 smaller x, 0 larger y, 1 smaller y. Horizontal wins only on a strictly larger
		// distance, so ties and equal positions give a vertical code.
		float deltaX=destination.x-origin.x;
		float deltaY=destination.y-origin.y;	
		
		if(Math.abs(deltaX)>Math.abs(deltaY))
		{
			if(deltaX>=0)
			{
				return 3;
			}
			else
			{
				return 2;
			}
		}
		else
		{
			if(deltaY>=0)
			{
				return 0;
			}
			else
			{
				return 1; 
			}
		}				
	}	
	//-------------------------------------------------
		private boolean wander(TileMap map)
		{	
				boolean move=false;
				if (m.path!=null && m.stepCount<m.path.length)
				{
						if (m.path!=null)
						{
							if (m.stepCount<m.path.length)
							{
								// Same decoding as followPath: the low 16 bits hold the column and
								// the high 16 bits the row, converted to the tile's pixel centre.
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
				}
				else
				{
					// No usable path: choose a random tile corner, ask the marble to plan a path
					// there, and report no movement this tick.
					spawnX=Util.randomInRange(0, map.columns)*TileMap.tileSize;
					spawnY=Util.randomInRange(0, map.rows)*TileMap.tileSize;
					
					m.findPathTo(spawnX, spawnY);
				}
			
			return move;
		}	
	//-------------------------------------	
	@Override
	public boolean step(TileMap map) 
	{
		boolean move=false;
		//when close to the target, path to a tile around it; otherwise wander
		if ( Math.abs(m.x-target.x)<=nearRange && Math.abs(m.y-target.y)<=nearRange)
		{
			// Unlike the chase mover, an unfinished path is kept even when the target moves;
			// planning happens only when the path is missing or used up.
			if(m.path==null ||m.path!=null &&m.stepCount>=m.path.length)
			{
				
				// The arguments put the marble as destination and the target as origin, so the
				// preferred facing points from the target toward the marble; a marble three tiles
				// right of the target gives 3.
				int destFacing=directionTo(m,target);		
				int direction;
				int destX,destY;
				int []path=null;
				for(int i=0;i<4;i++)
				{
					direction=turn(destFacing,i);		
					
					destX=(int)m.x/TileMap.tileSize;
					destY=(int)m.y/TileMap.tileSize;				
					switch(direction)
					{
						case 0:
						{    				    				        
					        // nearRange divided by tileSize is 4, so each candidate lies four
					        // tiles from the marble's own tile.
					        destY+=nearRange/TileMap.tileSize;
					        break;
						}				
						case 1:
						{
					    	destY-=nearRange/TileMap.tileSize;
					 	 	break;
						}
						case 2:
						{
					 	 	destX-=nearRange/TileMap.tileSize;
					 	    break;
						}
						case 3:
						{
							 destX+=nearRange/TileMap.tileSize;
							 break;
						}
					}
					
					// Candidates go to the path finder as the pixel top-left corner of the tile;
					// the first non-null path ends the search.
					path=grid.findPath(m,destX*TileMap.tileSize, destY*TileMap.tileSize);
					if(path!=null)
					{	
						break;
					}
				}	

					
				// If all four tries fail, the path is null and the next tick plans again; unlike
				// the following branch, this tick reports movement even though no offset was
				// queued.
				m.path=path;		
				m.stepCount=0;	
				move=true;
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
					// Walkability is checked on the marble's current tile; failure resets the
					// marble and leaves stepCount unchanged.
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
