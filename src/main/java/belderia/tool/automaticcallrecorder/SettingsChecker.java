/*
 * Only the presence of the recordtype key in the default preferences is tested; its value is
 * ignored.
 */
package belderia.tool.automaticcallrecorder;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsChecker {

	/**
	 * True when the settings on Home have been saved.
	 */
	public static boolean check(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).contains("recordtype");
	}
}
