/*
 * Stand-in for the ShowcaseView library's ShowcaseView: an overlay laid over an activity's
 * content that dims the screen, rings the target view and shows a title and a text.
 */
package com.espian.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.ViewTarget;

/**
 * Touches inside the ring reach the target below; other touches are held back. The OK button
 * hides the overlay, and so does a click outside the ring when
 * {@link ConfigOptions#hideOnClickOutside} is set.
 */
public class ShowcaseView extends FrameLayout {
	private final ViewTarget mTarget;
	private final ConfigOptions mOptions;
	private final LinearLayout mTextBlock;
	private final TextView mTextTitle;
	private final TextView mTextDetail;
	private final Paint mPaintDim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintRing = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final float mDensity;
	private float mCenterX, mCenterY, mRadius;
	private boolean mHasTarget;

	public static class ConfigOptions {
		public boolean hideOnClickOutside = false;
	}

	private ShowcaseView(Context context, ViewTarget target, ConfigOptions options) {
		super(context);
		mTarget = target;
		mOptions = options;
		mDensity = context.getResources().getDisplayMetrics().density;
		setWillNotDraw(false);
		mPaintDim.setColor(0xCC000000);
		mPaintRing.setColor(Color.WHITE);
		mPaintRing.setStyle(Paint.Style.STROKE);
		mPaintRing.setStrokeWidth(3 * mDensity);

		int padding = (int) (16 * mDensity);
		mTextBlock = new LinearLayout(context);
		mTextBlock.setOrientation(LinearLayout.VERTICAL);
		mTextBlock.setPadding(padding, padding, padding, padding);
		mTextTitle = new TextView(context);
		mTextTitle.setTextColor(Color.WHITE);
		mTextTitle.setTextSize(22);
		mTextTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTextBlock.addView(mTextTitle);
		mTextDetail = new TextView(context);
		mTextDetail.setTextColor(Color.WHITE);
		mTextBlock.addView(mTextDetail);
		Button buttonOk = new Button(context);
		buttonOk.setText(android.R.string.ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hide();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.RIGHT;
		mTextBlock.addView(buttonOk, buttonParams);
		addView(mTextBlock, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
	}

	/**
	 * Lays a showcase over the activity's content, pointing at the target.
	 */
	public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity, int title, int text,
			ConfigOptions options) {
		ShowcaseView showcaseView = new ShowcaseView(activity, target, options == null ? new ConfigOptions() : options);
		showcaseView.mTextTitle.setText(title);
		showcaseView.mTextDetail.setText(text);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(showcaseView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return showcaseView;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * Finds the ring around the target in this view's coordinates; false while the target has
	 * no size yet.
	 */
	private boolean updateTarget() {
		View view = mTarget.getView();
		mHasTarget = view != null && view.getWidth() > 0;
		if (mHasTarget) {
			int[] own = new int[2];
			int[] other = new int[2];
			getLocationInWindow(own);
			view.getLocationInWindow(other);
			mCenterX = other[0] - own[0] + view.getWidth() / 2f;
			mCenterY = other[1] - own[1] + view.getHeight() / 2f;
			mRadius = (float) Math.hypot(view.getWidth(), view.getHeight()) / 2f + 8 * mDensity;
		}
		return mHasTarget;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The text goes below the ring when the target is in the upper half, else above it.
		if (updateTarget()) {
			int height = mTextBlock.getMeasuredHeight();
			int y = mCenterY < getHeight() / 2f ? (int) (mCenterY + mRadius) : (int) (mCenterY - mRadius) - height;
			y = Math.max(0, Math.min(y, getHeight() - height));
			mTextBlock.layout(mTextBlock.getLeft(), y, mTextBlock.getRight(), y + height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (updateTarget()) {
			mPath.addCircle(mCenterX, mCenterY, mRadius, Path.Direction.CW);
		}
		canvas.drawPath(mPath, mPaintDim);
		if (mHasTarget) {
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaintRing);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (updateTarget() && Math.hypot(event.getX() - mCenterX, event.getY() - mCenterY) <= mRadius) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mOptions.hideOnClickOutside) {
			hide();
		}
		return true;
	}
}
