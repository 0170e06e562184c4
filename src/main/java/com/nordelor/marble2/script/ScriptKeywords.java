package com.nordelor.marble2.script;

public abstract interface ScriptKeywords {
	/**
	 * Display labels, index-matched to keys; keep both arrays the same length.
	 */
	public static String[] labels = { "输入", "战斗结果", "选项" };
	public static String[] keys = { "input", "fightResult", "choice" };
}
