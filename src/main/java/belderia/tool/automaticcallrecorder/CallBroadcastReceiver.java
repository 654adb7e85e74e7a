/*
 * Handles a call broadcast by recording in static fields whether it is an outgoing call and the
 * dialled number, noting the current time, and then registering a CallStateListener for call-state
 * changes.
 */
package belderia.tool.automaticcallrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallBroadcastReceiver extends BroadcastReceiver {

	static String phoneNumber;
	static Boolean isOutgoingCall = false;
	String callTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is reset on every broadcast, so only a NEW_OUTGOING_CALL broadcast leaves it
		// true; phoneNumber is not cleared and keeps the last outgoing number.
		isOutgoingCall = false;
		String action = intent.getAction();

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {

			isOutgoingCall = true;
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		}
		// receive current call time
		callTime = String.valueOf(System.currentTimeMillis());

		TelephonyManager telephonymanager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A new listener is registered on each broadcast received.
		telephonymanager.listen(new CallStateListener(context),
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
