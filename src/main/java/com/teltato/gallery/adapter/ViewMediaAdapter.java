/*
 * Feeds a swipeable viewer of media items, one page per ModelMedia, taking each item's stock or
 * hidden file path according to isPublic. instantiateItem builds a page: still images and gifs are
 * loaded through the shared ImageLoader, with a thumbnail from getBitmap shown until loading
 * completes, while videos get a frame thumbnail and a play button. A click on the play button
 * stores that page's views in the public fields and either opens the gif viewer or hands the path
 * to playVideo. Taps on the photo toggle the gallery strip and the action bar. setViewPager must
 * be called before any page is built, since instantiateItem registers each page with the pager.
 */
package com.teltato.gallery.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.teltato.gallery.ActivityViewGif;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.BitmapUtils;
import com.teltato.gallery.util.MLoadMedia;
import com.teltato.gallery.view.CenterLayout;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.jfeinstein.jazzyviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewMediaAdapter extends PagerAdapter implements View.OnClickListener,
		PhotoViewAttacher.OnViewTapListener {
	private LayoutInflater inflater;
	private ArrayList<ModelMedia> arrMedias;
	/**
	 * Chooses getPathMediaStock when true and getPathMediaHidden when false, both in
	 * instantiateItem and in getBitmap.
	 */
	private boolean isPublic;
	private Gallery mGallery;
	private ActionBar mActionBar;
	/**
	 * Tracks whether the gallery strip and action bar are showing; onViewTap flips it after every
	 * tap.
	 */
	private boolean isShowGallery = false;
	/**
	 * These four fields point at the views of the page whose play button was clicked last; onClick
	 * sets them and playVideo reads them.
	 */
	public CenterLayout mCenterLayout;
	public VideoView mVideoView;
	public PhotoView mPhotoView;
	public ImageView mImageViewPlay;
	private Activity activity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * onViewTap cancels this timer; a cancelled java.util.Timer can schedule nothing more, so a
	 * new one has to be passed in through setTimer.
	 */
	private Timer mTimer;
	private JazzyViewPager mViewPager;
	private MLoadMedia mMLoadMedia;

	public ViewMediaAdapter(ActionBarActivity activity,
			ArrayList<ModelMedia> arrMedias, Gallery mGallery,
			boolean isPublic, ActionBar mActionBar, Timer mTimer) {
		this.activity = activity;
		this.arrMedias = arrMedias;
		this.mGallery = mGallery;
		this.isPublic = isPublic;
		this.mActionBar = mActionBar;
		this.mTimer = mTimer;
		isShowGallery = false;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				activity).build();
		imageLoader = ImageLoader.getInstance();
		// init is called on the ImageLoader singleton each time an adapter is built.
		imageLoader.init(config);
		// Options clear the view before each load, scale exactly to the view, decode at 2 bytes
		// per pixel with RGB_565 and apply EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		// The memory cache of this instance is what getBitmap checks first for image thumbnails.
		mMLoadMedia = MLoadMedia.getInstance(activity, 300, 300);
	}

	public Timer getTimer() {
		return mTimer;
	}

	public void setTimer(Timer mTimer) {
		this.mTimer = mTimer;
	}

	public boolean isShowGallery() {
		return isShowGallery;
	}

	public void setShowGallery(boolean isShowGallery) {
		this.isShowGallery = isShowGallery;
	}

	public JazzyViewPager getViewPager() {
		return mViewPager;
	}

	public void setViewPager(JazzyViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}

	@Override
	public int getCount() {
		return arrMedias.size();
	}

	/**
	 * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
	 * so all pages are destroyed and built again.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View convertView = inflater.inflate(R.layout.item_view_pager, view,
				false);
		convertView.setOnClickListener(this);
		final PhotoView imageView = (PhotoView) convertView
				.findViewById(R.id.imageViewTouch);
		final ImageView imagePlay = (ImageView) convertView
				.findViewById(R.id.imagePlay);
		final CenterLayout centerLayout = (CenterLayout) convertView
				.findViewById(R.id.centerView);
		final VideoView videoview = (VideoView) convertView
				.findViewById(R.id.surface_view);
		imagePlay.setOnClickListener(this);
		imageView.setOnViewTapListener(this);
		// The position tag is replaced by the file path for gifs and videos; onClick reads that
		// path, and the play button is only visible in those cases.
		imageView.setTag(position);
		final ImageView imageThumb = (ImageView) convertView
				.findViewById(R.id.imageThumbail);
		// With an empty list the inflated view is returned without being added to the container.
		if (arrMedias != null && arrMedias.size() > 0) {
			boolean isVideo = arrMedias.get(position).isVideo();
			String pathMedia = "";
			if (isPublic) {
				pathMedia = arrMedias.get(position).getPathMediaStock();
			} else {
				pathMedia = arrMedias.get(position).getPathMediaHidden();
			}
			// Any non-video item with a path is shown as an image; if the path is empty the views
			// keep their layout defaults.
			if (!TextUtils.isEmpty(pathMedia) && !isVideo) {
				imageView.setVisibility(View.VISIBLE);
				centerLayout.setVisibility(View.GONE);
				// A gif is recognised by ".gif" anywhere in the path, so "/x/a.gif.jpg" would also
				// count as one.
				if (!TextUtils.isEmpty(pathMedia)
						&& pathMedia.indexOf(".gif") != -1) {
					imagePlay.setVisibility(View.VISIBLE);
					imageView.setTag(pathMedia);
					// The play button carries its own page's views as keyed tags, so onClick
					// reaches the right page without searching the pager.
					imagePlay.setTag(R.id.imageViewTouch, imageView);
					imagePlay.setTag(R.id.surface_view, videoview);
					imagePlay.setTag(R.id.centerView, centerLayout);
				} else {
					imagePlay.setVisibility(View.GONE);
				}
				imageLoader.displayImage("file://" + pathMedia, imageView,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The thumbnail stays visible while loading and on failure or
								// cancellation; only onLoadingComplete hides it. Errors while
								// building it are ignored.
								imageThumb.setVisibility(View.VISIBLE);
								try {
									Bitmap bitmap = getBitmap(isPublic, position);
									imageThumb.setImageBitmap(bitmap);
								} catch (Exception e) {
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								imageThumb.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			} else if (!TextUtils.isEmpty(pathMedia) && isVideo) {
				imageView.setVisibility(View.VISIBLE);
				imagePlay.setVisibility(View.VISIBLE);
				centerLayout.setVisibility(View.GONE);
				imageView.setTag(pathMedia);
				imagePlay.setTag(R.id.imageViewTouch, imageView);
				imagePlay.setTag(R.id.surface_view, videoview);
				imagePlay.setTag(R.id.centerView, centerLayout);
				// Video thumbnails are built synchronously on this call; a null frame falls back
				// to a plain white drawable.
				Bitmap bitmap = BitmapUtils.createThumbnailVideos(pathMedia);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					Drawable colorDrawable = new ColorDrawable(activity
							.getResources().getColor(R.color.color_white));
					imageView.setImageDrawable(colorDrawable);
				}
			}
			((ViewPager) view).addView(convertView, 0);
			// This registration is what lets the JazzyViewPager animate the page; a null pager
			// here throws NullPointerException.
			getViewPager().setObjectForPosition(convertView, position);
		}
		return convertView;
	}

	/**
	 * Wrapping the bitmap with the view's Resources gives the drawable the screen density, and
	 * then the call cross-fades to it.
	 */
	public static void setImageBitmapWithFade(ImageView imageView,
			Bitmap bitmap) {
		Resources r = imageView.getResources();
		BitmapDrawable bitmapDrawable = new BitmapDrawable(r, bitmap);
		setImageDrawableWithFade(imageView, bitmapDrawable);
	}

	/**
	 * With cross-fade on, the old drawable fades out as the new one fades in over 500 ms; if the
	 * view has no drawable yet, the new one is set at once.
	 */
	public static void setImageDrawableWithFade(ImageView imageView,
			Drawable drawable) {
		Drawable currentDrawable = imageView.getDrawable();
		if (currentDrawable != null) {
			final Drawable[] arrayDrawable = new Drawable[2];
			arrayDrawable[0] = currentDrawable;
			arrayDrawable[1] = drawable;
			TransitionDrawable transitionDrawable = new TransitionDrawable(
					arrayDrawable);
			transitionDrawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(500);
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// When the page view is an OutlineContainer, the object is compared with its first child
		// instead of the container itself.
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == object;
		} else {
			return view == object;
		}
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is removed; the bitmaps it showed are not recycled here.
		container.removeView((View) object);
	}

	/**
	 * Builds the placeholder thumbnail for one item in four cases, public or hidden crossed with
	 * video or image, and rotates it by the file's EXIF orientation. An image found in the memory
	 * cache is returned as it is, without rotation. Public images fall back to a thumbnail looked
	 * up by media id; hidden images fall back to decoding the path plus ".Glus_Thumb" and give
	 * null when that file does not exist. For example, ORIENTATION_ROTATE_90 on a 200x100
	 * thumbnail returns a 100x200 bitmap.
	 */
	private Bitmap getBitmap(boolean isPublic, int position) {
		Bitmap bitmap = null;
		if (isPublic) {
			if (arrMedias.get(position).isVideo()) {
				try {
					bitmap = BitmapUtils.createThumbnailVideos(arrMedias
							.get(position).getPathMediaStock());
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				}
				try {
					ExifInterface ei = new ExifInterface(arrMedias.get(position)
							.getPathMediaStock());
					// A missing orientation tag gives ORIENTATION_NORMAL, which leaves an identity
					// matrix, so the copy is unrotated.
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					Matrix matrix = new Matrix();
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						matrix.postRotate(90);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						matrix.postRotate(180);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						matrix.postRotate(270);
					}
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
				} catch (Exception e) {
				}
			} else {
				String pathImage = arrMedias.get(position).getPathMediaStock();
				try {
					// The cache is keyed by the stock path; a hit skips both the lookup by id and
					// the rotation.
					bitmap = mMLoadMedia.getMemoryCache().get(pathImage);
					if (bitmap == null) {
						bitmap = BitmapUtils
								.getThumbnailById(
										activity,
										arrMedias.get(position).getIdMedia(),
										activity.getResources().getInteger(
												R.integer.max_size_thumb), false);
					} else {
						return bitmap;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				}
				try {
					ExifInterface ei = new ExifInterface(arrMedias.get(position)
							.getPathMediaStock());
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					Log.d("EXIF", "Exif: " + orientation);
					Matrix matrix = new Matrix();
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						matrix.postRotate(90);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						matrix.postRotate(180);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						matrix.postRotate(270);
					}
					// There is no null check here, so a missing thumbnail makes createBitmap
					// throw; the catch absorbs it and null is returned.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				} catch (Exception e) {
				}
			}
		} else {
			if (arrMedias.get(position).isVideo()) {
				try {
					bitmap = BitmapUtils.createThumbnailVideos(arrMedias
							.get(position).getPathMediaHidden());
				} catch (Exception e) {
					e.printStackTrace();
					return bitmap;
				}
				try {
					ExifInterface ei = new ExifInterface(arrMedias.get(position)
							.getPathMediaHidden());
					int orientation = ei.getAttributeInt(
							ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);
					Matrix matrix = new Matrix();
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						matrix.postRotate(90);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						matrix.postRotate(180);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						matrix.postRotate(270);
					}
					if (bitmap != null) {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
					}
				} catch (Exception e) {
				}
			} else {
				// The hidden thumbnail sits next to the hidden file, named as that path with
				// ".Glus_Thumb" added.
				File imageFile = new File(arrMedias.get(position)
						.getPathMediaHidden() + ".Glus_Thumb");
				String pathImage = arrMedias.get(position).getPathMediaHidden();
				bitmap = mMLoadMedia.getMemoryCache().get(pathImage);
				if (bitmap == null) {
					if (imageFile.exists()) {
						try {
							bitmap = BitmapUtils
									.decodeFile(
											activity,
											imageFile.getAbsolutePath(),
											activity.getResources().getInteger(
													R.integer.max_size_thumb));
							ExifInterface ei = new ExifInterface(arrMedias.get(
									position).getPathMediaHidden());
							int orientation = ei
									.getAttributeInt(
											ExifInterface.TAG_ORIENTATION,
											ExifInterface.ORIENTATION_NORMAL);
							Matrix matrix = new Matrix();
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
								matrix.postRotate(90);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
								matrix.postRotate(180);
							} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
								matrix.postRotate(270);
							}
							if (bitmap != null) {
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										bitmap.getWidth(), bitmap.getHeight(),
										matrix, true);
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return bitmap;
	}

	@Override
	public void onClick(final View v) {
		// Clicks on the page root reach this listener too, but only the play button's id is
		// handled.
		if (v.getId() == R.id.imagePlay) {
			mVideoView = (VideoView) v.getTag(R.id.surface_view);
			mCenterLayout = (CenterLayout) v.getTag(R.id.centerView);
			mPhotoView = (PhotoView) v.getTag(R.id.imageViewTouch);
			// The path comes from the photo view's tag, set in instantiateItem for gifs and
			// videos.
			final String pathVideo = (String) mPhotoView.getTag();
			mImageViewPlay = (ImageView) v;
			switch (v.getId()) {
			case R.id.imagePlay:
				// gifs open in their own viewer, anything else is played as video
				if (pathVideo != null && pathVideo.indexOf(".gif") != -1) {
					Intent intent = new Intent(activity,
							ActivityViewGif.class);
					intent.putExtra("key_path_media", pathVideo);
					// Gifs open in their own activity with the path under "key_path_media";
					// request code 9 is used, the same as for external video players.
					activity.startActivityForResult(intent, 9);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					// The "playvideo" preference is stored as a string, "1" by default, and parsed
					// here.
					final int playwith = Integer.parseInt(StringPref
							.getPreference(activity, "playvideo", "1"));
					boolean playHelp = BooleanPref.getPreference(activity,
							"playvideohelp", false);
					// Until the user confirms the help dialog with OK, it is shown on every play;
					// dismissing it another way neither plays the video nor sets the flag.
					if (!playHelp) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle(activity.getString(R.string.play_video));
						builder.setMessage(activity
								.getString(R.string.play_video_message));
						builder.setPositiveButton(
								activity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int which) {
										playVideo(v, pathVideo, playwith);
										BooleanPref.setPreference(activity,
												"playvideohelp", true);
									}
								});
						builder.show();
					} else {
						playVideo(v, pathVideo, playwith);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void playVideo(View v, String pathVideo, int playwith) {
		// Mode 1 plays inline: the photo and play button are hidden and the video view inside the
		// center layout starts with standard controls.
		if (playwith == 1) {
			mPhotoView.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			mCenterLayout.setVisibility(View.VISIBLE);
			mVideoView.setVideoPath(pathVideo);
			mVideoView.setMediaController(new MediaController(activity));
			mVideoView.requestFocus();
			mVideoView.start();
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} else {
			// Any other mode hands the path to an external player; Uri.parse is given the raw
			// path, and if no activity can handle it the failure shows a toast.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(pathVideo), "video/*");
			try {
				activity.startActivityForResult(intent, 9);
			} catch (Exception e) {
				Toast.makeText(activity,
						activity.getString(R.string.cant_support_video),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// Any tap stops the timer first, before the gallery strip and action bar are toggled.
		if (mTimer != null)
			mTimer.cancel();
		if (!isShowGallery) {
			mGallery.setVisibility(View.VISIBLE);
			mActionBar.show();
		} else {
			mGallery.setVisibility(View.GONE);
			mActionBar.hide();
		}
		isShowGallery = !isShowGallery;
	}
}
