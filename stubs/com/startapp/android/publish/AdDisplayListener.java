/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish;

public interface AdDisplayListener {
	void adHidden(Ad ad);

	void adDisplayed(Ad ad);

	void adClicked(Ad ad);
}
