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
	 * True when the SD card's root can be written.
	 */
	public boolean isWriteSdcard() {
		return new File(Config.PATH_EXTERNAL).canWrite();
	}
}
