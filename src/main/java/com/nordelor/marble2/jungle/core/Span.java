/*
 * Holds a start and end index pair. toString prints end before start, so start 2 and end 5 print
 * as "[5 - 2]" after the default object text.
 */
package com.nordelor.marble2.jungle.core;

public class Span {
    public int start;
    public int end;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString()).append("[").append(end).append(" - ").append(start).append("]");
        return builder.toString();
    }
}
