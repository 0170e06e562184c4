/*
 * Describes one per-update particle modifier as a type code and eight float parameters read from a
 * stream, and builds the matching UpdateModifier in createModifier. The type code indexes
 * paramNames, modifierNames and switch cases 0 to 8, all in the same order. Each case passes the
 * parameters by position to its constructor. Only case 7 uses the PositionSource argument;
 * ParticleSystem.createEffect passes in its emitter's spawn source.
 */
package com.nordelor.marble2.effect.pst.node;

import com.nordelor.marble2.particle.emitter.PositionSource;
import com.nordelor.marble2.particle.modifier.AlphaModifier;
import com.nordelor.marble2.particle.modifier.ColorModifier;
import com.nordelor.marble2.particle.modifier.DAttractorModifier;
import com.nordelor.marble2.particle.modifier.DColorChangeModifier;
import com.nordelor.marble2.particle.modifier.DPosChangeModifier;
import com.nordelor.marble2.particle.modifier.DRotationZModifier;
import com.nordelor.marble2.particle.modifier.ExpireModifier;
import com.nordelor.marble2.particle.modifier.RotationModifier;
import com.nordelor.marble2.particle.modifier.ScaleModifier;
import com.nordelor.marble2.particle.modifier.UpdateModifier;

import java.io.DataInputStream;
import java.io.IOException;

public class ModifierConfig extends ParticleNode {

	public int type;
	public float firstParam,secondParam,thirdParam,fourthParam,fifthParam,sixthParam,seventhParam,eighthParam;

	/**
	 * Each row has nine columns: the type label plus one per float parameter. "#NONE" marks a
	 * parameter the type leaves unlabelled; for example, the ExpireModifier row labels only
	 * minLifeTime and maxLifeTime.
	 */
	public static final String paramNames[][] = {
		{ "Type", "fromAlpha", "toAlpha", "fromTime", "toTime", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "fromRed", "toRed", "fromGreen", "toGreen", "fromBlue", "toBlue", "fromTime", "toTime" },
		{ "Type", "minLifeTime", "maxLifeTime", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "fromRotate", "toRotate", "fromTime", "toTime", "#NONE", "#NONE", "#NONE", "#NONE" },
		{ "Type", "pFromScaleX", "pToScaleX", "pFromScaleY", "pToScaleY", "fromTime", "toTime", "#NONE", "#NONE" },
		{ "Type", "x", "y", "radius", "acceleration", "fromTime", "toTime", "#NONE", "#NONE" },
		{"Type","hexColorBegin","hexColorEnd","fromTime","toTime","#NONE","#NONE","#NONE","#NONE"},
		{"Type","centerX","centerY","radius","fromTime","toTime","#NONE","#NONE","#NONE"},
		{"Type","fromRotation","toRotation","fromTime","toTime","#NONE","#NONE","#NONE","#NONE"}};
	

	public static final String[] modifierNames = { 
		"AlphaModifier", 
		"ColorModifier", 
		"ExpireModifier", 
		"RotationModifier", 
		"ScaleModifier",
		"DAttractorModifier",
		"DColorChangeModifier",
		"DPosChangeModifier",
		"DRotationZModifier"};

		public static UpdateModifier createModifier(PositionSource emt,ModifierConfig c) {
		UpdateModifier modifier = null;
		// A type outside 0 to 8 matches no case, and the method returns null.
		switch(c.type){
		case 0:
			modifier = new AlphaModifier(
					c.firstParam, c.secondParam, c.thirdParam,
					c.fourthParam);
			break;
		case 1:
			// The only type that uses all eight parameters.
			modifier = new ColorModifier(
					c.firstParam, c.secondParam, c.thirdParam,
					c.fourthParam, c.fifthParam, c.sixthParam, c.seventhParam,
					c.eighthParam);
			break;
		case 2:
			modifier = new ExpireModifier(c.firstParam,
					c.secondParam);
			break;
		case 3:
			modifier = new RotationModifier(
					c.firstParam, c.secondParam, c.thirdParam,
					c.fourthParam);
			break;
		case 4:
			modifier = new ScaleModifier(
					c.firstParam, c.secondParam, c.thirdParam,
					c.fourthParam, c.fifthParam, c.sixthParam);
			break;
		case 5:
			//DAttractorModifier(x,y,radius,acceleration,fromTime,toTime)
			modifier = new DAttractorModifier(c.firstParam,
					c.secondParam,c.thirdParam, c.fourthParam,c.fifthParam, c.sixthParam);
			break;
		case 6:
			//DColorChangeModifier(hexColorBegin,hexColorEnd,float fromTime,float toTime)
			modifier = new DColorChangeModifier((int)c.firstParam,
					(int)c.secondParam, c.thirdParam, c.fourthParam);
			break;
		case 7:
			//DPosChangeModifier(PositionSource emt,float centerX,float centerY,float radius,float fromTime,float toTime)
			modifier = new DPosChangeModifier(emt, c.firstParam,
					c.secondParam, c.thirdParam,c.fourthParam, c.fifthParam);
			break;
		case 8:
			//DRotationZModifier(float fromRotation,float toRotation,float fromTime,float toTime)
			modifier = new DRotationZModifier(c.firstParam,
					c.secondParam, c.thirdParam, c.fourthParam);
			break;
		}
		return modifier;
	}
	
	public void read(DataInputStream inStream) throws IOException
	{
		// Reads a fixed 36-byte record of one int and eight floats regardless of type, so records
		// stay aligned whatever mix of types a file holds.
		type = inStream.readInt();
		firstParam = inStream.readFloat();
		secondParam = inStream.readFloat();
		thirdParam = inStream.readFloat();
		fourthParam = inStream.readFloat();
		fifthParam = inStream.readFloat();
		sixthParam = inStream.readFloat();
		seventhParam = inStream.readFloat();
		eighthParam = inStream.readFloat();
	}
	
	public String toString()
	{
		// Throws ArrayIndexOutOfBoundsException for a type outside 0 to 8.
		return modifierNames[type];
	}
	
}
