/*
 * Implemented by objects that react when an effect reports completion.
 */
package com.nordelor.marble2.jungle.effect;

public interface Callback {

	void onFinished();
}
