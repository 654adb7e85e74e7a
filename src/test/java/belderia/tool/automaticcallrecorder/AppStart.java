/*
 * Walks the app's start path in Robolectric as the launcher would, with launch doing both the
 * building and the capture so every screen passes through reached. Each step relies on the
 * shadow's queue of started activities. The permission request is taken off that queue before
 * Agree, so the activity read after the four-second idle is the one the splash opens.
 */
package belderia.tool.automaticcallrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The start, run by `mvn -q test -Dtest=AppStart`: launches the launcher activity as the phone
 * would, grants the permissions it asks for, taps Agree and lets the delay pass. Each activity
 * reached is printed and drawn to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Draws the decor view into a bitmap of its laid-out size and writes it as a PNG named after
	 * the class, making the folder on first use. Real pixels come only because the class runs in
	 * native graphics mode.
	 */
	private static void reached(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Reached " + name + ", screen saved to " + file);
	}

	/**
	 * Resolves the activity class named by the intent's component, then lets Robolectric create,
	 * start and resume it with that intent before capturing it. An intent without a component
	 * fails here.
	 */
	private static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		reached(activity);
		return activity;
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			int[] granted = new int[asked.requestedPermissions.length];
			Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
			shadowOf(splash).getNextStartedActivity();
		}
		splash.findViewById(R.id.letsgo).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		launch(shadowOf(splash).getNextStartedActivity());
	}
}
