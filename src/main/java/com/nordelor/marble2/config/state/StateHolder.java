package com.nordelor.marble2.config.state;

import com.nordelor.marble2.weather.WeatherScene;

/**
 * Holds the WeatherScene that created it.
 */
public class StateHolder {

	public WeatherScene scene;

	public StateHolder(WeatherScene scene) {
		this.scene = scene;
	}
}
