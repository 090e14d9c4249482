package com.teltato.gallery;

import android.app.Application;

import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.ExceptionHandler;

import java.io.File;

/**
 * The application: a crash anywhere opens ActivityException.
 */
public class GalleryPlusApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getApplicationContext(), true));
	}

	/**
	 * True when there is an SD card apart from the device's storage and its root can be written.
	 */
	public boolean isWriteSdcard() {
		return !Config.PATH_EXTERNAL.equals(Config.PATH_INTERNAL) && new File(Config.PATH_EXTERNAL).canWrite();
	}
}
