package com.obbetia.intelligentrouter.fileexplorer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obbetia.intelligentrouter.activity.R;

/**
 * The file browser settings screen; Settings reads what it stores.
 */
public class FileExplorerPreferenceActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
