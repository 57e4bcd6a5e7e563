package com.appspot.feedcontents;

/**
 * The app's resources as the library reaches them.
 */
public final class AppResources {

	public static final class AppStrings {
		public static final int startapp_devid = R.string.startapp_devid;
		public static final int startapp_appid = R.string.startapp_appid;
		public static final int setas = R.string.setas;
		public static final int setWallpaperPre = R.string.setWallpaperPre;
		public static final int app_name = R.string.app_name;
		public static final int setWallpaperPost = R.string.setWallpaperPost;
	}

	public static final class AppDrawables {
		public static final int settings = R.drawable.settings;
		public static final int border = R.drawable.border;
		// The set-as-wallpaper picture is the one the stage shows for the same chooser.
		public static final int setas = R.drawable.wallpaper;
	}

	public static final class AppIds {
		public static final int toolbar = R.id.toolbar;
	}
}
