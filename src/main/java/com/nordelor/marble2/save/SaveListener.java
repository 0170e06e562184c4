/*
 * Lets an object add its own data to a save after the built-in fields.
 */
package com.nordelor.marble2.save;

public interface SaveListener {
    void onSave(SaveWriter writer);
}
