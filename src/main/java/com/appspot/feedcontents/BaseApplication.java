package com.appspot.feedcontents;

import android.app.Application;

public class BaseApplication extends Application {

	/**
	 * Created by createShakeWallpaper() when the application starts: the activity and the
	 * wallpaper share it.
	 */
	protected ShakeBase stage;

	private static BaseApplication instance = null;

	public static boolean adsEnabled = false;

	public static boolean splashEnabled = false;

	public static boolean offersEnabled = false;
	
	public static boolean ratingEnabled = false;

	public void onCreate() {
		super.onCreate();
		instance = this;
		stage = createShakeWallpaper();
	}

	/**
	 * Builds the app's stage; the subclass knows which.
	 */
	public ShakeBase createShakeWallpaper() {
		return null;
	}

	public ShakeBase getStage() {
		return stage;
	}

	public String getAppPackageName() {
		return BaseApplication.class.getPackage().getName();
	}

	public boolean isOfferEnabled(){
		return true;
	}

}
