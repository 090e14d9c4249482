/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an ad service, not served
 * here): a banner that fetches nothing and shows nothing. It is an empty View, so it takes no room
 * in the layout it is added to; loadAd, pause and resume do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}
}
