/*
 * Binds a list of ModelMedia items to square grid cells, each with a thumbnail, a play overlay and
 * a check mark. The cell width is fixed in the constructor from the screen width, the column count
 * and the column padding. Public items and hidden items that have no thumbnail file load through
 * MLoadMedia. Hidden items whose thumbnail file exists are decoded with Universal Image Loader
 * using the options built in the constructor.
 */
package com.teltato.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.util.MLoadMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;

public class AlbumViewMediaAdapter extends ArrayAdapter<ModelMedia>{
	private ViewHolder viewHolder;
	private ArrayList<ModelMedia> arrMedias;
	private LayoutInflater inflater;
	private Context context;
	private boolean isPublic;
	private int widthAlbum;
	private MLoadMedia mLoadMedia;
	public boolean scrollState = false;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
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

	public AlbumViewMediaAdapter(Context context,ArrayList<ModelMedia> objects,boolean isPublic){
		super(context, R.layout.item_media, objects);
		this.context = context;
		arrMedias = objects;
		this.isPublic = isPublic;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Column width minus the padding: with a 1080-pixel display, 4 columns and 8-pixel
		// padding, the cell is 1080/4 - 8 = 262 pixels square.
		widthAlbum  = display.getWidth() / (context.getResources().getInteger(R.integer.number_columns_album_view))-context.getResources().getDimensionPixelSize(R.dimen.padding_column);
		mLoadMedia = MLoadMedia.getInstance(context, 300, 300);
		// A default configuration is built, and the ImageLoader singleton is initialised with it
		// each time an adapter is constructed.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		// Options show ic_default while an image loads, cache decoded images in memory and on
		// disk, apply EXIF orientation, and decode to RGB_565, which uses 2 bytes per pixel where
		// ARGB_8888 uses 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_media, parent,false);
			viewHolder = new ViewHolder();
			viewHolder.imagePlay  = (ImageView) convertView.findViewById(R.id.imagePlay);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.imageCheck = (ImageView) convertView.findViewById(R.id.imageCheck);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Cells are square, using widthAlbum for both sides.
		LayoutParams params = convertView.getLayoutParams();
		if(params != null){
			params.height = widthAlbum;
			params.width  = widthAlbum;
			convertView.setLayoutParams(params);
		}
		// The play icon is half the cell, for example 131 by 131 in a 262 cell.
		LayoutParams paramsPlay = viewHolder.imagePlay.getLayoutParams();
		if(paramsPlay != null){
			paramsPlay.height = widthAlbum/2;
			paramsPlay.width = widthAlbum /2;
			viewHolder.imagePlay.setLayoutParams(paramsPlay);
		}
		if(arrMedias != null && arrMedias.size() >0){
			ModelMedia item = getItem(position);
			if(item != null){
					// Public items load from their stock path and pass mNotifyRunnable so the grid
					// can be refreshed.
					if(isPublic){
						mLoadMedia.loadBitmap(item.isVideo, item.getIdMedia(), item.getPathMediaStock(),viewHolder.image,isScrollState(), mNotifyRunnable,isPublic,false);
					}else {
						// Use the cached thumbnail file if one exists
						File mediaCache = new File(item.getPathMediaStock() + ".Glus_Thumb");
						// The thumbnail path is built from the stock path plus ".Glus_Thumb".
						// loadImageSync decodes it on the calling thread, so getView waits for the
						// bitmap before it returns.
						if(mediaCache.exists()){
							viewHolder.image.setImageBitmap(imageLoader.loadImageSync("file://" + mediaCache.getAbsolutePath(), options));	
						}else{
							// Without a thumbnail file, the hidden path goes to the same
							// MLoadMedia loader that public items use.
							mLoadMedia.loadBitmap(item.isVideo, item.getIdMedia(), item.getPathMediaHidden(),viewHolder.image,isScrollState(), mNotifyRunnable,isPublic,false);	
						}
					}
				// The overlay shows when either path contains ".gif" anywhere as a substring, or
				// when the item is a video; otherwise it is hidden, so a recycled cell drops the
				// overlay.
				if((!TextUtils.isEmpty(item.getPathMediaHidden()) && item.getPathMediaHidden().indexOf(".gif") != -1) || (!TextUtils.isEmpty(item.getPathMediaStock()) && item.getPathMediaStock().indexOf(".gif") != -1)){
					viewHolder.imagePlay.setVisibility(View.VISIBLE);
				}else if(item.isVideo){
					viewHolder.imagePlay.setVisibility(View.VISIBLE);
				}else {
					viewHolder.imagePlay.setVisibility(View.GONE);
				}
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
		ImageView imagePlay;
		ImageView imageCheck;
	}
}
