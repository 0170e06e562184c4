/*
 * Exits the application by killing the app's own process outright.
 */
package com.nordelor.marble.jungle2.util;

import com.badlogic.gdx.backends.android.AndroidApplication;

public abstract class JgAndroidApplication extends AndroidApplication {
	@Override
	public void exit() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
