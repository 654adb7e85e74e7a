/*
 * Drives a whole call through the app's receiver, listener and service. A broadcast announces the
 * call, setting the shadow telephony state calls the listener, and the RecordService intent that
 * the listener started is run by hand, because Robolectric only records started services. Results
 * are read back from the database row, the recording file, the toast and the notification count.
 * CheckedRecorder's static flags carry what the shadow saw to the assertions.
 */
package belderia.tool.automaticcallrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A call played through CallBroadcastReceiver, CallStateListener and RecordService, with
 * Robolectric's telephony and media recorder as the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallRecordingTest.CheckedRecorder.class)
public class CallRecordingTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowTelephonyManager telephony = shadowOf(
			(TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
	private final DatabaseHelper db = new DatabaseHelper(app, "AutoRecorder", null, 1);

	/** Robolectric's recorder, which can also fail to prepare and tells how it was released. */
	@Implements(MediaRecorder.class)
	public static class CheckedRecorder extends ShadowMediaRecorder {
		/**
		 * Static because Robolectric creates the shadow itself. It is reset before each test so
		 * that a failure set by one test does not carry into the next.
		 */
		static boolean failPrepare;
		/**
		 * Overwritten on every release, so it only tells about the recorder released last.
		 */
		static boolean releasedWhileRecording;

		@Implementation
		@Override
		protected void prepare() {
			if (failPrepare) throw new IllegalStateException("no audio source");
			super.prepare();
		}

		@Implementation
		@Override
		protected void release() {
			// Read before super.release runs, so it reflects the state the recorder was in when
			// release was called.
			releasedWhileRecording = getState() == STATE_RECORDING;
			super.release();
		}
	}

	@Before
	public void workingRecorder() {
		CheckedRecorder.failPrepare = false;
	}

	@After
	public void removeRecordings() {
		MainActivity.deleteRecursively(new File("/sdcard/callrecorder"));
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Receivers run from the main looper, so idling it delivers the broadcast before this
		// method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the call off the hook and runs the RecordService that the listener starts. */
	private ServiceController<RecordService> offHook() {
		// The listener answers this by asking for RecordService. The shadow only records that
		// request, so the intent is taken back and the service is built and created from it, which
		// is where recording begins.
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent started = shadowApp.getNextStartedService();
		assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(RecordService.class, started).create();
	}

	private void incomingCall(String number) {
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// Both the ringing state with its number and the phone-state broadcast are sent: one
		// reaches the listener and the other CallBroadcastReceiver.
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** The one callrecord row the call stored. */
	private Cursor onlyRow() {
		Cursor row = db.getCallRecords();
		assertEquals(1, row.getCount());
		row.moveToFirst();
		return row;
	}

	@Test
	public void outgoingCallIsRecordedUntilIdle() {
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550101"));
		ServiceController<RecordService> service = offHook();

		// Column 3 holds the favourite mark and column 4 the direction. This outgoing call from a
		// number with no contact gives Unknown, 0 and 1, and column 5 holds the path of a file
		// that already exists.
		Cursor row = onlyRow();
		assertEquals("Unknown", row.getString(1));
		assertEquals("5550101", row.getString(2));
		assertEquals("0", row.getString(3));
		assertEquals("1", row.getString(4));
		File recording = new File(row.getString(5));
		assertEquals("/sdcard/callrecorder", recording.getParent());
		assertTrue(recording.getName().endsWith(".3gpp"));
		assertTrue(recording.exists());
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(RecordService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// False means the service stopped the recorder before releasing it.
		assertFalse(CheckedRecorder.releasedWhileRecording);
		assertEquals("Record saved successfully to: " + recording.getAbsolutePath(),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void failedRecordingIsNotReportedAsSaved() {
		CheckedRecorder.failPrepare = true;
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "5550105"));
		offHook().destroy();
		// Nothing is stored even though the service was created and destroyed, so the row depends
		// on recording having started.
		assertEquals(0, db.getCallRecords().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void incomingCallFromFavouriteIsMarked() {
		db.addImportantCall("Ann", "5550102");
		// The favourite was saved without the leading +1 that the incoming number carries, yet the
		// row is marked, so matching does not need the exact string. The row keeps the number as
		// it was received.
		incomingCall("+15550102");
		offHook();

		Cursor row = onlyRow();
		assertEquals("+15550102", row.getString(2));
		assertEquals("1", row.getString(3));
		// 2 marks an incoming call in the direction column.
		assertEquals("2", row.getString(4));
	}

	@Test
	public void settingsKeepCallsFromBeingRecorded() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("recordtype", "1").commit();
		incomingCall("5550103");
		// With recordtype at 1, this incoming call from a non-favourite stores nothing.
		offHook().destroy();
		assertEquals(0, db.getCallRecords().getCount());

		db.addImportantCall("Bob", "5550104");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("PREF_RECORD_CALLS", false).commit();
		incomingCall("5550104");
		offHook();
		assertEquals(0, db.getCallRecords().getCount());
	}
}
