/*
 * Activity that lists the call records marked important, newest first. The activity owns the
 * cursor: refreshCallList closes the old cursor, queries again and installs a new CallListAdapter,
 * which reads rows straight from that cursor by position. Tapping a row opens its recording file
 * in an audio viewer. A long-press menu calls the number, shares the file, or deletes both the
 * record and the file.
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

public class ImportantcallFragment extends Activity{

	
	DatabaseHelper dbHelper;
	Cursor cursor;
	CallListAdapter adapter;
	ListView listView;
	int selectedPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewhistory);

		dbHelper = new DatabaseHelper(getApplicationContext(),
				"AutoRecorder", null, 1);
		listView=(ListView)findViewById(R.id.listView1);

		// The list is filled here and again in onResume, so the first launch queries twice.
		refreshCallList();
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new PlayClickListener(this));
	}

	void refreshCallList()
	{
		// The previous cursor is closed before it is replaced, so each refresh releases the old
		// query result.
		if(cursor!=null) cursor.close();
		cursor=dbHelper.getImportantCallRecords();
		adapter=new CallListAdapter(this, getApplicationContext());
		listView.setAdapter(adapter);
	}
	

	
	ImageView dailerImage;
	@SuppressWarnings("deprecation")
	class CallListAdapter extends BaseAdapter
	{
		final ImportantcallFragment activity;
		Context context;

		private int[] circleColors = new int[]{
	            Color.parseColor("#00FFFF"),
			    Color.parseColor("#DDA0DD"),
			    Color.parseColor("#9ACD32"),
			    Color.parseColor("#CD853F"),
			    Color.parseColor("#6495ED"),
			    Color.parseColor("#FFC0CB"),
			    Color.parseColor("#8FBC8F"),
			    Color.parseColor("#E9967A"),
	    };

		
		@SuppressWarnings("deprecation")
		public CallListAdapter(ImportantcallFragment activity, Context context) {
			
			this.activity=activity;
			this.context=context;
		}

		@Override
		public int getCount() {
			// The row count comes straight from the current cursor, so the list length follows the
			// last query.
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

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated for every position, and the view passed in is not reused.
			View rowView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.custom, null);
			
			dailerImage=(ImageView)rowView.findViewById(R.id.dailerimage);
			
			TextView nameTxt = (TextView) rowView.findViewById(R.id.studentnametextview);
			TextView numberTxt = (TextView) rowView.findViewById(R.id.rollnumbertextView);
			TextView dateTxt = (TextView) rowView.findViewById(R.id.date);
			
			activity.cursor.moveToPosition(position);
			// A call_type of "1" shows the outgoing icon, and any other value shows the incoming
			// one.
			if(activity.cursor.getString(4).equals("1"))
				dailerImage.setImageResource(R.drawable.out);
			else
				dailerImage.setImageResource(R.drawable.in);
			
			nameTxt.setText(activity.cursor.getString(1));
			numberTxt.setText(activity.cursor.getString(2));
			dateTxt.setText(activity.cursor.getString(6));

			View circleView = rowView.findViewById(R.id.circlerel);

			idIcon=(TextView) rowView.findViewById(R.id.idicon);
			try
			{
		        // The first letter of the name is shown in upper case, so "alice" gives "A". A
		        // null or empty name throws, and the catch then shows "U" and "Unknown".
		        idIcon.setText(activity.cursor.getString(1).substring(0, 1).toUpperCase().trim());
			}
			catch(Exception e)
			{
				idIcon.setText("U");
				nameTxt.setText("Unknown");
			}
			try
			{
            // Colours cycle through the eight entries by position: position 10 gives 10 % 8 = 2,
            // the third colour.
            int circleColor = circleColors[position % circleColors.length];
            // mutate() gives this row its own drawable state, so colouring one circle does not
            // recolour other rows that share the resource.
            LayerDrawable layerDrawable = (LayerDrawable)circleView.getBackground ().mutate () ;
            GradientDrawable gradientDrawable = (GradientDrawable)layerDrawable.findDrawableByLayerId (R.id.shape_id) ;
            gradientDrawable.setColor (circleColor);
			}
			catch(Exception e) {}
			

			return rowView;
		}
	}
	TextView idIcon;
	
	class PlayClickListener implements AdapterView.OnItemClickListener
	{
		final ImportantcallFragment activity;
		
		PlayClickListener(ImportantcallFragment activity)
		{
			this.activity=activity;
		}
		@Override
		 public void onItemClick(AdapterView<?> parent, View view, int position,
		   long id) {
			try
			{
				activity.selectedPosition=position;
				// The cursor is moved to the tapped row, and column 5 holds the recording's file
				// path.
				activity.cursor.moveToPosition(activity.selectedPosition);
		        Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(new File(activity.cursor.getString(5))),"audio/*");
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        activity.startActivity(intent);
			}
			catch(Exception e)
			{
				// Any failure, such as a missing path or no app able to handle audio, only shows a
				// toast.
				Toast.makeText(activity.getApplicationContext(), "Unable to play", Toast.LENGTH_SHORT).show();
			}
		 }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-querying on resume picks up records changed while the activity was in the background.
		refreshCallList();
	}
	
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
	                .getMenuInfo();
	        // The long-pressed position is kept so each action below reads the matching cursor
	        // row.
	        selectedPosition = info.position;
			switch (item.getItemId()) {
			case R.id.call:
				try
				{
					cursor.moveToPosition(selectedPosition);
					
					// Column 2 holds the number. ACTION_CALL places the call directly, and any
					// failure is ignored.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+cursor.getString(2)));
					startActivity(intent);
				}
				catch(Exception e) {}
				break;
			case R.id.share:
				try
				{
					cursor.moveToPosition(selectedPosition);
					String link=cursor.getString(5);
					// The file is shared only when a path is stored.
					if(link!=null)
					{
					    Intent intent=new Intent();
					    intent.setAction(Intent.ACTION_SEND);
					    intent.setType("audio/*");
		                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(link)));
		                startActivity(intent);
					}
				}
				catch(Exception e) {}
				break;
			case R.id.delete:
		        try
		        {
		        	cursor.moveToPosition(selectedPosition);
		        	// The row id in column 0 and the file path in column 5 are both read before
		        	// refreshCallList replaces the cursor.
		        	dbHelper.deleteCallRecord(cursor.getString(0));
		        	new File(cursor.getString(5)).delete();
		        	refreshCallList();
		        	Toast.makeText(getApplicationContext(), "Record deleated.", Toast.LENGTH_SHORT).show();
		        }
		        catch(Exception e) {}
				
				break;
			}
		
	        return super.onContextItemSelected(item);
	    }
	    
	
	 @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		 MenuInflater inflater = getMenuInflater();
	        // The imp_menu resource supplies the call, share and delete items handled in
	        // onContextItemSelected.
	        inflater.inflate(R.menu.imp_menu, menu);
	        super.onCreateContextMenu(menu, v, menuInfo);
	    }

	 
}
