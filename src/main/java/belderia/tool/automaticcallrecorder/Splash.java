/*
 * Splash screen that gates entry to Home behind the one-time terms acceptance and the runtime
 * permissions. The "isFirst" preference marks whether terms were accepted; until then the agree
 * button is shown, and pressing it saves the flag and launches. On Android M and later, or on
 * first run, the missing permissions are requested and onRequestPermissionsResult either launches
 * or shows a denial dialog. Every launch goes through startDelayedLaunch, which shows a progress
 * dialog and after a fixed delay dismisses it, finishes this activity and opens Home.
 */
package belderia.tool.automaticcallrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {
	
	private Application application;
	TextView termsView;
	TextView privacyView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Static so the nested listeners and later callbacks read the value loaded in onCreate; true
	 * until the agree button is pressed.
	 */
	public static boolean isFirstRun;
	Button agreeButton;
	ProgressDialog progressDialog;
	boolean termsAccepted = false;
	boolean permissionsRequested = false;
	boolean dialogShown = false;
	/**
	 * Delay before Home opens, in milliseconds, so the splash shows for four seconds.
	 */
	private final int splashDelayMillis = 4000;
	/**
	 * Built fresh on each requestMissingPermissions call; its size is what
	 * onRequestPermissionsResult compares against.
	 */
	List<String> missingPermissions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		application = (Application) getApplication();
		agreeButton = (Button) findViewById(R.id.letsgo);
		termsView = (TextView) findViewById(R.id.terms_and_conditions);
		privacyView = (TextView) findViewById(R.id.privacy);
		prefs = getSharedPreferences("moreapps", MODE_PRIVATE);
		// Defaults to true, so a fresh install shows the terms, privacy links and agree button.
		isFirstRun = prefs.getBoolean("isFirst", true);
		
		termsView.setOnClickListener(new TermsClickListener(this));
		privacyView.setOnClickListener(new PrivacyClickListener(this));
		// Before Android M there are no runtime permissions, so a returning user goes straight to
		// the delayed launch.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && isFirstRun == false) {
			agreeButton.setVisibility(View.GONE);
			termsView.setVisibility(View.GONE);
			privacyView.setVisibility(View.GONE);
			startDelayedLaunch();
		} else {
			// Returning users skip the consent views but still pass through the permission check.
			if (isFirstRun == false) {
				agreeButton.setVisibility(View.GONE);
				termsView.setVisibility(View.GONE);
				privacyView.setVisibility(View.GONE);
			}
			requestMissingPermissions();
		}
		agreeButton.setOnClickListener(new AgreeClickListener(this));
	}
	/**
	 * Appends the permission to the given list only when it is not granted; the return value is
	 * true in every case.
	 */
	private boolean addIfPermissionMissing(List<String> missingPermissions,
			String permission) {
		// Add the permission to the list of missing permissions if it is not
		// granted.
		if (CompatUtils.checkPermission(Splash.this, permission) != PackageManager.PERMISSION_GRANTED) {
			missingPermissions.add(permission);
		}
		return true;
	}
	/**
	 * Collects every ungranted permission into a local list and asks for all of them in one
	 * request with code 1, which onRequestPermissionsResult handles.
	 */
	private void requestMissingPermissions() {
		// Check if the current activity has all necessary permissions.
		missingPermissions = new ArrayList<String>();
		List<String> permissions = new ArrayList<String>();

		// Add permissions necessary for the app independent of Android version.
		boolean permissionRead_Contacts = addIfPermissionMissing(permissions,
				Manifest.permission.READ_CONTACTS);
		if (!permissionRead_Contacts) {
			missingPermissions.add("READ_CONTACTS");
		}

		boolean permissionProcess_OutGoingCalls = addIfPermissionMissing(
				permissions,
				Manifest.permission.PROCESS_OUTGOING_CALLS);
		if (!permissionProcess_OutGoingCalls) {
			missingPermissions.add("PROCESS_OUTGOING_CALLS");
		}

		boolean permissionReadPhoneState = addIfPermissionMissing(permissions,
				Manifest.permission.READ_PHONE_STATE);
		if (!permissionReadPhoneState) {
			missingPermissions.add("READ_PHONE_STATE");
		}

		boolean permissionRecord = addIfPermissionMissing(permissions,
				Manifest.permission.RECORD_AUDIO);
		if (!permissionRecord) {
			missingPermissions.add("RECORD_AUDIO");
		}

		boolean permissionStorage = addIfPermissionMissing(permissions,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!permissionStorage) {
			missingPermissions.add("WRITE_EXTERNAL_STORAGE");
		}

		boolean permissionCall = addIfPermissionMissing(permissions,
				Manifest.permission.CALL_PHONE);
		if (!permissionCall) {
			missingPermissions.add("CALL_PHONE");
		}

		// With nothing to ask for, a returning user launches at once, while a first-run user waits
		// for the agree button.
		if (permissions.size() > 0) {
			if (missingPermissions.size() > 0) {
				String permissionNames = "You need to grant access to "
						+ missingPermissions.get(0);
				for (int i = 1; i < missingPermissions.size(); i++) {
					permissionNames = permissionNames + ", "
							+ missingPermissions.get(i);
				}
			}
			requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
		} else {
			if (!isFirstRun) {
				startDelayedLaunch();
			}
		}
	}
	/**
	 * Not cancelable, so the user must press OK, which relaunches only for returning users.
	 */
	public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
        builder.setTitle("Sorry, Permissions Denied.");
        builder.setMessage("Sorry, This app may not work properly with out permissions. Please re-open the app & accept those permissions.");
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new RetryLaunchListener(this));
        AlertDialog deniedDialog = builder.create();
        deniedDialog.show();
	}
	/**
	 * Launches only when the grant count equals missingPermissions.size(); any other count shows
	 * the denial dialog.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		int permissionCount = 0;
		switch (requestCode) {
		case 1: {
			// Grants are counted only when the result array has exactly the expected length;
			// otherwise the count stays zero.
			if (grantResults.length == missingPermissions.size()) {
				for (int i = 0; i < missingPermissions.size(); i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						permissionCount = permissionCount + 1;
					}
				}
			}
			// First-run users return here without launching, since the agree button starts the
			// launch for them.
			if (permissionCount == missingPermissions.size()) {
				if (!isFirstRun) {
					try {
						startDelayedLaunch();
						return;
					} catch (Exception e) {
						return;
					}
				}
				return;
			}
			showPermissionDeniedDialog();
			break;
		}
		}
	}
	/**
	 * Disables the button on the first tap so repeated taps cannot queue several launches.
	 */
	class AgreeClickListener implements View.OnClickListener {
		final Splash owner;

		AgreeClickListener(Splash splash) {
			owner = splash;
		}

		public void onClick(View v) {
			v.setEnabled(false);
			// commit writes synchronously, so the flag is stored before the launch is scheduled.
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("isFirst", false);
			prefsEditor.commit();
			startDelayedLaunch();
		}
	}
	/**
	 * Runs on the main thread after the splash delay.
	 */
	class LaunchHomeTask implements Runnable {
		final Splash owner;
		LaunchHomeTask(Splash splash) {
			owner = splash;
		}
		public void run() {
			// Needs the progress dialog that startDelayedLaunch created before posting this task.
			hideProgress();
			finish();
			try {
				// SettingsChecker.check runs first; either outcome opens Home, and any exception
				// is printed rather than thrown.
				if (!SettingsChecker.check(owner.getApplicationContext())) {
					owner.startActivity(new Intent(owner, Home.class));
				} else {
					owner.startActivity(new Intent(owner, Home.class));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows the page inside a dialog with a WebView instead of leaving the app.
	 */
	public void showWebPage(String url, String title) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Splash.this);
		builder.setTitle(title);
		WebView webView = new WebView(Splash.this);
		webView.loadUrl(url);
		// Keeps links clicked in the page inside the same WebView.
		webView.setWebViewClient(new PageWebViewClient(this));
		builder.setView(webView);
		builder.setNeutralButton("Close", new DismissDialogListener(this));
		builder.show();
	}
	public void showProgress() {
		progressDialog = new ProgressDialog(Splash.this);
		progressDialog.setMessage("Loading....");
		progressDialog.show();
	}

	/**
	 * Assumes showProgress ran first; without it progressDialog is null.
	 */
	public void hideProgress() {
		progressDialog.dismiss();
	}
	class TermsClickListener implements View.OnClickListener {
		final Splash owner;
		TermsClickListener(Splash splash) {
			owner = splash;
		}

		public void onClick(View v) {
			try {
				owner.showWebPage("http://www.appvendor.example/terms-and-conditions.html", "Terms and Conditions");
			} catch (Exception ex) {}
		}
	}
	class PrivacyClickListener implements View.OnClickListener {
		final Splash owner;
		PrivacyClickListener(Splash splash) {
			owner = splash;
		}

		public void onClick(View v) {
			try {
				owner.showWebPage("http://www.appvendor.example/privacy-policy.html","Privacy Policy");
			} catch (Exception ex) {}
		}
	}
	/**
	 * Shows the progress dialog before posting so LaunchHomeTask always finds a dialog to dismiss.
	 */
	public void startDelayedLaunch() {
		showProgress();
		new Handler().postDelayed(new LaunchHomeTask(this), splashDelayMillis);
	}
	class DismissDialogListener implements
			android.content.DialogInterface.OnClickListener {
		final Splash owner;

		DismissDialogListener(Splash splash) {
			owner = splash;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	class PageWebViewClient extends WebViewClient {
		final Splash owner;
		PageWebViewClient(Splash splash) {
			owner = splash;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	class RetryLaunchListener implements
			android.content.DialogInterface.OnClickListener {
		final Splash owner;

		RetryLaunchListener(Splash splash) {
			owner = splash;
		}

		/**
		 * For first-run users OK only closes the dialog, and the agree button stays the way
		 * forward.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (isFirstRun == false) {
				owner.startDelayedLaunch();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
