package com.appspot.feedcontents;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Offer wall links: market links open the store, the others load in the view.
 */
public class FeedWebViewClient extends WebViewClient {

	private static final String MARKET = "market://";

	private Activity activity;

	public FeedWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(MARKET)) {
			MainActivity.openMarket(activity, url.substring(MARKET.length()));
			return true;
		}
		return false;
	}
}
