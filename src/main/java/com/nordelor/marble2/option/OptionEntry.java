package com.nordelor.marble2.option;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.script.PlayerVariables;

/**
 * Named integer setting; names matching certain PlayerVariables.keys entries read or write
 * GameState instead of only the stored field.
 */
public class OptionEntry implements OptionListener {

    public OptionEntry(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Key index 1 returns live GameState.money and index 3 always returns 0; any other name
     * returns the stored value.
     */
    public int getValue() {
        for (int i = 0; i < PlayerVariables.keys.length; i++) {
            if (this.name.equals(PlayerVariables.keys[i])) {
                // some keys are backed by global game state instead of the stored value
                switch (i) {
                    case 1:
                        return GameState.money;
                    case 3:
                        return 0;
                }
            }
        }

        return this.value;
    }

    @Override
    public void setValue(int value) {
        // The stored field is always updated, and key index 1 also writes GameState.money.
        this.value = value;

        for (int i = 0; i < PlayerVariables.keys.length; i++) {
            if (this.name.equals(PlayerVariables.keys[i])) {
                switch (i) {
                    case 1:
                        GameState.money = value;
                        break;
                }
            }
        }

    }

    @Override
    public String toString() {
        return this.name + " " + value;
    }

    public String name;
    int value;
}
