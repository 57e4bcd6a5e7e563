package com.appspot.feedcontent.shark;

import com.appspot.feedcontents.BaseApplication;
import com.appspot.feedcontents.ShakeBase;

/**  Represents own application. 
 *   Returns objects based on setting*/     
public class MyApplication extends BaseApplication
{
	/** When set, the stage leaves out its wallpaper button. */
	public static boolean hideWallpaperButton = false;
	@Override
	public final String getAppPackageName()	{ return MyApplication.class.getPackage().getName(); } 
	/**
	 * Every call builds a new SharkWallpaper; no instance is reused.
	 */
	@Override
	public final ShakeBase createShakeWallpaper() { return new SharkWallpaper(); } 
	@Override
	public final boolean isOfferEnabled() { return false; } 
}
