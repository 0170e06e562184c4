/*
 * Holds one emitter shape as a type code, a centre, two radius values and a rotation, fills these
 * from a binary stream, and builds a SpawnSource from them in createEmitter. The type code indexes
 * paramNames, emitterClasses and emitterNames, which all follow the same order as switch cases 0
 * to 4. Until read or readDiscardingCenter runs, the defaults describe a point emitter at the
 * origin.
 */
package com.nordelor.marble2.effect.pst.node;

import com.nordelor.marble2.particle.emitter.CircleOutlineParticleEmitter;
import com.nordelor.marble2.particle.emitter.CircleParticleEmitter;
import com.nordelor.marble2.particle.emitter.PointParticleEmitter;
import com.nordelor.marble2.particle.emitter.RectangleOutlineParticleEmitter;
import com.nordelor.marble2.particle.emitter.RectangleParticleEmitter;
import com.nordelor.marble2.particle.emitter.SpawnSource;

import java.io.DataInputStream;
import java.io.IOException;

public class EmitterConfig extends ParticleNode{
	public int type;
	public float centerX;
	public float centerY;
	public float radiusX;
	public float radiusY;
	public float rotate;
	
	/**
	 * Each row labels the fields for the type with the same index. "#NONE" marks a field that the
	 * shape leaves unlabelled, such as both radii of the point emitter in row 2.
	 */
	public static final String paramNames[][] = {
		{ "type", "CenterX", "CenterY", "RadiusX", "RadiusY", "Rotate" },
		{ "type", "CenterX", "CenterY", "RadiusX", "RadiusY", "Rotate" },
		{ "type", "X", "Y", "#NONE", "#NONE", "Rotate" },
		{ "type", "X", "Y", "Width", "Height", "Rotate" },
		{ "type", "X", "Y", "Width", "Height", "Rotate" } };
	
	public static final Class[] emitterClasses = { CircleOutlineParticleEmitter.class,
		           	        	                 CircleParticleEmitter.class,
		           	        	                 PointParticleEmitter.class,
		           	        	                 RectangleOutlineParticleEmitter.class,
		           	        	                 RectangleParticleEmitter.class };
	
	/**
	 * Type 2 selects PointParticleEmitter, so an unread config yields a point emitter.
	 */
	public EmitterConfig(){
		type = 2;
	}
	
	public static SpawnSource createEmitter(EmitterConfig c){
		SpawnSource emt = null;
		// A type outside 0 to 4 matches no case, and the method returns null.
		switch(c.type){
		case 0:
			emt = new CircleOutlineParticleEmitter(c.centerX, c.centerY, c.radiusX);
			break;
		case 1:
			emt = new CircleParticleEmitter(c.centerX, c.centerY, c.radiusX,
					c.radiusY);
			break;
		case 2:
			emt = new PointParticleEmitter(c.centerX, c.centerY);
			break;
		case 3:
			emt = new RectangleOutlineParticleEmitter(c.centerX, c.centerY, c.radiusX,
					c.radiusY);
			break;
		case 4:
			emt = new RectangleParticleEmitter(c.centerX, c.centerY,
					c.radiusX, c.radiusY);
			break;
		}
		return emt;
	}
	
	public static final String[] emitterNames = { "CircleOutlineParticleEmitter",
                                                  "CircleParticleEmitter",
                                                  "PointParticleEmitter",
                                                  "RectangleOutlineParticleEmitter",
                                                  "RectangleParticleEmitter" };
	
	public void read(DataInputStream inStream) throws IOException
	{
		// Reads a fixed 24-byte record of one int and five floats in this order, so the writer
		// must use the same field order.
		type = inStream.readInt();
		centerX = inStream.readFloat();
		centerY = inStream.readFloat();
		radiusX = inStream.readFloat();
		radiusY = inStream.readFloat();
		rotate = inStream.readFloat();
	}
	
	public void readDiscardingCenter(DataInputStream inStream, boolean discardCenter) throws IOException {
		type = inStream.readInt();
		if(discardCenter){
			// the stored center is read but reset to the origin
			centerX = inStream.readFloat();
			centerY = inStream.readFloat();
			centerX = 0;
			centerY = 0;
		}else{
			centerX = inStream.readFloat();
			centerY = inStream.readFloat();
		}
		radiusX = inStream.readFloat();
		radiusY = inStream.readFloat();
		rotate = inStream.readFloat();
	}
	
	public String toString()
	{
		// Throws ArrayIndexOutOfBoundsException when type is outside 0 to 4.
		return emitterNames[type]; 
	}

}
