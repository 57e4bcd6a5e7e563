/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.view.View;

/** A plain empty view where the banner would be. */
public class Banner extends View {

	public Banner(Context context) {
		super(context);
	}
}
