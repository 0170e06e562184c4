/*
 * Three public static arrays, each empty until code assigns new ones.
 */
package com.nordelor.marble2.assets;

public class IndexTable {
    public static int[] ids = new int[0];
    public static String[] names = new String[0];
    public static int[] values = new int[0];
}
