package com.appspot.feedcontent.shark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, played under Robolectric: starts the app as a user would, lets it draw for a
 * while on a phone screen of 480x800 pixels and writes what the screen shows to target/screen.png.
 *
 * mvn test -Dtest=ShowScreen#app        the launcher's activity
 * mvn test -Dtest=ShowScreen#wallpaper  the live wallpaper
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h534dp-hdpi")
public class ShowScreen {

	private static final int WIDTH = 480;
	private static final int HEIGHT = 800;

	@Test
	public void app() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			screen.draw(new Canvas(frame));
		}
		write(frame);
	}

	@Test
	public void wallpaper() throws Exception {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		showWallpaper(frame, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		write(frame);
	}

	/**
	 * The system's part for a live wallpaper: binds the app's wallpaper service, makes its engine
	 * and shows it, visible, on a surface of the frame's size whose posted pictures land in frame.
	 */
	static WallpaperService.Engine showWallpaper(final Bitmap frame, final Runnable onPost) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA).get(0).serviceInfo.name;
		WallpaperService service = Robolectric.buildService(Class.forName(name).asSubclass(WallpaperService.class)).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		Surface surface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				if (onPost != null) {
					onPost.run();
				}
			}
		};
		ReflectionHelpers.setField(engine.getSurfaceHolder(), "mSurface", surface);
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, frame.getWidth(), frame.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void write(Bitmap frame) throws Exception {
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath());
	}
}
