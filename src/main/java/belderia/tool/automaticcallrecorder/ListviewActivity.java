/*
 * Lists the favourite contacts from DatabaseHelper and lets the user add or remove them. The add
 * item opens a dialog whose name and number fields are typed or filled from the system contact
 * picker, whose answer returns through onActivityResult. A valid save goes through
 * addImportantCall and requeries. Each row's delete button asks for confirmation before removing
 * its entry by the key in column 0. The cursor field is shared by the adapter and these handlers
 * and is replaced by refreshContacts after each change. A Facebook interstitial is loaded at start
 * and shown after a save, and an AdMob interstitial is shown when back leads to Home.
 */
package belderia.tool.automaticcallrecorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ListviewActivity extends ActionBarActivity {
	DatabaseHelper dbHelper;
	ListView listView;
	Cursor cursor;
	ContactsAdapter adapter;
	EditText nameInput, numberInput;
	Button saveButton, pickButton,cancelButton;
	/**
	 * Keeps its default of 0 here; the same value is sent with the pick request and matched when
	 * the result comes back.
	 */
	protected int pickRequestCode;

	/**
	 * Overwritten by every getView call, so it holds the icon of the row inflated last.
	 */
	TextView idIcon;
	
	/**
	 * Closes the previous cursor before requerying and builds a new adapter, since the adapter
	 * reads this field for its count and rows.
	 */
	void refreshContacts() {
		if (cursor != null) cursor.close();
		cursor = dbHelper.getImportantCalls();

		adapter = new ContactsAdapter(this, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the dialog fields unchanged.
		if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
			try {
				// A null projection returns every column of the picked entry; if data is null the
				// exception is swallowed and the fields stay as they were.
				Cursor pickedCursor = getContentResolver().query(data.getData(),
						null, null, null, null);
				if (pickedCursor.getCount() > 0) {

					// If several rows come back, the fields end up holding the last one.
					while (pickedCursor.moveToNext()) {
						String phoneName = pickedCursor
								.getString(pickedCursor
										.getColumnIndex("display_name"));
						String phoneNumber = pickedCursor
								.getString(pickedCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// These fields point at the most recently opened add dialog.
						nameInput.setText(phoneName);
						numberInput.setText(phoneNumber);
					}
				}
				pickedCursor.close();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		
		LoadFBInterestial();
		// createAdmobFullAd must run first because loadAdmobAd loads into the field it sets.
		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();
		
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33b5e5")));
		dbHelper = new DatabaseHelper(getApplicationContext(),
				"AutoRecorder", null,
				1);
		dbHelper.getWritableDatabase();
		listView = (ListView) findViewById(R.id.listView);

		refreshContacts();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contactadd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.addcontact) {
			final Dialog dialog = new Dialog(ListviewActivity.this);
			dialog.setContentView(R.layout.activity_inser);
			dialog.setTitle("Insert");

			// Stored on the activity so onActivityResult can fill them after a contact pick.
			nameInput = (EditText) dialog.findViewById(R.id.pname);
			numberInput = (EditText) dialog.findViewById(R.id.pnumber);

			pickButton = (Button) dialog.findViewById(R.id.button1);
			pickButton.setOnClickListener(new PickContactListener());

			saveButton = (Button) dialog.findViewById(R.id.blockbutton);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Checks run on trimmed text in order: empty name, empty number, then a
						// number of 1 to 9 characters. For example "98765" gets the 10 digit error
						// and "9876543210" is saved; characters are counted, not digits.
						String name = nameInput.getText().toString().trim();
						String no = numberInput.getText().toString().trim();
						
						if (name.length() <=0) {
							nameInput.setError("Enter Name.");
						} else if (no.length() <=0) {
							numberInput.setError("Enter Mobile Number.");
						}  else if (no.length() > 0 && no.length() <= 9) {
							numberInput.setError("Enter atleast 10 digits.");
						}else {
							// Saves, shows the Facebook ad if one has loaded, then closes the
							// dialog and requeries so the new entry appears.
							dbHelper.addImportantCall(name, no);
							Toast.makeText(getApplicationContext(), "Saved successfulluy", Toast.LENGTH_SHORT).show();
							showFBInterestial();
							dialog.dismiss();
							refreshContacts();
						}
					} catch (Exception e) {
					}
					
				}
			});
			dialog.show();
			// Wired after show; it only dismisses, so typed text is dropped unsaved.
			cancelButton = (Button)dialog.findViewById(R.id.cancelbutton);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	class PickContactListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// setType clears the contacts URI given to the constructor, so the picker is chosen by
			// the phone MIME type alone.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, pickRequestCode);
		}

	}

	/**
	 * Reads rows straight from the activity's cursor by position; getItem and getItemId are not
	 * used for lookup.
	 */
	class ContactsAdapter extends BaseAdapter {
		ListviewActivity activity;
		Context context;

		public ContactsAdapter(ListviewActivity listviewActivity, Context context) {
			this.activity = listviewActivity;

			this.context = context;
		}

		@Override
		public int getCount() {
			return activity.cursor.getCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Same eight-colour cycle as the call lists: position 9 uses index 9 % 8 = 1.
		 */
		private int[] colors = new int[] {
				Color.parseColor("#00FFFF"), 
				Color.parseColor("#DDA0DD"),
                Color.parseColor("#9ACD32"),
                Color.parseColor("#CD853F"),
                Color.parseColor("#6495ED"),
                Color.parseColor("#FFC0CB"),
                Color.parseColor("#8FBC8F"),
                Color.parseColor("#E9967A")
              };
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(
					R.layout.contacts_view, null);

			TextView nameText = (TextView) view.findViewById(R.id.textview2);
			TextView numberText = (TextView) view.findViewById(R.id.textview3);

			activity.cursor.moveToPosition(position);
			nameText.setText(activity.cursor
					.getString(1));
			numberText.setText(activity.cursor
					.getString(2));
			
			View circleView = view.findViewById(R.id.circlerel);
			
			activity.idIcon = (TextView)view.findViewById(R.id.idicon);
			
			try {
				 // First letter of the name, upper-cased; a null or empty name falls back to "U"
				 // and "Unknown".
				 activity.idIcon.setText(activity.cursor.
						  getString(1).substring(0, 1).toUpperCase().trim());
				
			} catch (Exception e) {
				 activity.idIcon.setText("U");
				nameText.setText("Unknown");
			}
			
			try {
				GradientDrawable circle = (GradientDrawable) ((LayerDrawable) circleView
						.getBackground().mutate()).findDrawableByLayerId(R.id.shape_id);
			circle.setColor(colors[(position % colors.length)]);
			} catch (Exception e) {
			}
			
			// The final position is captured so the confirm handler can find this row later.
			Button deleteButton = (Button) view.findViewById(R.id.deletebutton1);

			deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("Delete");
					builder.setMessage("Do you want to delete.?");
					builder.setPositiveButton("Yes", new DeleteConfirmListener());
					builder.setNegativeButton("No", new CancelDialogListener());
					builder.create().show();

				}

				class DeleteConfirmListener implements
						DialogInterface.OnClickListener {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Repositions the shared cursor, since other rows' getView calls may have
						// moved it, and reads the key before refreshContacts closes it.
						cursor.moveToPosition(position);
						dbHelper.removeImportantCall(cursor
								.getString(0));
						refreshContacts();

					}

				}

				class CancelDialogListener implements
						DialogInterface.OnClickListener {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}

			});

			return view;

		}

	}
	
	static boolean adShown = false;
	InterstitialAd interstitialAd;

	/**
	 * Creates a fresh ad object and starts loading it; the listener is empty, so a failed load
	 * just leaves no ad to show.
	 */
	private void LoadFBInterestial() {
		// Instantiate an InterstitialAd object
		interstitialAd = new InterstitialAd(this,
				getString(R.string.interstitial_fb));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

		});
		// Load an ad
		interstitialAd.loadAd();
	}

	/**
	 * Shows only an ad that has finished loading, then starts loading a new one for the next save.
	 */
	private void showFBInterestial() {
		if (interstitialAd != null) {
			if (interstitialAd.isAdLoaded() == true) {
				interstitialAd.show();
				LoadFBInterestial();
			}
		}
	}
	
	/**
	 * super is not called; the user is sent to Home in a cleared task, and a loaded AdMob ad is
	 * shown over it.
	 */
	@Override
	public void onBackPressed() {						
		Intent homeIntent = new Intent(ListviewActivity.this, Home.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(homeIntent);
		ShowGoogleInterstitial();
	}
	
	// Google AdMob Interstitial ad
		com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
		/**
		 * Assigns the field as well as returning it; reloading on close keeps an ad ready for the
		 * next back press.
		 */
		private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
			mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
			// Set the ad unit ID for the interstitial ad
			mInterstitialAdMob.setAdUnitId(getString(R.string.interstitial_full_screen));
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

		/**
		 * Needs mInterstitialAdMob set, so it must follow createAdmobFullAd.
		 */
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
