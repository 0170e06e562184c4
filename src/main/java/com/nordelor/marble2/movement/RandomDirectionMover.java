/*
 * Jitters a marble around its start position: each call moves one step in a random direction
 * unless the marble is already threshold pixels or more from its origin on that side. The method
 * always returns true.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.util.Util;

public class RandomDirectionMover implements Mover
{
	protected int threshold=32;
	Marble m;
	int tileSize;
	protected float originX,originY;
//----------------------------------------------------	
	public RandomDirectionMover(Marble m)
	{
		this.m=m;		
		tileSize=TileMap.tileSize;
		originX=m.x;
		originY=m.y;
	}
//---------------------------------------------------
	@Override
	public boolean step(TileMap map) 
	{
		int direction=Util.nextNonNegativeInt();
		switch(direction%4)
		{
			case 0:
			{	
				// With originY at 100, a y of 131 still moves down (31 < 32), but a y of 132 does
				// not.
				if(m.y-originY<threshold)
				{
					m.moveDown(map, true);
				}
				break;
			}
			case 1:
			{
				if(originY-m.y<threshold)
				{
					m.moveUp(map, true);
				}
		 	 	break;
			}
			case 2:
			{
				if(originX-m.x<threshold)
				{
					m.moveLeft(map, true);
				}
		 	    break;
			}
			case 3:
			{	
				if(m.x-originX<threshold)
				{
					m.moveRight(map, true);
				}
		 	    break;
			}
		}
		return true;
	}	
}
