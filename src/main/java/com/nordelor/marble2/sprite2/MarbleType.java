package com.nordelor.marble2.sprite2;

/**
 * One entry of GameState.marbleTypes, indexed by a marble's typeId: the name shown for the marble (and
 * for a speaker in dialogs) and the animation file it is drawn with, relative to resPath.
 */
public class MarbleType {
    public String label;
    public String animationName;
}
