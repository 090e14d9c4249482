/*
 * Turns a component class of this app on or off through PackageManager and reads its enabled
 * state, and checks whether FragmentActivityMain is an active device admin. setComponentEnabled
 * chooses between the two-argument overloads, which call the flag-taking versions.
 */
package com.teltato.gallery.util;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.teltato.gallery.FragmentActivityMain;

public class HideIconAppTools
{

	/**
	 * Asks DevicePolicyManager whether the component built from FragmentActivityMain is an active
	 * admin.
	 */
	@SuppressLint("NewApi")
	public static boolean isDeviceAdminActive(Context context)
	{
		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName componentName = new ComponentName(context, FragmentActivityMain.class);
		return mDPM.isAdminActive(componentName);
	}

	public static void enableComponent(Context context, Class<?> cls, int flags)
	{
		// A null context or class makes the call do nothing.
		if (context != null && cls != null)
		{
			PackageManager pm = context.getPackageManager();
			// The two-argument overloads pass DONT_KILL_APP, so the app keeps running.
			pm.setComponentEnabledSetting(new ComponentName(context, cls), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags);
		}
	}

	public static void disableComponent(Context context, Class<?> cls, int flags)
	{
		if (context != null && cls != null)
		{
			PackageManager pm = context.getPackageManager();
			pm.setComponentEnabledSetting(new ComponentName(context, cls), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags);
		}
	}

	public static void enableComponent(Context context, Class<?> cls)
	{
		enableComponent(context, cls, PackageManager.DONT_KILL_APP);
	}

	public static void disableComponent(Context context, Class<?> cls)
	{
		disableComponent(context, cls, PackageManager.DONT_KILL_APP);
	}

	/**
	 * Both the default and the enabled state count as enabled; only an explicit disabled state or
	 * a null argument returns false.
	 */
	public static boolean isComponentEnabled(Context context, Class<?> cls)
	{
		if (context != null && cls != null)
		{
			PackageManager pm = context.getPackageManager();
			int state = pm.getComponentEnabledSetting(new ComponentName(context, cls));
			if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * true maps to enableComponent and false to disableComponent, both with DONT_KILL_APP.
	 */
	public static void setComponentEnabled(Context context, Class<?> cls, boolean enabled)
	{
		if (enabled)
		{
			enableComponent(context, cls);
		}
		else
		{
			disableComponent(context, cls);
		}
	}

}
