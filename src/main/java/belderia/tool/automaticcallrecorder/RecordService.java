/*
 * Records one phone call per service instance: onCreate stamps the time, reads preferences, looks
 * up the caller's contact name and checks the number against the important-calls table, then calls
 * startRecording if the call qualifies. startRecording makes a uniquely named file, configures and
 * starts the shared MediaRecorder, shows an ongoing notification and writes a row to the database.
 * onDestroy stops and releases the recorder and clears the notification, and the MediaRecorder
 * callbacks clear isRecording so onDestroy knows whether stop() is still needed. The call number
 * comes from static state on CallBroadcastReceiver or CallStateListener, depending on the call
 * direction.
 */
package belderia.tool.automaticcallrecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RecordService extends Service implements
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

	/**
	 * Created in onCreate and used by startRecording; it is set to null when no output file could
	 * be made or when the fallback start fails, and onDestroy then skips stop and release.
	 */
	private MediaRecorder recorder = null;
	/**
	 * True only between a successful start() and onDestroy, onError or onInfo; onDestroy uses it
	 * to decide whether stop() must be called.
	 */
	private boolean isRecording = false;
	private File outputFile = null;

	/**
	 * Returns null when the existing directory is not writable or the temp file cannot be created,
	 * and each failure is logged and toasted; startRecording treats null as "do not record".
	 */
	private File createOutputFile(SharedPreferences prefs) {
		File outFile = null;
		String outputDirectory = "/sdcard/callrecorder";
		File outputDir = new File(outputDirectory);
		if (!outputDir.exists()) {
			try {
				outputDir.mkdirs();
			} catch (Exception e) {
				Log.e("CallRecorder",
						"RecordService::makeOutputFile unable to create directory "
								+ outputDir + ": " + e);
				Toast
						.makeText(
								getApplicationContext(),
								"CallRecorder was unable to create the directory "
										+ outputDir
										+ " to store recordings: " + e,
								Toast.LENGTH_SHORT).show();
			}
		} else {
			if (!outputDir.canWrite()) {
				Log
						.e("CallRecorder",
								"RecordService::makeOutputFile does not have write permission for directory: "
										+ outputDir);
				Toast
						.makeText(
								getApplicationContext(),
								"CallRecorder does not have write permission for the directory directory "
										+ outputDir + " to store recordings",
								Toast.LENGTH_SHORT).show();
				return outFile;
			}
		}
		// currentDateTime is "dd-MM-yyyy" plus the locale time, so stripping dashes, colons and
		// spaces leaves one run of characters; the dd-MM-yyyy part alone becomes eight digits
		// after the prefix.
		recordingFileName = "callrecord" + currentDateTime.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");

		recordingExtension = "";
		// The preference holds a MediaRecorder.OutputFormat constant as a string; a value that
		// matches none of the cases leaves the extension empty.
		Integer audioformat = Integer.parseInt(prefs.getString(
				"PREF_AUDIO_FORMAT", "1"));
		switch (audioformat) {
		case MediaRecorder.OutputFormat.MPEG_4:
			recordingExtension = ".mp4";
			break;
		case MediaRecorder.OutputFormat.THREE_GPP:
			recordingExtension = ".3gpp";
			break;
		case MediaRecorder.OutputFormat.AMR_NB:
			recordingExtension = ".amr";
			break;
		}
		try {
			// createTempFile inserts generated characters between prefix and suffix, so two
			// recordings with the same timestamp still get distinct files.
			outFile = File.createTempFile(recordingFileName, recordingExtension,
					outputDir);
		} catch (IOException e) {
			Log
					.e("CallRecorder",
							"RecordService::makeOutputFile unable to create temp file in "
									+ outputDir + ": " + e);
			Toast.makeText(getApplicationContext(),
					"CallRecorder was unable to create temp file in "
							+ outputDir + ": " + e, Toast.LENGTH_SHORT).show();
		}
		return outFile;
	}

	/**
	 * Requires onCreate to have set prefs, recorder, database, currentDateTime and contactName
	 * first; any exception from the preference parsing or setup is caught at the end and only
	 * logged.
	 */
	private void startRecording() {
		try{
		Integer audiosource = Integer.parseInt(prefs.getString(
				"PREF_AUDIO_SOURCE", "1"));
		Integer audioformat = Integer.parseInt(prefs.getString(
				"PREF_AUDIO_FORMAT", "1"));
		outputFile = createOutputFile(prefs);
		if (outputFile == null) {
			recorder = null;
		} else {
			Log.i("CallRecorder",
					"RecordService will config MediaRecorder with audiosource: "
							+ audiosource + " audioformat: " + audioformat);
			try {
				// MediaRecorder needs this order: reset, source, format, encoder, output file,
				// prepare, start; calling them out of order throws IllegalStateException, which
				// lands in the catch below.
				recorder.reset();
				recorder.setAudioSource(audiosource);
				recorder.setOutputFormat(audioformat);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setOutputFile(outputFile.getAbsolutePath());
				recorder.setOnInfoListener(this);
				recorder.setOnErrorListener(this);
				try {
					recorder.prepare();
				} catch (Exception e) {
					recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					recorder.prepare();
				}
				recorder.start(); // Call this method after prepare
				isRecording = true;
			} catch (Exception configWithSourceException) {
				// Retry with the default audio source setting
				recorder.reset();
				// The second attempt repeats the whole setup with the microphone source; if
				// start() fails again the recorder is released and nulled so onDestroy does not
				// touch it.
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(audioformat);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setOutputFile(outputFile.getAbsolutePath());
				recorder.setOnInfoListener(this);
				recorder.setOnErrorListener(this);
				try {
					recorder.prepare();
				} catch (Exception e) {
					recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					recorder.prepare();
				}

				try {
					recorder.start(); // Call this method after prepare
					isRecording = true;
				} catch (Exception configWithDefaultSourceException) {
					recorder.release();
					recorder = null;
					return;
				}
			}
			Log.i("CallRecorder", "recorder.start() returned");
			showNotification(true);
			try{
			// Runs only after recording has started; an empty or null name is stored as "Unknown".
			if(contactName != null) contactName = contactName.trim();
			if(contactName == null || contactName.equals("") || contactName.length() <= 0){
				contactName = "Unknown";
			}}catch(Exception e){}
			try{
			// The third argument is "1" when the number matched the important-calls table and "0"
			// otherwise; the fourth is "1" for outgoing and "2" for incoming calls.
			if(CallBroadcastReceiver.isOutgoingCall) {
				if(hasMatchedNumber) {
					database.insertCallRecord(contactName, CallBroadcastReceiver.phoneNumber, 
							"1", "1", outputFile.getAbsolutePath(), currentDateTime);
				} else {
					database.insertCallRecord(contactName, CallBroadcastReceiver.phoneNumber, 
							"0", "1", outputFile.getAbsolutePath(), currentDateTime);
				}
			} else {
				if(hasMatchedNumber) {
					database.insertCallRecord(contactName, CallStateListener.lastCallNumber, 
							"1", "2", outputFile.getAbsolutePath(), currentDateTime);
				} else {
					database.insertCallRecord(contactName, CallStateListener.lastCallNumber, 
							"0", "2", outputFile.getAbsolutePath(), currentDateTime);
				}
			}
			}catch(Exception e){}
		}
		}catch(Exception e){
			Log.e("CallRecorder", "RecordService::startRecording unable to record: " + e);
		}
	}

	/**
	 * Showing and cancelling both use notification id 1, so the cancel in onDestroy removes the
	 * same notification this shows.
	 */
	private void showNotification(Boolean show) {
		NotificationManager ntfMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (show) {
			CharSequence contentTitle = "CallRecorder Status";
			CharSequence contentText = "Recording Started...";
			Intent ntfIntent = new Intent(this, RecordService.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, ntfIntent, 0);
			Notification.Builder notificationBuilder = new Notification.Builder(this);
			notificationBuilder.setAutoCancel(false);
			notificationBuilder.setTicker(contentText);
			notificationBuilder.setContentTitle(contentTitle);
			notificationBuilder.setContentText(contentText);
			notificationBuilder.setSmallIcon(R.drawable.notfication);
			notificationBuilder.setContentIntent(pendingIntent);
			// Ongoing means the user cannot swipe the notification away while the recording runs.
			notificationBuilder.setOngoing(true);
			notificationBuilder.setNumber(100);
			Notification ntf = notificationBuilder.build();
			ntfMgr.notify(1, ntf);
		} else {
			ntfMgr.cancel(1);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// We don't let activities bind to us.
		return false;
	}

	@Override
	public void onRebind(Intent intent) {
		// We don't let activities bind to us.
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	/**
	 * Called by the system when the service is first created. Do not call this
	 * method directly.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// All recording work happens inside onCreate, so each new instance of the service handles
		// exactly one call.
		recorder = new MediaRecorder();
		Log.i("CallRecorder", "onCreate created MediaRecorder object");
		database = new DatabaseHelper(getApplicationContext(), "AutoRecorder", null, 1);
		// The timestamp is taken once here and shared by the file name and the database row.
		calendar = Calendar.getInstance();  		// Create calender object
		dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		currentDate = dateFormat.format(calendar.getTime());
		currentTime = DateFormat.getTimeInstance().format(
				Calendar.getInstance().getTime());
		currentDateTime = currentDate + " " + currentTime;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A recordType of "0" records every call; any other value records only calls matching the
		// important-calls table.
		recordType = prefs.getString("recordtype", "0");
		recordCalls = prefs.getBoolean("PREF_RECORD_CALLS", true);
		
		if(recordCalls) {
			try{
				// The number source depends on direction: outgoing calls use
				// CallBroadcastReceiver.phoneNumber, incoming ones
				// CallStateListener.lastCallNumber.
				if(CallBroadcastReceiver.isOutgoingCall) {
					callNumber = CallBroadcastReceiver.phoneNumber;
					Uri inputURI = Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(CallBroadcastReceiver.phoneNumber));
					contactCursor = getApplicationContext().getContentResolver().query
							(inputURI,
									new String[] { Phone.DISPLAY_NAME },
									null, null, null);
				} else {
					callNumber = CallStateListener.lastCallNumber;
					Uri inputURI = Uri.withAppendedPath(
							ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(CallStateListener.lastCallNumber));
					contactCursor = getApplicationContext().getContentResolver().query
							(inputURI,
									new String[] { Phone.DISPLAY_NAME },
									null, null, null);
				}
				// With no matching contact, contactName stays unset; any lookup failure also
				// resets it to null, and startRecording later turns null into "Unknown".
				if (contactCursor.moveToFirst()) {
					contactName = contactCursor.getString(contactCursor
							.getColumnIndex(Phone.DISPLAY_NAME));
					if(contactName != null) contactName = contactName.trim();
					if(contactName == null) {
						contactName = "Unknown";
					}
				}
				contactCursor.close();
			}catch(Exception e){
				contactName = null;
			}
			// Reset before the scan so a failed query counts as "not important".
			hasMatchedNumber = false;
			try{
				contactCursor = database.getImportantCalls();
				for(int i=0;i<=contactCursor.getCount();i++){
					try{
						contactCursor.moveToPosition(i);
						// Column 2 of each important-calls row is compared as a suffix of
						// callNumber, and only when it has at least three characters; for example,
						// a stored "4567" matches a call from "01234567".
						if(contactCursor.getString(2).length()>=3){
							if(callNumber.endsWith(contactCursor.getString(2))){
								hasMatchedNumber = true;
							}
						}
					}catch(Exception e){}
				}
				contactCursor.close();
			}catch(Exception e) {}
			// Important numbers are always recorded; other numbers are recorded only when
			// recordType is "0".
			if(hasMatchedNumber) {
				startRecording();
			} else {
				if(!hasMatchedNumber && recordType.equals("0")) {
					startRecording();
				}
			}
		}
	}

	/**
	 * Called by the system to notify a Service that it is no longer used and is
	 * being removed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if (recorder != null) {
				Log.i("CallRecorder",
						"RecordService::onDestroy calling recorder.stop() and recorder.release()");
				// Copies the flag and clears it before stopping so the toast reflects whether this
				// stop actually produced a file.
				boolean saved = isRecording;
				isRecording = false;
				try {
					if (saved) recorder.stop();
				} catch (RuntimeException e) {
					// stop() throws when no audio was recorded, so the file holds nothing to play
					saved = false;
				}
				// Release happens whether or not stop succeeded, freeing the audio source for
				// other apps.
				recorder.release();
				if (saved) Toast.makeText(getApplicationContext(), "Record saved successfully to: "+outputFile.getAbsolutePath(), 
						Toast.LENGTH_SHORT).show();
			}
			showNotification(false);
		}catch(Exception e){}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log
				.e("CallRecorder",
						"RecordService got MediaRecorder onError callback with what: "
								+ what + " extra: " + extra);
		// The recorder passed in is released here and isRecording is cleared, so onDestroy skips
		// stop().
		isRecording = false;
		mr.release();
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		Log
				.i("CallRecorder",
						"RecordService got MediaRecorder onInfo callback with what: "
								+ what + " extra: " + extra);
		// An info event such as a reached size or duration limit ends the recording on the
		// recorder's side, so onDestroy must not call stop() again.
		isRecording = false;
	}
	
	/**
	 * Set in onCreate from the static call state and used for the important-number suffix match.
	 */
	String callNumber;
	SharedPreferences prefs;
	String recordingFileName;
	String recordingExtension;
	DatabaseHelper database;
	Calendar calendar;
	SimpleDateFormat dateFormat;
	String currentDate;
	String currentTime;
	String currentDateTime;
	String contactName;
	Cursor contactCursor;
	String recordType;
	Boolean recordCalls;
	/**
	 * True when callNumber ends with one of the stored important numbers; it decides both whether
	 * to record and the flag stored with the call row.
	 */
	Boolean hasMatchedNumber = false;
	public static final String CATEGORY_CALL = "call";
}
