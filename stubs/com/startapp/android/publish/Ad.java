/* Stand-in for the ad SDK, which is not rebuilt here: no ads are fetched or shown. */
package com.startapp.android.publish;

/** A blank ad. */
public class Ad {
}
