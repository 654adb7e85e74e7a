/*
 * Reuses IncomingFragment whole and swaps only its query for the helper's outgoing-record query.
 */
package belderia.tool.automaticcallrecorder;

import android.database.Cursor;

/**
 * Lists outgoing call records.
 */
public class OutgoingFragment extends IncomingFragment {

	@Override
	Cursor loadCallRecords() {
		return dbHelper.getOutgoingCallRecords();
	}
}
