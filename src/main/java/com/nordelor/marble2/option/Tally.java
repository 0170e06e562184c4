/*
 * Mutable holder for a single public integer, with no behavior.
 */
package com.nordelor.marble2.option;

public class Tally {
    public int value;

    public Tally() {
        super();
    }
}
