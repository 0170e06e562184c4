package com.nordelor.marble2.debug;

/**
 * Switches for debug drawing, all off in a normal build.
 */
public class DebugFlags {
	/**
	 * When true, FontBatch.clip outlines every clip rectangle it sets.
	 */
	public static boolean debugLines;
}
