package com.teltato.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores int values in the default shared preferences. A get returns valueDefault when the key is
 * absent.
 */
public class IntPref {
	public static void setPreference(Context context, String key, int value) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static int getPreference(Context context, String key, int valueDefault) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, valueDefault);
	}
}
