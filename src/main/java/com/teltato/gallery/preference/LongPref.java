/*
 * Stores and reads long values by key in the default SharedPreferences of the given context, so
 * setPreference and getPreference share one store.
 */
package com.teltato.gallery.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LongPref {
	public static void setPreference(Context context, String key, long value) {
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putLong(key, value);
		// commit saves synchronously before this method returns.
		edit.commit();
	}

	public static long getPreference(Context context, String key, long valueDefault) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, valueDefault);
	}
}
