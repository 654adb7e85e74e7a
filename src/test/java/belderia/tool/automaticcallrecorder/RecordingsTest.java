/*
 * Runs MainActivity and its four tab activities over three call records inserted before launch.
 * One record points at a real temporary file, so play, share and delete have something to act on.
 * Tabs are switched through the TabHost and the shown activity is taken from the
 * LocalActivityManager, so each check reads that tab's own ListView. Long presses are fed straight
 * to onContextItemSelected.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The recordings screen with its tabs started for real: Robolectric's fake TabHost, TabSpec and
 * TabActivity are put back to the real classes, and the SDK 35 sandbox flag that stops
 * LocalActivityManager is turned off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingsTest.RealTabHost.class, RecordingsTest.RealTabSpec.class,
		RecordingsTest.RealTabActivity.class})
public class RecordingsTest {
	// No methods are overridden, so the real TabHost code runs while the class still counts as a
	// view group shadow.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	// Circle colours by row position, as assertRows checks them.
	private static final int[] CIRCLE_COLOURS = {0xFF00FFFF, 0xFFDDA0DD, 0xFF9ACD32};
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(),
			"AutoRecorder", null, 1);
	private File recording;
	private MainActivity main;

	@Before
	public void setUp() throws IOException {
		// The flags object is swapped for a fake that copies it with one flag off. This has to
		// happen before the activity is built below.
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
		fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);

		File folder = new File("/sdcard/callrecorder");
		folder.mkdirs();
		// Only the first row points at a file that exists; the paths of the other two are never
		// created.
		recording = File.createTempFile("callrecord", ".3gpp", folder);
		// The columns after the number are the favourite mark and the direction. These rows are a
		// non-favourite outgoing call, a favourite incoming call and a non-favourite incoming
		// call.
		db.insertCallRecord("Ann", "5550201", "0", "1", recording.getAbsolutePath(), "01-02-2026 10:00:00");
		db.insertCallRecord("Bob", "5550202", "1", "2", "/sdcard/callrecorder/b.3gpp", "02-02-2026 11:00:00");
		// A null name is shown as Unknown.
		db.insertCallRecord(null, "5550203", "0", "2", "/sdcard/callrecorder/c.3gpp", "03-02-2026 12:00:00");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void removeRecordings() {
		MainActivity.deleteRecursively(new File("/sdcard/callrecorder"));
	}

	private Activity showTab(int index) {
		main.getTabHost().setCurrentTab(index);
		// Idling lets the tab's activity be created and laid out before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity tab) {
		return (ListView) tab.findViewById(R.id.listView1);
	}

	/** The colour of the initial's circle in a recordings or favourites row. */
	static int circleColour(View row) {
		// The row's circle is a layer drawable, and its shape_id layer is the coloured shape.
		GradientDrawable circle = (GradientDrawable) ((LayerDrawable) row.findViewById(R.id.circlerel)
				.getBackground()).findDrawableByLayerId(R.id.shape_id);
		return circle.getColor().getDefaultColor();
	}

	/** Checks each row's name, number, date, icon, initial and its own circle colour. */
	private static void assertRows(Activity tab, String... rows) {
		ListView list = list(tab);
		assertEquals(rows.length, list.getAdapter().getCount());
		View[] views = new View[rows.length];
		// All views are built before any is checked, so a later row recolouring a drawable it
		// shares with an earlier one would be caught.
		for (int i = 0; i < rows.length; i++) {
			views[i] = list.getAdapter().getView(i, null, list);
		}
		for (int i = 0; i < rows.length; i++) {
			// Each spec is name|number|date|in or out, split on the escaped pipe.
			String[] row = rows[i].split("\\|");
			View view = views[i];
			assertEquals(row[0], ((TextView) view.findViewById(R.id.studentnametextview)).getText().toString());
			assertEquals(row[1], ((TextView) view.findViewById(R.id.rollnumbertextView)).getText().toString());
			assertEquals(row[2], ((TextView) view.findViewById(R.id.date)).getText().toString());
			// The initial is the first letter of the shown name, so Unknown rows show U.
			assertEquals(row[0].substring(0, 1), ((TextView) view.findViewById(R.id.idicon)).getText().toString());
			int icon = row[3].equals("out") ? R.drawable.out : R.drawable.in;
			assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.dailerimage)).getDrawable())
					.getCreatedFromResId());
			assertEquals(CIRCLE_COLOURS[i], circleColour(view));
		}
	}

	private static void longPress(Activity tab, int itemId, int position) {
		// Only the position is given in the menu info, with no target view and id 0, so the
		// activity must find the record by position alone.
		RoboMenuItem item = new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		tab.onContextItemSelected(item);
	}

	@Test
	public void eachTabListsItsOwnRowsNewestFirst() {
		// The dates were inserted oldest first, so newest first is also reverse insertion order
		// here.
		assertRows(showTab(0), "Unknown|5550203|03-02-2026 12:00:00|in",
				"Bob|5550202|02-02-2026 11:00:00|in", "Ann|5550201|01-02-2026 10:00:00|out");
		// Tab 1 shows direction 2, tab 2 direction 1 and tab 3 the rows marked as favourite.
		assertRows(showTab(1), "Unknown|5550203|03-02-2026 12:00:00|in", "Bob|5550202|02-02-2026 11:00:00|in");
		assertRows(showTab(2), "Ann|5550201|01-02-2026 10:00:00|out");
		assertRows(showTab(3), "Bob|5550202|02-02-2026 11:00:00|in");
	}

	private static ContextMenu longPressMenu(Activity tab) {
		// ContextMenuBuilder gives a real menu for onCreateContextMenu to fill; the view passed is
		// the tab's list, with no menu info.
		ContextMenu menu = new ContextMenuBuilder(tab);
		tab.onCreateContextMenu(menu, list(tab), null);
		return menu;
	}

	@Test
	public void tapPlaysAndLongPressActsOnTheRow() {
		// The favourites tab's menu leaves out the add-to-favourites item, which the outgoing tab
		// keeps.
		assertNull(longPressMenu(showTab(3)).findItem(R.id.fav));
		Activity outgoing = showTab(2);
		assertNotNull(longPressMenu(outgoing).findItem(R.id.fav));
		list(outgoing).performItemClick(null, 0, 0);
		Intent play = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play and share both use a file Uri of the path stored in the row.
		assertEquals(Uri.fromFile(recording), play.getData());
		assertEquals("audio/*", play.getType());

		longPress(outgoing, R.id.call, 0);
		Intent call = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550201"), call.getData());

		longPress(outgoing, R.id.share, 0);
		Intent share = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/*", share.getType());
		assertEquals(Uri.fromFile(recording), share.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(outgoing, R.id.fav, 0);
		assertEquals("Contact added to Favourites.", ShadowToast.getTextOfLatestToast());
		Cursor favourite = db.getImportantCalls();
		assertTrue(favourite.moveToFirst());
		assertEquals("Ann", favourite.getString(1));
		assertEquals("5550201", favourite.getString(2));
		// The added favourite comes after the existing one, keeping its out icon and taking the
		// second circle colour.
		assertRows(showTab(3), "Bob|5550202|02-02-2026 11:00:00|in", "Ann|5550201|01-02-2026 10:00:00|out");

		longPress(showTab(2), R.id.delete, 0);
		assertEquals("Record deleated.", ShadowToast.getTextOfLatestToast());
		assertFalse(recording.exists());
		// The outgoing list is now empty, the other two rows stay in the table, and the recording
		// file itself is gone.
		assertEquals(0, list(main.getLocalActivityManager().getCurrentActivity()).getAdapter().getCount());
		assertEquals(2, db.getCallRecords().getCount());
	}

	@Test
	public void menuDeletesAllAndShowsAboutAndStorePage() {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.aboutus));
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_name), shadowOf(about).getMessage().toString());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.likeus));
		Intent store = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is addressed by the app's package name.
		assertEquals(Uri.parse("market://details?id=belderia.tool.automaticcallrecorder"), store.getData());

		// Delete all empties the table, removes the recordings folder itself, restarts
		// MainActivity and finishes this instance.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.deleteall));
		assertEquals(0, db.getCallRecords().getCount());
		assertFalse(new File("/sdcard/callrecorder").exists());
		assertEquals(MainActivity.class.getName(),
				shadowApp.getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOpensHomeAndShowsTheLoadedInterstitial() {
		boolean[] opened = {false};
		// Replaces whatever listener the activity set, only to observe that back shows the ad.
		main.mInterstitialAdMob.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				opened[0] = true;
			}
		});
		main.onBackPressed();
		Intent home = shadowApp.getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Exactly these two flags, so Home starts in a fresh task with nothing under it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertTrue(opened[0]);
	}
}
