/*
 * Stand-in for the JazzyViewPager library's JazzyViewPager: a ViewPager whose pages turn with a
 * chosen transition effect, done by a PageTransformer that rotates, scales and moves each page.
 */
package com.jfeinstein.jazzyviewpager;

import java.util.HashMap;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reversed drawing order keeps the left page above the right one, as Stack needs.
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect == null ? TransitionEffect.Standard : effect;
		requestLayout();
	}

	/**
	 * Records the page object the adapter made for a position.
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * position is -1 for the page just left of the shown one, 0 for the shown one, 1 for the page
	 * to its right.
	 */
	private void transform(View page, float position) {
		float width = page.getWidth();
		float height = page.getHeight();
		page.setPivotX(width / 2f);
		page.setPivotY(height / 2f);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setAlpha(1);
		if (position <= -1 || position >= 1) {
			return;
		}
		float abs = Math.abs(position);
		switch (mEffect) {
		case Tablet:
			page.setRotationY(-30 * position);
			break;
		case CubeIn:
			page.setPivotX(position < 0 ? width : 0);
			page.setRotationY(-90 * position);
			break;
		case CubeOut:
			page.setPivotX(position < 0 ? width : 0);
			page.setRotationY(90 * position);
			break;
		case FlipVertical:
		case FlipHorizontal:
			// The page is held in place and turned; its back half is not shown.
			page.setTranslationX(-width * position);
			if (mEffect == TransitionEffect.FlipVertical) {
				page.setRotationX(180 * position);
			} else {
				page.setRotationY(180 * position);
			}
			page.setAlpha(abs < 0.5f ? 1 : 0);
			break;
		case Stack:
			if (position > 0) {
				page.setTranslationX(-width * position);
			}
			break;
		case ZoomIn:
			page.setScaleX(1 + abs);
			page.setScaleY(1 + abs);
			page.setAlpha(1 - abs);
			break;
		case ZoomOut:
			float scale = Math.max(0.85f, 1 - abs);
			page.setScaleX(scale);
			page.setScaleY(scale);
			page.setAlpha(0.5f + 0.5f * (scale - 0.85f) / 0.15f);
			break;
		case RotateUp:
			page.setPivotY(0);
			page.setRotation(-15 * position);
			break;
		case RotateDown:
			page.setPivotY(height);
			page.setRotation(15 * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? width : 0);
			page.setScaleX(1 - abs);
			break;
		default:
			break;
		}
	}
}
