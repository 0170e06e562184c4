/*
 * Callback that plays the staradd sound by name once its effect reports completion.
 */
package com.nordelor.marble2.jungle;

import com.nordelor.marble2.assets.SoundPlayer;
import com.nordelor.marble2.jungle.effect.Callback;

class StarAddSoundB implements Callback {

	final JungleScene owner;

	StarAddSoundB(final JungleScene owner) {
		this.owner = owner;
	}

	@Override
	public void onFinished() {
		SoundPlayer.playByName("staradd");
	}
}
