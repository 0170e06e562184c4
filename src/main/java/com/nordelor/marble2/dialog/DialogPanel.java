/*
 * Queued dialog panels whose text wraps to three quarters of the design width; passing true to the
 * two-argument form makes the panel effectively never expire.
 */
package com.nordelor.marble2.dialog;

import com.nordelor.marble2.config.GameState;

public class DialogPanel extends TextPanel {
	public DialogPanel(String text) {
		this.timed = true;

		parseText(text, (GameState.designWidth >> 2) * 3);
	}

	public DialogPanel(String text, boolean timed) {
		this.timed = timed;

		if (this.timed)
		{
			setDuration(-1);
		}

		parseText(text, (GameState.designWidth >> 2) * 3);
	}
}
