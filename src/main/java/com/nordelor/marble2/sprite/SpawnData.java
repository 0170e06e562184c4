/*
 * Plain data holder for a sprite spawn, with public fields and no behaviour.
 */
package com.nordelor.marble2.sprite;

public class SpawnData {
    public int spriteId;
    public String name;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int offsetY;
    public int duration;
}
