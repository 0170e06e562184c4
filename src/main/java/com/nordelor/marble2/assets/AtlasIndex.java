/*
 * Holds atlas entries as public arrays that TextureCache reads at one shared index.
 */
package com.nordelor.marble2.assets;

public class AtlasIndex {
    public String[] names;
    public String[] paths;
    public int[] startOffsets;
    public int[] offsets;
    public int[] sizes;
}
