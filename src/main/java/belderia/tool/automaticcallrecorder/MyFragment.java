/*
 * Replaces IncomingFragment's query hook with the helper's unfiltered call record query.
 */
package belderia.tool.automaticcallrecorder;

import android.database.Cursor;

/**
 * Lists every call record.
 */
public class MyFragment extends IncomingFragment {

	@Override
	Cursor loadCallRecords() {
		return dbHelper.getCallRecords();
	}
}
