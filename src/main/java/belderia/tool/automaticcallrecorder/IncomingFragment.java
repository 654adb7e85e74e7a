/*
 * Shows the incoming call records from DatabaseHelper in a list and lets the user act on each one.
 * Tapping a row opens the recording at its stored file path in an audio viewer. A long press opens
 * a context menu to call the number, share or delete the recording, or flag the record and store
 * the caller's name and number. The cursor field is shared by the adapter and every handler, so
 * each handler moves it to the chosen row before reading columns. refreshCallList swaps the cursor
 * for a fresh query after a delete and on every resume.
 */
package belderia.tool.automaticcallrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class IncomingFragment extends Activity {

	DatabaseHelper dbHelper;
	Cursor cursor;
	CallLogAdapter adapter;

	ListView listView;
	int selectedPosition;
	ImageView dialerImage;
	TextView initialText;

	/**
	 * Closes the old cursor before replacing it, then builds a new adapter, because the adapter
	 * reads its count and rows straight from this cursor field.
	 */
	void refreshCallList() {
		if (cursor != null) cursor.close();
		cursor = loadCallRecords();

		adapter = new CallLogAdapter(this, this.getApplicationContext());
		listView.setAdapter(adapter);
	}

	/**
	 * The rows this tab lists; MyFragment and OutgoingFragment load theirs.
	 */
	Cursor loadCallRecords() {
		return dbHelper.getIncomingCallRecords();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The adapter maps list position n to cursor row n, so the position indexes the cursor
		// directly.
		selectedPosition = info.position;
		switch (item.getItemId()) {
		case R.id.call:
			try {
				cursor.moveToPosition(selectedPosition);
				Intent intent = new Intent(Intent.ACTION_CALL);
				// Column 2 is the phone number; ACTION_CALL dials it at once rather than opening
				// the dialer.
				intent.setData(Uri.parse("tel:"
						+ cursor.getString(2)));
				startActivity(intent);
			} catch (Exception e) {
			}
			break;
		case R.id.share:
			try {
				cursor.moveToPosition(selectedPosition);
				String path = cursor.getString(5);
				
				if (path != null) {

					
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.setType("audio/*");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
					startActivity(sharingIntent);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.delete:
			try {
				cursor.moveToPosition(selectedPosition);
				// Column 0 keys the database delete and column 5 names the file; both are read
				// before refreshCallList, which closes this cursor. A null path throws on the file
				// step, and the catch skips the refresh and toast after the row is already
				// removed.
				dbHelper.deleteCallRecord(cursor
						.getString(0));
				new File(cursor.getString(5))
						.delete();
				refreshCallList();
				Toast.makeText(getApplicationContext(), "Record deleated.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			break;
		case R.id.fav:
			try {
				cursor.moveToPosition(selectedPosition);
				String number = cursor
						.getString(2);
				String name = cursor.getString(1);
				// Flags the record by its column 0 key, then stores the name and number through
				// addImportantCall; this list is not requeried.
				dbHelper.markAsImportant(cursor
						.getString(0));
				dbHelper.addImportantCall(name, number);
				
				Toast.makeText(getApplicationContext(), "Contact added to Favourites.", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
			break;

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewhistory);

		// Same database name and version as the other activities, so every screen reads one store.
		dbHelper = new DatabaseHelper(getApplicationContext(),
				"AutoRecorder", null,
				1);
		
		listView = (ListView) findViewById(R.id.listView1);

		refreshCallList();
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new PlayRecordClickListener());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Plays the row's recording by handing its file to an app that views audio; a missing app or a
	 * null path ends in the Unable to play toast.
	 */
	class PlayRecordClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				selectedPosition = position;
				cursor.moveToPosition(selectedPosition);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(
						cursor.getString(5))),
						"audio/*");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Unable to play", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Items are not looked up through getItem or getItemId; getView and the handlers read the
	 * outer cursor by position instead.
	 */
	class CallLogAdapter extends BaseAdapter {
		final IncomingFragment fragment;
		Context context;

		public CallLogAdapter(IncomingFragment incomingFragment, Context applicationContext) {
			this.fragment = incomingFragment;
			this.context = applicationContext;
		}

		@Override
		public int getCount() {
			return fragment.cursor.getCount();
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
		 * Eight circle colours, cycled by position: row 10 gets index 10 % 8 = 2.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.custom, null);

			dialerImage = (ImageView) v.findViewById(R.id.dailerimage);
			TextView nameTv = (TextView) v.findViewById(R.id.studentnametextview);
			TextView numTv = (TextView) v.findViewById(R.id.rollnumbertextView);
			TextView dateView = (TextView) v.findViewById(R.id.date);
			// This moves the shared cursor too, which is why every handler repositions it before
			// reading.
			cursor.moveToPosition(position);

			// record type "1" marks an outgoing call
			if (cursor.getString(4).equals("1")) {
				dialerImage.setImageResource(R.drawable.out);
			} else {
				dialerImage.setImageResource(R.drawable.in);
			}
			
			nameTv.setText(cursor.getString(1));
			numTv.setText(cursor.getString(2));
			dateView.setText(cursor.getString(6));

			View circleView = v.findViewById(R.id.circlerel);
			
			initialText = (TextView) v.findViewById(R.id.idicon);
			try {
				// First letter of the name, upper-cased: "alice" gives "A". A null or empty name
				// throws, and the catch shows "U" and "Unknown".
				initialText.setText(cursor.
						  getString(1).substring(0, 1).toUpperCase().trim());
				
			} catch (Exception e) {
				initialText.setText("U");
				nameTv.setText("Unknown");
			}
			
			// Errors while colouring are swallowed, e.g. when the row's circlerel background is not
			// a LayerDrawable.
			try {
				// mutate gives this row its own copy of the background, so the colour does not
				// spread to other rows sharing the drawable.
				GradientDrawable circle = (GradientDrawable) ((LayerDrawable) circleView
						.getBackground().mutate()).findDrawableByLayerId(R.id.shape_id);
			circle.setColor(colors[(position % colors.length)]);
			} catch (Exception e) {
			}
			
			return v;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requeries on each return to this screen so changes made while it was hidden show up.
		refreshCallList();
	}
}
