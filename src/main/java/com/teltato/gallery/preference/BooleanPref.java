package com.teltato.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores boolean values in the default shared preferences. A get returns valueDefault when the key is
 * absent.
 */
public class BooleanPref {
	public static void setPreference(Context context, String key, boolean value) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static boolean getPreference(Context context, String key, boolean valueDefault) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, valueDefault);
	}
}
