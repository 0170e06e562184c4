package com.nordelor.marble2.movement;

import com.nordelor.marble2.sprite2.Marble;

public class MoverFactory 
{
	/**
	 * Maps type codes 0 to 5 to a strategy; any other code falls back to PathMover, so the result
	 * is never null.
	 */
	public static Mover create(int type, Marble m)
	{
		Mover m2=null;
		switch(type)
		{
		    case 0:
		    	m2=new PathMover(m);
				 break;
		    case 1:
		    	m2=new ChaseMover(m);
				 break;
		    case 2:
			     m2=new PathingMover(m);
				 break;
		    case 3:
			     m2=new RandomStartMover(m);
				 break;
		    case 4:
			     m2=new QueuedMover(m);
				 break;	
		    case 5:
			     m2=new RandomDirectionMover(m);
				 break;					 
		    default:
		    	 m2=new PathMover(m);
		}
		return m2;
	}
}
