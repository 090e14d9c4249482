package com.teltato.gallery.util;

import android.content.Context;
import android.util.Log;

import com.teltato.gallery.ActivityException;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	Context mContext = null;

	boolean shouldKill = false;

	/**
	 * 
	 * @param context
	 *            Application context.
	 * @param kill
	 *            Whether to kill the application or not after displaying the
	 *            error activity.
	 */
	public ExceptionHandler(Context context, boolean kill) {
		mContext = context;
		shouldKill = kill;
	}

	/**
	 * The error activity is shown first, then the process ends if shouldKill was set. If the
	 * launch throws, only a log line and a second trace print remain.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		ex.printStackTrace();

		try
		{
			ActivityException.startActivity(mContext, ex);
			if (shouldKill)
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			}
		} catch (Exception e)
		{
			Log.e("UncaughtExceptionHandler".toUpperCase(), "ERROR WHEN HANDLE ERROR");
			ex.printStackTrace();
		}
	}

}
