/*
 * Stand-in for the FloatingActionButton library's FloatingActionButton: a round coloured button
 * drawn in code that hides while a list scrolls down and shows again when it scrolls up.
 */
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

/**
 * Clicks go through the usual View.OnClickListener. The icon is the layout's android:src when
 * given, else a plus sign.
 */
public class FloatingActionButton extends View {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintIcon = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private Drawable mDrawable;
	private int mColor = 0xFF33B5E5;
	private int mLastPosition;
	private int mLastTop;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		mPaintShadow.setColor(0x40000000);
		mPaintIcon.setColor(Color.WHITE);
		mPaintIcon.setStrokeWidth(3 * mDensity);
		int src = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (src != 0) {
			mDrawable = context.getResources().getDrawable(src);
		}
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	/**
	 * Follows the list's scrolling without taking its OnScrollListener, which the caller keeps.
	 */
	public void listenTo(final AbsListView listView) {
		if (Build.VERSION.SDK_INT >= 23) {
			listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
					onListScrolled(listView);
				}
			});
		} else {
			listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					onListScrolled(listView);
				}
			});
		}
	}

	private void onListScrolled(AbsListView listView) {
		if (listView.getChildCount() == 0) {
			return;
		}
		int position = listView.getFirstVisiblePosition();
		int top = listView.getChildAt(0).getTop();
		if (position == mLastPosition && top == mLastTop) {
			return;
		}
		boolean down = position > mLastPosition || (position == mLastPosition && top < mLastTop);
		mLastPosition = position;
		mLastTop = top;
		setVisibility(down ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (56 * mDensity);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float shadow = 2 * mDensity;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - shadow;
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy + shadow, radius, mPaintShadow);
		int color = mColor;
		if (isPressed()) {
			color = Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
					Color.blue(color) * 4 / 5);
		}
		mPaint.setColor(color);
		canvas.drawCircle(cx, cy, radius, mPaint);
		float half = radius / 2f;
		if (mDrawable != null) {
			mDrawable.setBounds((int) (cx - half), (int) (cy - half), (int) (cx + half), (int) (cy + half));
			mDrawable.draw(canvas);
		} else {
			canvas.drawLine(cx - half, cy, cx + half, cy, mPaintIcon);
			canvas.drawLine(cx, cy - half, cx, cy + half, mPaintIcon);
		}
	}
}
