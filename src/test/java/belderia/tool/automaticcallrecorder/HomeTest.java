/*
 * Checks Home's preference entries as the user meets them. The first two list items open the
 * recordings and favourites screens, and an audio format set through Home's ListPreference changes
 * the extension of the file RecordService records.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.preference.ListPreference;
import android.widget.ListView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class HomeTest {

	@After
	public void removeRecordings() {
		MainActivity.deleteRecursively(new File("/sdcard/callrecorder"));
	}

	@Test
	public void entriesOpenRecordingsAndFavourites() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView entries = home.getListView();
		// A null view is enough; the click runs the preference at that position.
		entries.performItemClick(null, 0, 0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		entries.performItemClick(null, 1, 0);
		assertEquals(ListviewActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void audioFormatChosenOnHomeIsTheOneRecordServiceUses() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		((ListPreference) home.findPreference("PREF_AUDIO_FORMAT")).setValue("3");
		// Static, so it is set here rather than left to whatever an earlier test stored.
		CallBroadcastReceiver.isOutgoingCall = false;
		// create alone is enough: the row appears without the service being started or stopped.
		Robolectric.buildService(RecordService.class).create();

		Cursor row = new DatabaseHelper(home, "AutoRecorder", null, 1).getCallRecords();
		assertTrue(row.moveToFirst());
		assertTrue(row.getString(5).endsWith(".amr"));
	}
}
