/*
 * Receives a new integer value; OptionEntry implements it.
 */
package com.nordelor.marble2.option;

public interface OptionListener {
    void setValue(int value);
}
