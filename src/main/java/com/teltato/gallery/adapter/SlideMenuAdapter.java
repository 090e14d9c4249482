/*
 * Feeds a drawer menu built as an expandable list. Groups come from an ordered list of titles, and
 * each group's rows come from a map keyed by that title. Group headers render as empty views, so
 * only the child rows show, each with a tinted icon, a label in the Roboto Medium font, and a
 * "new" badge. The font is loaded once in the constructor and applied to every row that gets
 * inflated.
 */
package com.teltato.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltato.gallery.model.ModelDrawer;
import com.teltato.gallery.preference.IntPref;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideMenuAdapter extends BaseExpandableListAdapter {
	/**
	 * Every title in mArrListTitle must be a key here, or getChild and getChildrenCount get null
	 * from the map and fail.
	 */
	private HashMap<String, ArrayList<ModelDrawer>> mHashMap;
	private ArrayList<String> mArrListTitle;
	private LayoutInflater mInflater;
	private Context mContext;
	private ViewHolder mViewHolder;
	private ViewHolderExpand mViewHolderExpand;
	private Typeface typeface;

	public SlideMenuAdapter(Context context, ArrayList<String> arrListTitle,
			HashMap<String, ArrayList<ModelDrawer>> hashMap) {
		this.mHashMap = hashMap;
		this.mContext = context;
		this.mArrListTitle = arrListTitle;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.typeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Roboto-Medium.ttf");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Takes the title at groupPosition, looks up its list, and returns the element at
		// childPosition.
		return mHashMap.get(mArrListTitle.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_slidemenu, parent,
					false);
			mViewHolder = new ViewHolder();
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
			// The icon tint is applied once at inflation; because it stays on the ImageView,
			// recycled rows keep it when setImageResource swaps the icon.
			mViewHolder.imageView.setColorFilter(mContext.getResources()
					.getColor(R.color.color_item_slide_menu), PorterDuff.Mode.SRC_IN);
			mViewHolder.imageViewNew = (ImageView) convertView
					.findViewById(R.id.imageNew);
			mViewHolder.textLabel = (TextView) convertView
					.findViewById(R.id.text);
			// Only newly inflated rows get the typeface set; recycled rows already carry it.
			mViewHolder.textLabel.setTypeface(typeface);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		ModelDrawer item = (ModelDrawer) getChild(groupPosition, childPosition);
		if (item != null) {
			mViewHolder.imageView.setImageResource(item.getResource());
			mViewHolder.textLabel.setText(item.getName());
			// The badge shows on the child whose position equals the integer read for
			// "key_index_new_feature", with 6 passed as the last argument. Only childPosition is
			// compared, so the same index in every group gets the badge.
			if (childPosition == IntPref.getPreference(mContext,
					"key_index_new_feature",
					6)) {
				mViewHolder.imageViewNew.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.imageViewNew.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Group headers are not shown; an empty view is returned
		convertView = new View(mContext);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives the size of the list mapped to the group's title; the same missing-key rule as
		// getChild applies.
		return mHashMap.get(mArrListTitle.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mArrListTitle.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mArrListTitle.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because the ids above are positions, which change when items are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		ImageView imageView;
		ImageView imageViewNew;
		TextView textLabel;
	}

	private class ViewHolderExpand {
		TextView textTitle;
	}

}
