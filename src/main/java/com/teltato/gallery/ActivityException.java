package com.teltato.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows a crash report and lets the user send it by e-mail.
 * 
 */
public class ActivityException extends ActionBarActivity implements View.OnClickListener{

	public static final String EXTRA_EXCEPTION="EXCEPTION";
	public static final String EXTRA_STACKTRACE="STACKTRACE";
	private String mExceptionName;
	private String mStackTrace;
	private Button btnReport;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Util.getTheme(getApplicationContext()));
		setContentView(R.layout.activity_exception);
		mExceptionName = getIntent().getStringExtra(EXTRA_EXCEPTION);
		mStackTrace = getIntent().getStringExtra(EXTRA_STACKTRACE);
		btnReport = (Button)findViewById(R.id.btnReport);
		btnReport.setOnClickListener(this);
	}
	
	/**
	 * Starts activity.
	 * @param context The context.
	 * @param ex The exception.
	 */
	public static void startActivity(Context context, Throwable ex) {
		ActivityException.startActivity(context, ex, false);
	}  
	
	/**
	 * Starts activity.
	 * @param context The context.
	 * @param ex The exception.
	 * @param launcherDoubt Not used.
	 */
	@SuppressLint("InlinedApi")
	public static void startActivity(Context context, Throwable ex, boolean launcherDoubt) {
		StringWriter stackTrace = new StringWriter();  
	    ex.printStackTrace(new PrintWriter(stackTrace));  
		Intent intent=new Intent(context, ActivityException.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra(EXTRA_EXCEPTION, ex.getClass().getSimpleName());
		intent.putExtra(EXTRA_STACKTRACE, stackTrace.toString());
		
		context.startActivity(intent);		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Config.setLanguage(getApplicationContext());
	}
	
	private String buildReport(String stackTrace) {
		return String.format("Info:\n%s\n%s\n\n\nEXCEPTION DETAILS:\n%s",
				getDeviceInfo(), getAppInfo(this),
				stackTrace);
	}
	
	private String buildTitle(String title) {
		String appName = getString(R.string.app_name);

		// Get app version
		String version = getAppVersionName(getPackageName(), this);
		return String.format("[%s %s] Exception report - %s", appName, version, title);
	}
	
	/**
	 * Gets device info string.
	 * @return manufacturer, model and Android version, one per line.
	 */
	public static String getDeviceInfo() {
		String manufacturer = "Manufactor: " + android.os.Build.MANUFACTURER;
		String model = "Model: " + android.os.Build.MODEL;
		String androidVersion = "Android version: " + android.os.Build.VERSION.RELEASE;
		return manufacturer + "\n" + model + "\n" + androidVersion;
	}
	
	/**
	 * Gets application info string.
	 * @param context The context.
	 * @return app name, version and package.
	 */
	public static String getAppInfo(Context context) {
		String appInfo = "AppInfo: " + context.getString(R.string.app_name);
		String appVersion = getAppVersionName(context.getPackageName(), context);
		String appPackage = "Package: " + context.getPackageName();
		return appInfo + " " + appVersion + "\n" + appPackage;
	}
	
	/**
	 * Gets app version name.
	 * @param packagename Not used; the context's own package is queried.
	 * @param context The context.
	 * @return The app version name, or an empty string if it cannot be read.
	 */
	@SuppressWarnings("null")
	public static String getAppVersionName(String packagename, Context context){
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pinfo.versionName;
		}
		catch (Exception e) {
		}		
		return versionName;
	}
	
	/**
	 * Starts an email intent.
	 * @param context The context.
	 * @param email The email address.
	 * @param subject The email subject.
	 * @param content The email content.
	 */
	public static void startEmailIntent(Context context, String email, String subject, String content) {
		try {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable e) {
            e.printStackTrace();
            
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btnReport){
			startEmailIntent(this, "support@developer.example",
					buildTitle(mExceptionName), 
					buildReport(mStackTrace));
			finish();
		}
	}
}
