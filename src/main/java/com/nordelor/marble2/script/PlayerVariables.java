/*
 * Parallel arrays that pair display labels with player variable keys by index.
 */
package com.nordelor.marble2.script;

public abstract interface PlayerVariables
{
	public static String[] labels = { "当前地图编号", "金钱", "等级", "经验" };
	public static String[] keys = { "curMapNo", "money", "lv", "exp" };
}
