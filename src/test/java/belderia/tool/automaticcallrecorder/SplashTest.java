/*
 * Covers Splash's two start paths and its terms link. On a first run, when isFirst in the moreapps
 * preferences is absent or true, the Agree controls are shown. A later run hides them and asks
 * only for the permissions not yet granted. Either way Home opens only after a four-second delay,
 * which assertHomeOpensAfterDelay checks by advancing the main looper's clock.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Nothing may be started before the clock moves, so the started-activity queue must already be
	 * empty; callers take any permission request off it first.
	 */
	private static void assertHomeOpensAfterDelay(Splash splash) {
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(Home.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstRunAgreeStoresChoiceAndOpensHome() {
		// All six permissions are granted up front, so this run has none left to ask for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		View agree = splash.findViewById(R.id.letsgo);
		assertEquals(View.VISIBLE, agree.getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.terms_and_conditions).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy).getVisibility());

		agree.performClick();
		// Agree stores isFirst as false in the moreapps file, so the next start takes the
		// later-run path.
		assertFalse(splash.getSharedPreferences("moreapps", Context.MODE_PRIVATE)
				.getBoolean("isFirst", true));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Loading....", shadowOf(progress).getMessage());
		assertHomeOpensAfterDelay(splash);
	}

	@Test
	public void laterRunAsksForMissingPermissionsAndOpensHomeOnceAnswered() {
		RuntimeEnvironment.getApplication().getSharedPreferences("moreapps", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirst", false).commit();
		// Two of the six are granted, so the request holds only the other four, in a fixed order.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.letsgo).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.terms_and_conditions).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.privacy).getVisibility());

		PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		// Robolectric records the permission request as a started activity; reading it here also
		// empties the queue the delay helper checks.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(splash).getNextStartedActivity().getAction());
		assertEquals(1, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// Without an answer the delay passes and nothing opens; Home waits for the permission
		// result.
		assertNull(shadowOf(splash).getNextStartedActivity());

		int[] granted = new int[4];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// Answering with the same request code and all four granted lets the delay run through to
		// Home.
		splash.onRequestPermissionsResult(1, request.requestedPermissions, granted);
		assertHomeOpensAfterDelay(splash);
	}

	@Test
	public void termsOpenTheirPageInADialog() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.terms_and_conditions).performClick();
		// The dialog is the support library's AlertDialog, so its title and custom view are found
		// under appcompat ids.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Terms and Conditions", ((TextView) dialog
				.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		// The page is the first child of the dialog's custom panel, and only the address it loaded
		// is checked.
		WebView page = (WebView) ((ViewGroup) dialog
				.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
		assertEquals("http://www.appvendor.example/terms-and-conditions.html",
				shadowOf(page).getLastLoadedUrl());

		// The neutral button closes the dialog once the looper runs.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
