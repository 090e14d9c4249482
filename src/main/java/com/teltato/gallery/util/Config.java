package com.teltato.gallery.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.Toast;

import com.teltato.gallery.preference.StringPref;

import java.io.File;
import java.util.Locale;

/**
 * Storage roots, the hidden store's folder, the app language and short toasts.
 */
public class Config {
	/** Root of the device's own shared storage. */
	public static final String PATH_INTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** Root of the removable SD card: the first external volume StorageInfo found, else the internal root. */
	public static final String PATH_EXTERNAL = findSdCard();

	private static final String NAME_HIDDEN_FOLDER = ".Glus";

	/** Language codes by the index that the "language" preference stores; 0 keeps the device's. */
	private static final String[] LANGUAGES = { null, "en", "vi", "de", "it", "pt", "tr", "fr", "es", "cs", "ar", "ru", "zh" };

	private static String findSdCard() {
		for (StorageInfo info : StorageInfo.STORAGES) {
			if (info.type == StorageInfo.STORAGETYPE.EXTERNAL && !info.path.equals(PATH_INTERNAL)) {
				return info.path;
			}
		}
		return PATH_INTERNAL;
	}

	/**
	 * The folder of the hidden store: type 1 on the device's storage (the database lives there
	 * too), any other type on the SD card.
	 */
	public static File getPathFinal(int type) {
		File root = type == 1 ? Environment.getExternalStorageDirectory() : new File(PATH_EXTERNAL);
		return new File(root, NAME_HIDDEN_FOLDER);
	}

	public static void setLanguage(Context context) {
		int index = Integer.parseInt(StringPref.getPreference(context, "language", "1"));
		if (index <= 0 || index >= LANGUAGES.length) {
			return;
		}
		Locale locale = new Locale(LANGUAGES[index]);
		Locale.setDefault(locale);
		Configuration configuration = context.getResources().getConfiguration();
		configuration.locale = locale;
		context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
	}

	public static void showToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
