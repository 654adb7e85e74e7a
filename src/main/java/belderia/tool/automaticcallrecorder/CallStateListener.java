/*
 * Starts and stops RecordService from the phone's call state, using the context given at
 * construction for both intents. Off hook starts the service whether the call came in or went out,
 * and any other state is ignored.
 */
package belderia.tool.automaticcallrecorder;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Ringing keeps the incoming number for RecordService; off-hook starts the recording and idle
 * stops it.
 */
public class CallStateListener extends PhoneStateListener {
	/**
	 * Static, so every instance shares one value; nothing here clears it when a call ends, and an
	 * outgoing call leaves it unchanged.
	 */
	static String lastCallNumber;
	Context context;

	public CallStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			lastCallNumber = incomingNumber;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			context.startService(new Intent(context, RecordService.class));
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			context.stopService(new Intent(context, RecordService.class));
			break;
		}
	}
}
