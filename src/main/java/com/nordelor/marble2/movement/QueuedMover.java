/*
 * Makes a marble trail its follower by steering toward the oldest point in that marble's
 * trailX/trailY queues. The point is read, not removed, and a missing or empty trail queues
 * nothing.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;

public class QueuedMover implements Mover 
{
	public Marble m;
	public Marble target;
//---------------------------------	
	public QueuedMover(Marble m)
	{
		this.m=m;	
		target=m.follower;
	}

	@Override
	public boolean step(TileMap map)
	{
		boolean move=false;		
		if(target.trailX!=null)
		{
			if (target.trailX.size()!=0)
			{
				float destX=(Float)target.trailX.firstElement();
				float destY=(Float)target.trailY.firstElement();
				
				float dx=destX-m.x;
				float dy=destY-m.y;
				m.pendingDx=dx;
				m.pendingDy=dy;
	
				//face destination
				if(dx>0)
				{						
					m.changeDirection(3);
				}					
				else if(dx<0)
				{
					m.changeDirection(2);
				}					
				else if (dy>0)
				{
					m.changeDirection(0);
				}					
				else if(dy<0)
				{
					m.changeDirection(1);
				}
				else
				{
					// The marble is already on the trail point, so the offsets are zero and step
					// reports no movement.
					return false;
				}
				move=true;
			}
		}
		return move;
	}

}
