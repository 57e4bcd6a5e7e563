package com.appspot.feedcontents;

import android.app.Application;

public class BaseApplication extends Application {

	/**
	 * Null unless a subclass assigns it. Callers cast the application to this class and
	 * dereference the stage without a null check.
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
