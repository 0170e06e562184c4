/*
 * Holds one sprite part decoded from a binary stream. read reads a type byte and an optional extra
 * byte, then a field layout chosen by the type, and derives the half sizes. It also marks the part
 * as filtered when its image name ends in "_filter.png". The drawable region is attached later
 * through setRegion.
 */
package com.nordelor.marble2.config.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.nordelor.marble2.config.GameConfig;

import java.io.DataInputStream;

public class SpriteFrame {
	public int index, type, width, height, halfWidth, halfHeight, anchorX, anchorY,
	offsetX, offsetY, resId = -1, linkedId;
	public byte fileIndex;
	public TextureRegion region;
	public boolean enabled = true, filter;
	public SpriteSheet atlas;
	public byte extra;
	public String label;
	
	/**
	 * The extra byte is read only when GameConfig.frameExtraByte is set, so the data must match that
	 * flag or every later field shifts. Exceptions are printed and swallowed, leaving the fields
	 * read so far.
	 */
	public void read(int partIndex, DataInputStream in, SpriteSheet spriteSheet){
		atlas = spriteSheet;
		try{
			index = partIndex;
			type = in.readByte();
			if(GameConfig.frameExtraByte){
				extra = in.readByte();
			}
			switch(type){
			// Only type 0 reads a source offset and a fileIndex into the sheet's image names.
			case 0:
				offsetX = in.readShort();
				offsetY = in.readShort();
				width = in.readShort();
				height = in.readShort();
				fileIndex = in.readByte();
				break;
			// Types 1 to 3 read a resource id and size; 4 and 5 add an offset and anchor; 6 to 9
			// read a size and anchor; 10 reads a label and a linked id. Any other type reads
			// nothing more.
			case 1:
				resId = in.readInt();	
				width = in.readShort();
				height = in.readShort();
				break;
			case 2:
				resId = in.readInt();
				width = in.readShort();
				height = in.readShort();
				break;
			case 3:
				resId = in.readInt();
				width = in.readShort();
				height = in.readShort();
				break;
			case 4:
				resId = in.readInt();
				offsetX = in.readShort();
				offsetY = in.readShort();			
				width = in.readShort();
				height = in.readShort();
				anchorX = in.readShort();
				anchorY = in.readShort();
				break;			
			case 5:
				resId = in.readInt();
				offsetX = in.readShort();
				offsetY = in.readShort();			
				width = in.readShort();
				height = in.readShort();
				anchorX = in.readShort();
				anchorY = in.readShort();
				break;							
			case 6:
				resId = in.readInt();
				width = in.readShort();
				height = in.readShort();
				anchorX = in.readShort();
				anchorY = in.readShort();
				break;												
			case 7:
				resId = in.readInt();
				width = in.readShort();
				height = in.readShort();
				anchorX = in.readShort();
				anchorY = in.readShort();
				break;	
				case 8:
					resId = in.readInt();
					width = in.readShort();
					height = in.readShort();
					anchorX = in.readShort();
					anchorY = in.readShort();
					break;										
			case 9:
				resId = in.readInt();
				width = in.readShort();
				height = in.readShort();
				anchorX = in.readShort();
				anchorY = in.readShort();
				break;		
			case 10:
				resId = in.readInt();
				label = in.readUTF();
				linkedId = in.readInt();
				break;
				}
			// A right shift halves the size, rounding down: a width of 21 gives 10.
			halfWidth = width>>1;
			halfHeight = height>>1;
			// fileIndex keeps its default of 0 for types other than 0, so those parts are checked
			// against the first image name.
			if(spriteSheet.imageNames[fileIndex].endsWith("_filter.png")){
				filter = true;
			}
			}catch(Exception ex){
			ex.printStackTrace();
			}
		}
	
	public void setRegion(TextureRegion r){
		region = r;
	}
	}
