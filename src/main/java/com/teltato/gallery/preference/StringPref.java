/*
 * Stores and reads string values by key in the default SharedPreferences of the given context, so
 * setPreference and getPreference share one store.
 */
package com.teltato.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StringPref {
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getPreference(Context context, String key, String valueDefault) {
		// Returns valueDefault when the key has never been stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, valueDefault);
	}
}
