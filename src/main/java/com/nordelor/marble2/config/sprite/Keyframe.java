/*
 * A Rect with an extra index, filled by Frame.readFrame; copy and clone both return a new Keyframe
 * with the bounds and index duplicated, while toString shows only the bounds.
 */
package com.nordelor.marble2.config.sprite;

import com.nordelor.marble2.util.Rect;

public class Keyframe extends Rect {
    public static final int[] PALETTE = new int[]{-256, -65536, -16776961, -16711936, -1};
    public int index;

    public Keyframe copy() {
        Keyframe copy = new Keyframe();
        copy.x = this.x;
        copy.y = this.y;
        copy.width = this.width;
        copy.height = this.height;
        copy.index = this.index;
        return copy;
    }

    @Override
    public String toString() {
        return "[" + this.x + "," + this.y + "," + this.width + "," + this.height + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
