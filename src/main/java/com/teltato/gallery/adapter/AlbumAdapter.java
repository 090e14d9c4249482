/*
 * Binds a list of ModelAlbum entries to album rows that each show a name with a media count, up to
 * four thumbnail images with video play overlays, and a check mark. Cell size is computed once in
 * the constructor from the screen width and the view style, and every getView call reapplies it to
 * the row and to its play icons. Thumbnails are requested from the shared MLoadMedia loader,
 * taking either stock or hidden paths depending on isPublic. Callers can adjust the scroll flag,
 * the style and the cell size between binds through the setters.
 */
package com.teltato.gallery.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMediaOfAlbum;
import com.teltato.gallery.util.MLoadMedia;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class AlbumAdapter extends ArrayAdapter<ModelAlbum>{
	private ViewHolder viewHolder;
	private ArrayList<ModelAlbum> arrAlbums;
	private LayoutInflater inflater;
	private Activity context;
	private boolean isPublic;
	/**
	 * Row size in pixels, read through the getters in getView, so a setter call takes effect the
	 * next time a row is bound.
	 */
	private int widthAlbum,heightAlbum;
	private MLoadMedia mLoadMedia;
	
	private String navigationSelected;
	private int viewStyle;
	private Drawable mDrawableChecked;

	public int getViewStyle() {
		return viewStyle;
	}

	public void setViewStyle(int viewStyle) {
		this.viewStyle = viewStyle;
	}

	public String getNavigationSelected() {
		return navigationSelected;
	}

	public void setNavigationSelected(String navigationSelected) {
		this.navigationSelected = navigationSelected;
	}
	/**
	 * Passed to every loadBitmap call as its scroll flag, so a caller can update it from scroll
	 * events before rows are rebound.
	 */
	public boolean scrollState = false;
    /**
     * Handed to the loader with the last thumbnail of each row; running it calls
     * notifyDataSetChanged, which makes the list rebind its visible rows.
     */
    Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
    public boolean isScrollState() {
		return scrollState;
	}

	public void setScrollState(boolean scrollState) {
		this.scrollState = scrollState;
	}
	public int getWidthAlbum() {
		return widthAlbum;
	}

	public void setWidthAlbum(int widthAlbum) {
		this.widthAlbum = widthAlbum;
	}

	public int getHeightAlbum() {
		return heightAlbum;
	}

	public void setHeightAlbum(int heightAlbum) {
		this.heightAlbum = heightAlbum;
	}

	/**
	 * Both viewStyle and setViewStyle get style here, so the value is set twice to the same
	 * number.
	 */
	public AlbumAdapter(Activity context,ArrayList<ModelAlbum> objects,boolean isPublic,int style){
		super(context, 0 , objects);
		this.context = context;
		this.isPublic = isPublic;
		this.viewStyle = style;
		arrAlbums = objects;
		setViewStyle(style);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Style 1 is a square grid cell: on a 1080-pixel-wide display with 3 columns, widthAlbum
		// and heightAlbum are both 360.
		if(style == 1){
			widthAlbum  = display.getWidth() / (context.getResources().getInteger(R.integer.number_columns_album));
		    heightAlbum = widthAlbum;
		}else {
			// In any other style a row spans the full display width, and its height is a fixed
			// dimension resource.
			widthAlbum  = display.getWidth();
			heightAlbum = (int) context.getResources().getDimension(R.dimen.width_height_item_album);
		}
		// The loader comes from getInstance and is requested at 300 by 300, as in
		// AlbumViewMediaAdapter.
		mLoadMedia = MLoadMedia.getInstance(context, 300, 300);
		// One drawable instance is loaded here and set as the check background on every row that
		// gets inflated.
		mDrawableChecked = context.getResources().getDrawable(R.drawable.frame_album_checked);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout is chosen only when a row is first inflated, so a recycled row keeps the
		// layout it was created with even after setViewStyle changes.
		if(convertView == null){
			if(getViewStyle() == 1){
				convertView = inflater.inflate(R.layout.item_album_new, parent,false);
			}else {
				convertView = inflater.inflate(R.layout.item_album_list, parent, false);
			}
			viewHolder = new ViewHolder();
			viewHolder.imagePlay  = (ImageView) convertView.findViewById(R.id.imagePlay);
			viewHolder.imagePlay2  = (ImageView) convertView.findViewById(R.id.imagePlay2);
			viewHolder.imagePlay3  = (ImageView) convertView.findViewById(R.id.imagePlay3);
			viewHolder.imagePlay4  = (ImageView) convertView.findViewById(R.id.imagePlay4);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			viewHolder.image4 = (ImageView) convertView.findViewById(R.id.image4);
			viewHolder.textNameAlbum  = (TextView) convertView.findViewById(R.id.textNameAlbum);
			viewHolder.imageCheck = (ImageView) convertView.findViewById(R.id.imageCheck);
			// The theme colour from Util replaces the drawable's colours through SRC_IN, keeping
			// only its alpha shape.
			mDrawableChecked.setColorFilter(Util.getColorTheme(context), PorterDuff.Mode.SRC_IN);
			viewHolder.imageCheck.setBackgroundDrawable(mDrawableChecked);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The parent may not have assigned layout params to a freshly inflated row yet, so the
		// size is applied only when params exist.
		LayoutParams params = convertView.getLayoutParams();
		if(params != null){
			params.height = getHeightAlbum();
			params.width  = getWidthAlbum();
			convertView.setLayoutParams(params);
		}
		// The four play icons share one params object sized at a quarter of the cell, for example
		// 90 by 90 for a 360 cell.
		LayoutParams paramsPlay = viewHolder.imagePlay.getLayoutParams();
		if(paramsPlay != null){
			paramsPlay.height = getHeightAlbum()/4;
			paramsPlay.width = getWidthAlbum() /4;
			viewHolder.imagePlay.setLayoutParams(paramsPlay);
			viewHolder.imagePlay2.setLayoutParams(paramsPlay);
			viewHolder.imagePlay3.setLayoutParams(paramsPlay);
			viewHolder.imagePlay4.setLayoutParams(paramsPlay);
		}
		// With an empty or null backing list nothing is bound, and the row is returned with its
		// sizes only.
		if(arrAlbums != null && arrAlbums.size() >0){
			ModelAlbum item = getItem(position);
			if(item != null){
				// Shown as the name, a separator, then the media count, for example "Camera | 12".
				viewHolder.textNameAlbum.setText(item.getNameAlbum()+" | "+item.getNumberMedia());
				ModelMediaOfAlbum mediaOfAlbum = item.getMediaOfAlbum();
				// A fresh ModelMediaOfAlbum is used instead of null, so the four loads and the
				// overlay checks below run without extra null checks.
				if(mediaOfAlbum == null){
					mediaOfAlbum = new ModelMediaOfAlbum();
				}
				// Slots map in reverse order: image takes media 4 and image4 takes the unsuffixed
				// media, and the play icons below follow the same mapping.
				if(isPublic){
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo4(), mediaOfAlbum.getIdMedia4(), mediaOfAlbum.getPathMediaStock4(),viewHolder.image,isScrollState(), null,isPublic,true);
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo3(), mediaOfAlbum.getIdMedia3(), mediaOfAlbum.getPathMediaStock3(),viewHolder.image2,isScrollState(), null,isPublic,true);
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo2(), mediaOfAlbum.getIdMedia2(), mediaOfAlbum.getPathMediaStock2(),viewHolder.image3,isScrollState(), null,isPublic,true);
					// Only this last load of the four receives mNotifyRunnable; the other three
					// pass null.
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo(), mediaOfAlbum.getIdMedia(), mediaOfAlbum.getPathMediaStock(),viewHolder.image4,isScrollState(), mNotifyRunnable,isPublic,true);
				}else {
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo4(), mediaOfAlbum.getIdMedia4(), mediaOfAlbum.getPathMediaHidden4(),viewHolder.image,isScrollState(), null,isPublic,true);
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo3(), mediaOfAlbum.getIdMedia3(), mediaOfAlbum.getPathMediaHidden3(),viewHolder.image2,isScrollState(), null,isPublic,true);
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo2(), mediaOfAlbum.getIdMedia2(), mediaOfAlbum.getPathMediaHidden2(),viewHolder.image3,isScrollState(), null,isPublic,true);
					mLoadMedia.loadBitmap(mediaOfAlbum.isVideo(), mediaOfAlbum.getIdMedia(), mediaOfAlbum.getPathMediaHidden(),viewHolder.image4,isScrollState(), mNotifyRunnable,isPublic,true);	
				}
				// Each play icon is shown only when its slot holds a video, and it is set to GONE
				// otherwise so that a recycled row drops the overlay from its earlier album.
				if(mediaOfAlbum.isVideo4()){
					viewHolder.imagePlay.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay.setVisibility(View.GONE);
				}
				if(mediaOfAlbum.isVideo3()){
					viewHolder.imagePlay2.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay2.setVisibility(View.GONE);
				}
				if(mediaOfAlbum.isVideo2()){
					viewHolder.imagePlay3.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay3.setVisibility(View.GONE);
				}
				if(mediaOfAlbum.isVideo()){
					viewHolder.imagePlay4.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay4.setVisibility(View.GONE);
				}
				// Every bind sets the check mark from isChecked, in both directions, because rows
				// are reused.
				if(item.isChecked){
					viewHolder.imageCheck.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imageCheck.setVisibility(View.GONE);
				}
				
			}
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView image;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView imagePlay;
		ImageView imagePlay2;
		ImageView imagePlay3;
		ImageView imagePlay4;
		ImageView imageCheck;
		TextView textNameAlbum;
	}
}
