package com.teltato.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * A layout that centres its child: the video of a viewer page.
 */
public class CenterLayout extends FrameLayout {

	public CenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(android.view.View child, int index, android.view.ViewGroup.LayoutParams params) {
		LayoutParams layoutParams = (LayoutParams) generateLayoutParams(params);
		layoutParams.gravity = Gravity.CENTER;
		super.addView(child, index, layoutParams);
	}
}
