/*
 * Stand-in for the ShowcaseView library's ViewTarget: names the view of an activity that a
 * ShowcaseView points at.
 */
package com.espian.showcaseview.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {
	private final int mViewId;
	private final Activity mActivity;

	public ViewTarget(int viewId, Activity activity) {
		mViewId = viewId;
		mActivity = activity;
	}

	/**
	 * The target view, looked up each time so it is found once the content is set.
	 */
	public View getView() {
		return mActivity.findViewById(mViewId);
	}
}
