package com.welsalin.commons;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * shows the app's preferences; the camera applies each change through its listener.
 */
public class PrefScreen extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getResources().getIdentifier("pref_screen_default_values", "xml",
				getPackageName()));
	}
}
