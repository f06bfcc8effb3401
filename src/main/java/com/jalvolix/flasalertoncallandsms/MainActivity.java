/*
 * Holds one static helper that returns a boolean from the app's default SharedPreferences, or the
 * given default when the key is absent.
 */
package com.jalvolix.flasalertoncallandsms;

import android.content.Context;
import android.preference.PreferenceManager;

public class MainActivity {

	/** Reads a switch from the default SharedPreferences, where the settings screen stores it. */
	public static boolean ReadFromSharedPreferencesBoolean(Context context,
			String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defaultValue);
	}
}
