/*
 * Adapts a list of ModelThemes into list rows, each showing the theme's color as a swatch and its
 * text beside it. Rows are reused through the standard view-holder pattern.
 */
package com.teltato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltato.gallery.model.ModelThemes;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class ThemesAdapter extends ArrayAdapter<ModelThemes> {
	private Context mContext;
	/**
	 * Holds the holder of whichever row getView handled last; it is reassigned on every call, so
	 * it is only valid inside that call.
	 */
	private ViewHolder mViewHolder;
	private LayoutInflater mLayoutInflater;
	private ArrayList<ModelThemes> mArrModelThemes;

	public ThemesAdapter(Context context, ArrayList<ModelThemes> listModelThemes) {
		super(context, 0, listModelThemes);
		mArrModelThemes = listModelThemes;
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views are looked up once; a recycled row brings its
		// holder back through the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_theme, parent,
					false);
			mViewHolder = new ViewHolder();
			mViewHolder.imageView = (ImageView) convertView
					.findViewById(group.pals.android.lib.ui.lockpattern.R.id.image);
			mViewHolder.textView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		ModelThemes modelThemes = getItem(position);
		if (modelThemes != null) {
			// getTheme() is applied as a color value, so the swatch is a solid fill, not an image.
			mViewHolder.imageView.setBackgroundColor(modelThemes.getTheme());
			mViewHolder.textView.setText(modelThemes.getText());
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
		TextView textView;
	}
}
