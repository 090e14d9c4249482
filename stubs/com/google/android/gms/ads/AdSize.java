/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the banner size the app asks
 * the stand-in AdView for (which shows nothing, whatever the size).
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
