/*
 * Hosts the shared stage in a full-screen activity surrounded by promotion and ad UI. onCreate may
 * hand off to another installed app, records whether this launch came from such a hand-off, starts
 * the ad SDK and its splash, then stacks an AnimationView, an optional top bar, a banner, a menu
 * button and an inflated toolbar in one FrameLayout. The toolbar and the banner/menu button take
 * turns being visible: the menu button and options menu open the toolbar and load the offer wall,
 * while back, closeToolbar and menu closing restore the banner. Back with the toolbar hidden shows
 * a loaded interstitial once before leaving.
 */
package com.appspot.feedcontents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppAd.AdMode;
import com.startapp.android.publish.banner.Banner;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashConfig.Orientation;
import com.startapp.android.publish.splash.SplashConfig.Theme;
import com.startapp.android.publish.splash.SplashHideListener;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity {

	/**
	 * Static, so it outlives the activity: it is filled from the application only while null and
	 * reused by later instances.
	 */
	protected static ShakeBase stage;
	protected View animationView;
	private ImageButton menuButton = null;
	private Banner banner = null;

	protected static boolean firstStart = true;
	/**
	 * Mirrors the foreground state: false after onResume, true after onPause.
	 */
	public static boolean paused = true;

	/**
	 * Set when the splash can't be shown (below API level 8); onCreate then leaves the toolbar
	 * visible and loads the offer wall immediately instead of waiting for splashHidden.
	 */
	private static boolean splashSkipped = false;

	/**
	 * Holds the latest interstitial load result reported to adListener; onBackPressed shows an ad
	 * only while it is true.
	 */
	private boolean adLoaded = false;
	
	protected StartAppAd startAppAd = new StartAppAd(this);
	
	protected AdEventListener adListener = new AdEventListener() {
		
		@Override
		public void onReceiveAd(Ad arg0) {
			adLoaded  = true;
		}
		
		@Override
		public void onFailedToReceiveAd(Ad arg0) {
			adLoaded  = false;
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String packageName = getString(R.string.package2redirect);
		// A non-empty package2redirect names an app that takes over: if it is installed, this
		// activity launches it with the extra '<package>.redirected' set to true and finishes
		// before building any UI.
		if(packageName != null && packageName.length() > 0){
			boolean installed;
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, which
				// serves as the installed check here and for the offer buttons below.
				getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
				installed = true;
			} catch (NameNotFoundException e) {
				installed = false;
			}
			if(installed){
				Intent open = getPackageManager().getLaunchIntentForPackage(packageName);
				open.putExtra(packageName + ".redirected", true);
				startActivity(open);
				finish();
				return;
			}
		}
		
		// The receiving side of that hand-off: with the base getAppPackageName the extra read is
		// 'com.appspot.feedcontents.redirected', stored under REDIRECTED and false when absent.
		boolean redirected = getIntent().getBooleanExtra(((BaseApplication)getApplication()).getAppPackageName() + ".redirected",false);
		Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		prefs.putBoolean(REDIRECTED, redirected);
		prefs.commit();
		
		StartAppAd.init(this, getString(AppResources.AppStrings.startapp_devid), getString(AppResources.AppStrings.startapp_appid));
		// The splash is only shown from API level 8; its hide callback runs the rating check,
		// hides the banner and reveals the toolbar.
		if(android.os.Build.VERSION.SDK_INT >= 8){
			StartAppAd.showSplash(this, savedInstanceState , new SplashConfig().setTheme(Theme.OCEAN).setAppName(getString(R.string.app_name)).setLogo(R.drawable.icon).setOrientation(Orientation.AUTO), null, new SplashHideListener() {
				
				@Override
				public void splashHidden() {
					AppRater.check(MainActivity.this);
					// banner is created later in onCreate, so this callback needs onCreate to have
					// finished before it runs.
					banner.setVisibility(View.GONE);
					View toolbar = findViewById(R.id.toolbar);
					if(toolbar != null){
						toolbar.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			splashSkipped = true;
		}

		if(stage == null){
			stage = ((BaseApplication)getApplication()).getStage();
		}

		animationView = new AnimationView(this, stage);
		animationView.setLayoutParams(new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout rootFrame = new FrameLayout(this);
		rootFrame.setLayoutParams(new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootFrame.addView(animationView);

		// The top bar holds a settings button, an optional set-as label and at most one offer
		// button; BaseApplication's isOfferEnabled returns true, so a subclass must override it to
		// drop the bar.
		if(((BaseApplication)getApplication()).isOfferEnabled()){
			LinearLayout topBar = new LinearLayout(this);
			topBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL));
			ImageButton button = new ImageButton(this);
			button.setBackgroundResource(AppResources.AppDrawables.settings);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MainActivity.this, LiveWallpaperSettings.class));
				}
			});
			LinearLayout container = new LinearLayout(this);
			container.setBackgroundResource(AppResources.AppDrawables.border);
			container.addView(button);
			topBar.addView(container);

			String setas = getString(AppResources.AppStrings.setas);
			// An empty setas string leaves the set-as label out.
			if(setas.length() > 0){
				TextView tv = new TextView(this);
				tv.setText(setas);
				tv.setTextColor(Color.YELLOW);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setCompoundDrawablesWithIntrinsicBounds(AppResources.AppDrawables.setas, 0, 0, 0);
				tv.setBackgroundResource(AppResources.AppDrawables.border);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Saves the stage's current image index under IMAGE_INDEX before opening
						// the live wallpaper chooser, then finishes the activity whether or not a
						// chooser was found.
						if(animationView instanceof AnimationView){
							int index =  ((AnimationView)animationView).getStage().getImageIndex();
							Editor prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
							prefs.putInt(IMAGE_INDEX, index);
							prefs.commit();
						}
						Intent intent = new Intent();
						intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
						try {
							startActivity(intent);

							Toast.makeText(MainActivity.this, getString(AppResources.AppStrings.setWallpaperPre)+" "+getString(AppResources.AppStrings.app_name)+" "+getString(AppResources.AppStrings.setWallpaperPost), Toast.LENGTH_LONG).show();
						} catch (ActivityNotFoundException exception) {
							Toast.makeText(MainActivity.this, "Sorry, Live Wallpapers NOT supported.", Toast.LENGTH_LONG).show();
						}
						MainActivity.this.finish();
					}
				});
				topBar.addView(tv);
			}


			boolean installed;
			try {
				getPackageManager().getPackageInfo(getString(R.string.package2offer), PackageManager.GET_META_DATA);
				installed = true;
			} catch (NameNotFoundException e) {
				installed = false;
			}
			// Offer buttons cascade: a missing package2offer gets its button; only when it is
			// installed is package2offer2 checked, and when both are installed no offer button is
			// added.
			if(!installed){

				button = new ImageButton(this);
				button.setBackgroundResource(R.drawable.house_icon);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openMarket(MainActivity.this, "details?id="+getString(R.string.package2offer));
					}
				});
				container = new LinearLayout(this);
				container.setBackgroundResource(AppResources.AppDrawables.border);
				container.addView(button);
				topBar.addView(container);
			} else {
				try {
					getPackageManager().getPackageInfo(getString(R.string.package2offer2), PackageManager.GET_META_DATA);
					installed = true;
				} catch (NameNotFoundException e) {
					installed = false;
				}
				if(!installed){
					button = new ImageButton(this);
					button.setBackgroundResource(R.drawable.house_icon2);
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openMarket(MainActivity.this, "details?id="+getString(R.string.package2offer2));
						}
					});
					container = new LinearLayout(this);
					container.setBackgroundResource(AppResources.AppDrawables.border);
					container.addView(button);
					topBar.addView(container);
				}
			}

			rootFrame.addView(topBar);

		}

		// add banner
		banner = new Banner(this);
		// The banner sits bottom-left and the menu button bottom-right; the menu button starts
		// GONE and appears only once the toolbar is closed.
		rootFrame.addView(banner, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM));
		
		// add menu button
		menuButton = new ImageButton(this);
		menuButton.setBackgroundResource(R.drawable.menu);
		menuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				banner.setVisibility(View.GONE);
				menuButton.setVisibility(View.GONE);
				findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
				showOfferWall((WebView)findViewById(R.id.webview), MainActivity.this);
			}
		});
		rootFrame.addView(menuButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
		menuButton.setVisibility(View.GONE);
		
		// Inflated last, so the toolbar draws above the animation, top bar, banner and menu
		// button.
		LayoutInflater.from(this).inflate(R.layout.toolbar, rootFrame, true);

		setContentView(rootFrame);

		View toolbar = findViewById(R.id.toolbar);
		// Hidden only when a splash is coming, since splashHidden is what reveals it.
		if(toolbar != null && !splashSkipped){
			toolbar.setVisibility(View.GONE);
		}

		WebView view = (WebView)findViewById(R.id.webview);
		// A transparent background lets the animation show through the page.
		view.setBackgroundColor(Color.TRANSPARENT);
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new FeedWebViewClient(this));
		view.setVisibility(View.GONE);

		// Below API level 8 the interstitial is requested in FULLPAGE mode; otherwise loadAd is
		// called without a mode.
		if(Build.VERSION.SDK_INT >= 8 ){
			startAppAd.loadAd(adListener);
		} else {
			startAppAd.loadAd(AdMode.FULLPAGE, adListener);
		}

		if(splashSkipped){
			showOfferWall(view,this);
		}
	}

	/**
	 * Loads the offer wall into the given WebView by POSTing a body built from getAppPackageName,
	 * e.g. 'package=com.appspot.feedcontents.baner&data=ads' for the base name, then shows the
	 * view; the page loads after this returns.
	 */
	public static void showOfferWall(WebView view, Activity activity){
		String data = "package="+((BaseApplication)activity.getApplication()).getAppPackageName()+".baner&data=ads";
		byte[] postData = EncodingUtils.getBytes(data, "BASE64");
		view.postUrl("https://offerwall.example/fetch", postData);
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		View toolbar = findViewById(AppResources.AppIds.toolbar);
		if(toolbar != null && toolbar.getVisibility() == View.VISIBLE){
			toolbar.setVisibility(View.GONE);
			menuButton.setVisibility(View.VISIBLE);
			banner.setVisibility(View.VISIBLE);
		} else {
			if(adShown || !adLoaded || android.os.Build.VERSION.SDK_INT < 8 ){
				startAppAd.close();
				super.onBackPressed();
			} else {
				if(adLoaded){
					adShown = true;
					startAppAd.showAd(new AdDisplayListener() {
						@Override
						public void adClicked(Ad ad) {
						}
						@Override
						public void adHidden(Ad ad) {
							finish();
						}
						@Override
						public void adDisplayed(Ad ad) {
						}
					});
				}
			}
		}
	}
	/**
	 * Set before showing the interstitial, so the next back press exits instead of showing it
	 * again.
	 */
	private boolean adShown = false;

	@Override
	protected void onDestroy() {
		// Background callbacks are cleared before the stage is released and the activity is torn
		// down.
		releaseViews(animationView);
		if(animationView instanceof AnimationView){
			((AnimationView)animationView).getStage().release();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Deactivates the stage while the activity is in the background; onResume reactivates it.
		if(animationView instanceof AnimationView){
			((AnimationView)animationView).getStage().setActive(false);
		}
		paused = true;
		super.onPause();
	}

	@Override
	protected void onRestart() {
		firstStart = false;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if(firstStart){
			firstStart = false;
		}
		if(animationView instanceof AnimationView){
			((AnimationView)animationView).getStage().setActive(true);
		}
		paused = false;
		super.onResume();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		banner.setVisibility(View.GONE);
		menuButton.setVisibility(View.GONE);
		findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		MainActivity.showOfferWall((WebView)findViewById(R.id.webview), MainActivity.this);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		banner.setVisibility(View.VISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		super.onOptionsMenuClosed(menu);
	}
	
	/**
	 * Walks the hierarchy depth-first, clearing each background drawable's callback and emptying
	 * each ViewGroup after its children; animationView is a plain View, so from onDestroy only its
	 * own background is cleared.
	 */
	private void releaseViews(View v) {
		if (v != null) {
			if (v.getBackground() != null) {
				v.getBackground().setCallback(null);
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					releaseViews(((ViewGroup) v).getChildAt(i));
				}
				((ViewGroup) v).removeAllViews();
			}
		}
	}

	/**
	 * The single View argument matches the signature android:onClick handlers need;
	 * marketRedirect, share, facebook, offerWall and settings share it.
	 */
	public void closeToolbar(View v){
		findViewById(R.id.toolbar).setVisibility(View.GONE);
		menuButton.setVisibility(View.VISIBLE);
		banner.setVisibility(View.VISIBLE);
	}

	public static void openMarket(Context context, String url) {
		// Tries the market scheme first and falls back to the store's web page with the same
		// suffix when no app handles it, e.g. 'details?id=x.y' for both.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://"+url));
		// NO_HISTORY keeps the store screen off the back stack once the user leaves it.
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			context.startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/"+url)));
		}
	}
	
	public void marketRedirect(View v){
		openMarket(this, getString(R.string.ownMarketURL));
	}
	
	public void share(View v){
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// Shares the store web address built from ownMarketURL, the same suffix marketRedirect
		// passes to openMarket.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/"+getString(R.string.ownMarketURL));
		startActivity(Intent.createChooser(sharingIntent,"Share about our app on:"));
	}
	
	public void facebook(View v){
		startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://m.facebook.com/example.page?v=feed")));
	}
	
	public void offerWall(View v){
		showOfferWall((WebView)findViewById(R.id.webview), this);
	}
	
	public void settings(View v){
		startActivity(new Intent(this, LiveWallpaperSettings.class));
	}
	
	/**
	 * Preference keys: IMAGE_INDEX is written by the set-as handler, REDIRECTED by every onCreate
	 * that gets past the hand-off.
	 */
	public final static String IMAGE_INDEX = "last_image_index";
	public final static String REDIRECTED = "redirected";

}
