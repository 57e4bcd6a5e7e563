/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish.splash;

/** The splash's look; with no splash shown, each setter keeps nothing and returns the config. */
public class SplashConfig {

	public enum Theme {
		OCEAN
	}

	public enum Orientation {
		AUTO
	}

	public SplashConfig setTheme(Theme theme) {
		return this;
	}

	public SplashConfig setAppName(String appName) {
		return this;
	}

	public SplashConfig setLogo(int logo) {
		return this;
	}

	public SplashConfig setOrientation(Orientation orientation) {
		return this;
	}
}
