/*
 * Hosts four tabs, each running its own activity, plus an options menu to delete every record and
 * recording, show an about box or open the store page. Deleting all clears the database rows and
 * the recordings directory, then restarts this activity without animation so the tabs requery.
 * Back goes to Home in a cleared task and shows an AdMob interstitial loaded in onCreate and
 * reloaded after each close.
 */
package belderia.tool.automaticcallrecorder;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	public static boolean recordingEnabled = false;
	static boolean fullAdShown = false;


	/**
	 * Deletes depth-first, so children go before their directory. It stops at the first child that
	 * fails and returns false, leaving the rest; otherwise it returns whether the file itself was
	 * deleted. For dir/sub/a.mp3 it deletes a.mp3, then sub, then dir.
	 */
	public static boolean deleteRecursively(File file) {
		boolean success = false;
		if (file.isDirectory()) {
			for (String child : file.list()) {
				success = deleteRecursively(new File(file, child));
				if (!success) {
					return success;
				}
			}
		}
		return file.delete();

	}
	
	DatabaseHelper dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		
		// Created before loading, since loadAdmobAd uses the field.
		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();

		// Same database name and version as the tab activities, so all of them share one store.
		dbHelper = new DatabaseHelper(getApplicationContext(),
				"AutoRecorder", null,
				1);
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);

		TabHost.TabSpec spec1 = tabs.newTabSpec("First Tab");
		TabHost.TabSpec spec2 = tabs.newTabSpec("Second Tab");
		TabHost.TabSpec spec3 = tabs.newTabSpec("Third tab");
		TabHost.TabSpec spec4 = tabs.newTabSpec("Fourth tab");

		spec1.setIndicator("All");
		// Each tab's content is an activity started inside the tab host.
		spec1.setContent(new Intent(this, MyFragment.class));

		spec2.setIndicator("Incoming");
		spec2.setContent(new Intent(this, IncomingFragment.class));

		spec3.setIndicator("Outgoing");
		spec3.setContent(new Intent(this, OutgoingFragment.class));

		spec4.setIndicator("Favourtis");
		spec4.setContent(new Intent(this, ImportantcallFragment.class));

		tabs.addTab(spec1);
		tabs.addTab(spec2);
		tabs.addTab(spec3);
		tabs.addTab(spec4);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listview, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		case R.id.deleteall:
			try {
				dbHelper.deleteAllCallRecords();
				File recordingDir = new File("/sdcard/callrecorder");
				// File.delete succeeds only on a file or an empty directory, so the recursive pass
				// runs when recordings remain.
				if (recordingDir.delete() == false) {
					deleteRecursively(recordingDir);
				}
				// Restarting the activity rebuilds every tab so they requery the emptied table;
				// the two overridePendingTransition calls and the no-animation flag hide the
				// switch.
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				overridePendingTransition(0, 0);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
				finish();
				overridePendingTransition(0, 0);
				Toast.makeText(getApplicationContext(), "All Records deleated.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			return true;
	
		case R.id.aboutus:
			new AlertDialog.Builder(this).setTitle("About us")
					.setMessage(R.string.app_name).setPositiveButton("OK", null).show();
			return true;
	
		case R.id.likeus:
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName())));
			return true;
	
		default:
			return super.onOptionsItemSelected(item);
		}
	
	}

	@Override
	public void onBackPressed() {						
		Intent homeIntent = new Intent(MainActivity.this, Home.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
		ShowGoogleInterstitial();
	}
	
	// Google AdMob Interstitial ad
	InterstitialAd mInterstitialAdMob;

	/**
	 * Sets the field and returns it; onAdClosed loads a new ad so one is ready for the next back
	 * press.
	 */
	private InterstitialAd createAdmobFullAd() {

		mInterstitialAdMob = new InterstitialAd(this);
		// Set the ad unit ID for the interstitial ad
		mInterstitialAdMob
				.setAdUnitId(getString(R.string.interstitial_full_screen));

		mInterstitialAdMob.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
			}
		});

		return mInterstitialAdMob;

	}

	private void loadAdmobAd() {

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);

	}

	private void ShowGoogleInterstitial() {
		if (mInterstitialAdMob != null) {
			if (mInterstitialAdMob.isLoaded()) {
				mInterstitialAdMob.show();
			}
		}
	}
}
