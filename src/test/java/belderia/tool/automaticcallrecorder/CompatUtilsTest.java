/*
 * Checks CompatUtils' wrappers against the Robolectric application. Permission answers follow what
 * the shadow application has granted, the resource helpers return the requested drawable and
 * colour, and startActivitiesCompat hands every intent to the context.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void checkPermissionAnswersForThisProcessAndRefusesNull() {
		// A fresh application has nothing granted, so the first answer is denied.
		assertEquals(PackageManager.PERMISSION_DENIED,
				CompatUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertEquals(PackageManager.PERMISSION_GRANTED,
				CompatUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO));
		assertThrows(IllegalArgumentException.class, () -> CompatUtils.checkPermission(context, null));
	}

	@Test
	public void resourcesComeBack() {
		assertEquals(R.drawable.in,
				shadowOf(CompatUtils.getDrawableCompat(context, R.drawable.in)).getCreatedFromResId());
		assertEquals(Color.WHITE,
				CompatUtils.getColorStateListCompat(context, android.R.color.white).getDefaultColor());
	}

	@Test
	public void startActivitiesCompatStartsEveryIntent() {
		// The first intent carries FLAG_ACTIVITY_NEW_TASK because these activities are started
		// from the application context, not from an activity.
		Intent home = new Intent(context, Home.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent recordings = new Intent(context, MainActivity.class);
		assertTrue(CompatUtils.startActivitiesCompat(context, new Intent[] {home, recordings}, null));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The last intent ends on top and is the first one seen.
		assertEquals(MainActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertEquals(Home.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}
}
