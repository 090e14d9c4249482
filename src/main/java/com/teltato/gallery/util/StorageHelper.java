package com.teltato.gallery.util;

import android.os.Environment;

/**
 * Tells whether the shared external storage is mounted for reading and writing.
 */
public class StorageHelper {
	public boolean isExternalStorageAvailableAndWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
