package com.nordelor.marble2.sprite2;

/**
 * A layer sprite that keeps no animation of its own; subclasses draw and release themselves.
 */
public abstract class StaticSprite extends MapSprite {
}
