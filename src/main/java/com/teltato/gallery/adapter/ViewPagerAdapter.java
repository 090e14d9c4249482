/*
 * Serves a fixed list of fragments to a ViewPager, with each page's title taken from a parallel
 * array by the same index.
 */
package com.teltato.gallery.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * pageTitles must have at least as many titles as there are fragments, or getPageTitle throws.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private String pageTitles[] = null;
	private ArrayList<Fragment> mArrFragments;

	public ViewPagerAdapter(Context context, FragmentManager fragmentManager,
			ArrayList<Fragment> arrFragments, String pageTitles[]) {
		super(fragmentManager);
		this.pageTitles = pageTitles;
		this.mArrFragments = arrFragments;
	}

	@Override
	public Fragment getItem(int position) {
		// A position past the end of the list throws IndexOutOfBoundsException.
		return this.mArrFragments.get(position);
	}

	@Override
	public int getCount() {
		return mArrFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return pageTitles[position];
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, although
		// getItem keeps returning the same fragment instances from the list.
		return POSITION_NONE;
	}
}
