package com.obbetia.intelligentrouter.fileexplorer;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obbetia.intelligentrouter.common.Application;

/**
 * The file browser settings, read from the preferences that FileExplorerPreferenceActivity edits.
 */
public class Settings {

	// key of the check box in res/xml/preferences.xml
	public static final String KEY_SHOW_DOT_AND_HIDDEN_FILES = "show_dot_and_hidden_files";

	private static Settings sInstance;

	private Settings() {
	}

	public static synchronized Settings instance() {
		if (sInstance == null) {
			sInstance = new Settings();
		}
		return sInstance;
	}

	/**
	 * False until the app context is known or the box is checked.
	 */
	public boolean getShowDotAndHiddenFiles() {
		Context context = Application.getInstance().getAppContext();
		if (context == null) {
			return false;
		}
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(KEY_SHOW_DOT_AND_HIDDEN_FILES, false);
	}
}
