/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish.splash;

public interface SplashHideListener {
	void splashHidden();
}
