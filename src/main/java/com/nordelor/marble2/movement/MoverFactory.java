/*
 * Builds the Mover for a numeric type code and binds it to the given marble, with codes 0 to 5
 * each selecting one strategy; any other code falls back to PathMover, the same as code 0.
 */
package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite2.Marble;

public class MoverFactory 
{
	public static Mover create(int type, Marble m)
	{
		Mover mover=null;
		switch(type)
		{
		    case 0:
		    	mover=new PathMover(m);
				 break;
		    case 1:
		    	mover=new ChaseMover(m);
				 break;
		    case 2:
			     mover=new PathingMover(m);
				 break;
		    case 3:
			     mover=new RandomStartMover(m);
				 break;
		    case 4:
			     mover=new QueuedMover(m);
				 break;	
		    case 5:
			     mover=new RandomDirectionMover(m);
				 break;					 
		    default:
		    	 mover=new PathMover(m);
		}
		return mover;
	}
}
