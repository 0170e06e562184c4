package com.nordelor.marble2.track;

/**
 * Empty abstract base; it declares no members.
 */
public abstract class Shape {
}
