/*
 * Describes one spawn-time particle initializer as a type code and six float parameters read from
 * a stream, and builds the matching SpawnModifier in createInitializer. The type code indexes
 * paramNames, initializerNames and switch cases 0 to 9, all in the same order. Each case maps the
 * generic parameters by position onto its constructor, so what firstParam to sixthParam mean
 * depends on the type.
 */
package com.nordelor.marble2.effect.pst.node;

import com.nordelor.marble2.particle.initializer.AccelerationInitializer;
import com.nordelor.marble2.particle.initializer.AlphaInitializer;
import com.nordelor.marble2.particle.initializer.ColorInitializer;
import com.nordelor.marble2.particle.initializer.DCircleInitializer;
import com.nordelor.marble2.particle.initializer.DGradualColorInitializer;
import com.nordelor.marble2.particle.initializer.DInjectionInitializer;
import com.nordelor.marble2.particle.initializer.DRandomColorInitializer;
import com.nordelor.marble2.particle.initializer.GravityInitializer;
import com.nordelor.marble2.particle.initializer.RotationInitializer;
import com.nordelor.marble2.particle.initializer.SpawnModifier;
import com.nordelor.marble2.particle.initializer.VelocityInitializer;

import java.io.DataInputStream;
import java.io.IOException;

public class InitializerConfig extends ParticleNode {

	public int type;
	public float firstParam,secondParam,thirdParam,fourthParam,fifthParam,sixthParam;

	/**
	 * Column 0 labels the type code, so column k labels the k-th float parameter. "#NONE" marks a
	 * parameter the type leaves unlabelled; in the gravity row, all six are unlabelled.
	 */
	public static final String paramNames[][] = {
		{ "Type", "MinAccelerationX", " MaxAccelerationX", " MinAccelerationY", " MaxAccelerationY", "#NONE", "#NONE" },
		{ "Type", "MinAlpha", " MaxAlpha", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "MinRed", " MaxRed", " MinGreen", " MaxGreen", " MinBlue", " MaxBlue" },
		{ "Type", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "MinRotation", " MaxRotation", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "MinVelocityX", " MaxVelocityX", " MinVelocityY", " MaxVelocityY", "#NONE", "#NONE" },
		{"Type","lineSpeed"," radiusSpeed","#NONE","#NONE","#NONE","#NONE"},
		{"Type","colorBegin"," colorEnd","fromTime","toTime","#NONE","#NONE"},
		{"Type","heading"," velocityMin","velocityMax","range","#NONE","#NONE"},
		{"Type","particleSum","#NONE","#NONE","#NONE","#NONE","#NONE"}};
	
	public static final String[] initializerNames = { 
		"AccelerationInitializer", 
		"AlphaInitializer", 
		"ColorInitializer", 
		"GravityInitializer",
		"RotationInitializer",
		"VelocityInitializer",
		"DCircleInitializer",
		"DGradualColorInitializer",
		"DInjectionInitializer",
		"DRandomColorInitializer" };

		public static SpawnModifier createInitializer(InitializerConfig c) {
		SpawnModifier initializer = null;
		// A type outside 0 to 9 matches no case and leaves the result null.
		switch(c.type){
		case 0:
			initializer = new AccelerationInitializer(c.firstParam,
					c.secondParam, c.thirdParam, c.fourthParam);
			break;
		case 1:
			initializer = new AlphaInitializer(c.firstParam,
					c.secondParam);
			break;
		case 2:
			initializer = new ColorInitializer(c.firstParam,
					c.secondParam, c.thirdParam, c.fourthParam, c.fifthParam, c.sixthParam);
			break;
		case 3:
			// Takes no parameters, so all six floats are ignored for this type.
			initializer = new GravityInitializer();
			break;
		case 4:
			initializer = new RotationInitializer(c.firstParam,
					c.secondParam);
			break;
		case 5:
			initializer = new VelocityInitializer(c.firstParam,
					c.secondParam, c.thirdParam, c.fourthParam);
			break;
		case 6:
			//DCircleInitializer(lineSpeed, radiusSpeed)
			initializer = new DCircleInitializer(c.firstParam, (int)c.secondParam);
			break;
		case 7:
			//DGradualColorInitializer(colorBegin, colorEnd, fromTime, toTime)
			initializer = new DGradualColorInitializer((int)c.firstParam, (int)c.secondParam, c.thirdParam, c.fourthParam);
			break;
		case 8:
			//DInjectionInitializer(heading, velocityMin, velocityMax, range)
			initializer = new DInjectionInitializer(c.firstParam, c.secondParam, c.thirdParam, c.fourthParam);
			break;
		case 9:
			// Uses only firstParam, truncated to int.
			initializer = new DRandomColorInitializer((int)c.firstParam);
			break;
		}
		return initializer;
	}
	
	public void read(DataInputStream inStream) throws IOException
	{
		// Reads a fixed 28-byte record of one int and six floats even for types that use fewer
		// parameters, so every record has the same size and the next one starts at a known offset.
		type = inStream.readInt();
		firstParam = inStream.readFloat();
		secondParam = inStream.readFloat();
		thirdParam = inStream.readFloat();
		fourthParam = inStream.readFloat();
		fifthParam = inStream.readFloat();
		sixthParam = inStream.readFloat();
	}
	
	public String toString()
	{
		// Throws ArrayIndexOutOfBoundsException for a type outside 0 to 9.
		return initializerNames[type];
		
	}
	
}
