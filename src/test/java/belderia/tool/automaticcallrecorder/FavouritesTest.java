/*
 * Exercises ListviewActivity through its options menu, the insert dialog, the contact picker, the
 * per-row delete and the back key. Results are read back through a database helper opened on the
 * AutoRecorder name. The helpers chain: open builds and resumes the activity, openInsert picks the
 * add-contact item and takes the newest dialog, and save fills that dialog and presses its save
 * button.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(),
			"AutoRecorder", null, 1);

	/** The contacts app's answer to a pick: one phone row. */
	public static class PickedContact extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the Uri, projection and selection, so any query under the contacts authority
			// gets the same single row with a display_name and a phone number column.
			MatrixCursor cursor = new MatrixCursor(
					new String[] {"display_name", ContactsContract.CommonDataKinds.Phone.NUMBER});
			cursor.addRow(new Object[] {"Cara", "9876512345"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ListviewActivity open() {
		return Robolectric.buildActivity(ListviewActivity.class).setup().get();
	}

	private static Dialog openInsert(ListviewActivity activity) {
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.addcontact)));
		// The menu handler must report the item as handled; the dialog it opened is then the
		// latest one Robolectric saw.
		return ShadowDialog.getLatestDialog();
	}

	private static EditText field(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	private static void save(Dialog dialog, String name, String number) {
		field(dialog, R.id.pname).setText(name);
		field(dialog, R.id.pnumber).setText(number);
		dialog.findViewById(R.id.blockbutton).performClick();
		// Idling lets anything the click posted to the main looper run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void savedFavouritesAreListedOnceEachWithTheirOwnCircle() {
		ListviewActivity activity = open();
		// Kept so the test can show that saving replaces the activity's interstitial ad with a new
		// object.
		InterstitialAd loaded = activity.interstitialAd;
		Dialog dialog = openInsert(activity);
		save(dialog, "Ann", "98765 43210");
		assertFalse(dialog.isShowing());
		assertEquals("Saved successfulluy", ShadowToast.getTextOfLatestToast());
		assertNotSame(loaded, activity.interstitialAd);
		save(openInsert(activity), "Bob", "9876500000");
		// Same number as the first entry under a different name, so it adds no row and the list
		// holds two entries.
		save(openInsert(activity), "Ann again", "98765 43210");

		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// All rows are built before any is checked, so a colour applied to a later row that leaked
		// into an earlier one would fail the check.
		View[] rows = {list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list)};
		// The entry saved last comes first. For the other row only the initial is checked, and it
		// is A whichever name was kept.
		assertEquals("Bob", text(rows[0], R.id.textview2));
		assertEquals("9876500000", text(rows[0], R.id.textview3));
		assertEquals("A", text(rows[1], R.id.idicon));
		assertEquals("98765 43210", text(rows[1], R.id.textview3));
		// Circle colours go by position and use the same palette as the recordings list.
		assertEquals(0xFF00FFFF, RecordingsTest.circleColour(rows[0]));
		assertEquals(0xFFDDA0DD, RecordingsTest.circleColour(rows[1]));
	}

	@Test
	public void insertChecksShowTheirErrorAndSaveNothing() {
		Dialog dialog = openInsert(open());
		// A name made of a single space counts as empty.
		save(dialog, " ", "9876543210");
		assertEquals("Enter Name.", field(dialog, R.id.pname).getError().toString());
		save(dialog, "Ann", "");
		assertEquals("Enter Mobile Number.", field(dialog, R.id.pnumber).getError().toString());
		// Nine digits. The earlier number, ten digits with a space, was accepted.
		save(dialog, "Ann", "987654321");
		assertEquals("Enter atleast 10 digits.", field(dialog, R.id.pnumber).getError().toString());
		// Each failing check leaves the dialog open and writes nothing. The errors come in order:
		// name, then a missing number, then its length.
		assertTrue(dialog.isShowing());
		assertEquals(0, db.getImportantCalls().getCount());

		dialog.findViewById(R.id.cancelbutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedContactFillsNameAndNumber() {
		// Registering under ContactsContract.AUTHORITY makes the activity's query on the returned
		// contact Uri reach PickedContact.
		Robolectric.buildContentProvider(PickedContact.class).create(ContactsContract.AUTHORITY);
		ListviewActivity activity = open();
		Dialog dialog = openInsert(activity);
		dialog.findViewById(R.id.button1).performClick();
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());

		// Delivers RESULT_OK as the contacts app would. Any data Uri under the contacts authority
		// works, since the provider ignores it.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
		assertEquals("Cara", field(dialog, R.id.pname).getText().toString());
		assertEquals("9876512345", field(dialog, R.id.pnumber).getText().toString());
	}

	@Test
	public void deleteAsksFirstAndOnlyYesRemoves() {
		db.addImportantCall("Ann", "9876543210");
		ListviewActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// One row view is kept and clicked twice; its listener stays bound to position 0 after the
		// first dialog closes.
		View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.deletebutton1);

		delete.performClick();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to delete.?", shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, db.getImportantCalls().getCount());

		delete.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getImportantCalls().getCount());
		// The adapter is refreshed as well as the table.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void backOpensHome() {
		ListviewActivity activity = open();
		activity.onBackPressed();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The flags are compared exactly, so adding any other flag to the back intent breaks this
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}
}
