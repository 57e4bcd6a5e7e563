/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

public class StartAppAd {

	public enum AdMode {
		FULLPAGE
	}

	public StartAppAd(Context context) {
	}

	/** Keeps nothing. */
	public static void init(Activity activity, String developerId, String appId) {
	}

	/** Shows no splash: the listener hears it hidden once the caller's current work has returned. */
	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
			Object preferences, final SplashHideListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.splashHidden();
			}
		});
	}

	/** Reports a blank ad as received. */
	public boolean loadAd(AdEventListener listener) {
		listener.onReceiveAd(new Ad());
		return true;
	}

	public boolean loadAd(AdMode mode, AdEventListener listener) {
		return loadAd(listener);
	}

	/** Reports the ad displayed, then hidden, as if it were closed at once. */
	public boolean showAd(AdDisplayListener listener) {
		Ad ad = new Ad();
		listener.adDisplayed(ad);
		listener.adHidden(ad);
		return true;
	}

	public void close() {
	}
}
