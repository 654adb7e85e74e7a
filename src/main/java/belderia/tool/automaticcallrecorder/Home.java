/*
 * Builds its whole screen from R.xml.preferences, so a value changed there is written to the
 * default shared preferences that SettingsChecker also reads.
 */
package belderia.tool.automaticcallrecorder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Leads to the recordings and the favourite contacts, and holds the settings that RecordService
 * reads from the default preferences.
 */
@SuppressWarnings("deprecation")
public class Home extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
