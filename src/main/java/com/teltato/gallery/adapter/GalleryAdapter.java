/*
 * Binds media items into a horizontal Gallery strip of square thumbnails, each with a play overlay
 * for GIFs and videos. The constructor sets the thumbnail size from the screen width and
 * orientation. Every getView call applies that size through Gallery.LayoutParams and loads the
 * image through MLoadMedia, using the stock path when isPublic is set and the hidden path
 * otherwise.
 */
package com.teltato.gallery.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.util.MLoadMedia;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<ModelMedia>{
	private ViewHolder viewHolder;
	private ArrayList<ModelMedia> arrMedias;
	private Context context;
	private boolean isPublic;
	/**
	 * Side length in pixels of each square item; getView reads it through getSizeGallery, so
	 * setSizeGallery resizes items on the next bind.
	 */
	private int sizeGallery;
	private Gallery mGallery;
	private MLoadMedia mLoadMedia;
	public int getSizeGallery() {
		return sizeGallery;
	}

	public void setSizeGallery(int sizeGallery) {
		this.sizeGallery = sizeGallery;
	}

	Runnable mNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };
	public GalleryAdapter(Context context,Gallery gallery,ArrayList<ModelMedia> objects,boolean isPublic){
		super(context, R.layout.item_gallery, objects);
		this.mGallery = gallery;
		this.isPublic = isPublic;
		this.context = context;
		arrMedias = objects;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	    // Landscape fits 7 items across and portrait fits 4, so a 1080-pixel portrait display
	    // gives 270. Any other orientation value leaves the field at 0.
	    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	sizeGallery = display.getWidth()/7;
	    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    	sizeGallery = display.getWidth()/4;
	    }
	    setSizeGallery(sizeGallery);
	    // The loader is requested at 100 by 100, smaller than the 300 by 300 that the grid
	    // adapters use.
	    mLoadMedia = MLoadMedia.getInstance(context, 100, 100);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_gallery, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.imagePlay = (ImageView) convertView.findViewById(R.id.imagePlay);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A new Gallery.LayoutParams is set on each bind, so recycled views are always resized to
		// the current sizeGallery.
		convertView.setLayoutParams(new Gallery.LayoutParams(getSizeGallery(), getSizeGallery()));
		LayoutParams paramsPlay = viewHolder.imagePlay.getLayoutParams();
		if(paramsPlay != null){
			paramsPlay.height = getSizeGallery()/2;
			paramsPlay.width = getSizeGallery() /2;
			viewHolder.imagePlay.setLayoutParams(paramsPlay);
		}
		if(arrMedias !=  null && arrMedias.size() > 0){
			ModelMedia item = getItem(position);
			if(item != null){
				if(isPublic){
					// The scroll flag is always false here, unlike the grid adapters, which pass
					// their scrollState field.
					mLoadMedia.loadBitmap(item.isVideo, item.getIdMedia(), item.getPathMediaStock(),viewHolder.imageView,false, mNotifyRunnable,isPublic,false);
				}else {
					mLoadMedia.loadBitmap(item.isVideo, item.getIdMedia(), item.getPathMediaHidden(),viewHolder.imageView,false, mNotifyRunnable,isPublic,false);
				}
				// The play icon, half the item size, shows when either path contains ".gif" or the
				// item is a video, and it is set to GONE otherwise.
				if((!TextUtils.isEmpty(item.getPathMediaHidden()) && item.getPathMediaHidden().indexOf(".gif") != -1) || (!TextUtils.isEmpty(item.getPathMediaStock()) && item.getPathMediaStock().indexOf(".gif") != -1)){
					viewHolder.imagePlay.setVisibility(View.VISIBLE);
				}else if(item.isVideo){
					viewHolder.imagePlay.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	private class ViewHolder{
		ImageView imageView;
		ImageView imagePlay;
	}
}
