/*
 * A point in a Track's timeline, holding a value, a frame time and a position.
 */
package com.nordelor.marble2.track;

import com.nordelor.marble2.util.Point;

public class Keyframe {
    public Keyframe() {

    }
    public int value;
    public int time;
    public Point position;

}
