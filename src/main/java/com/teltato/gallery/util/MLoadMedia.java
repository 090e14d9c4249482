/*
 * Shows thumbnails in ImageViews, using a shared least-recently-used bitmap cache and background
 * AsyncTasks that fill it. loadBitmap shows a cached bitmap or a placeholder. On a miss it starts
 * a BitmapLoaderTask, unless the list is scrolling or the key already has a task. The task decodes
 * the image, rotates it by its EXIF orientation and puts it in the cache, but never sets the
 * ImageView itself. The image reaches the view only when a later loadBitmap call finds it in the
 * cache; the completion callback, run only on success, is the hook for that. mCurrentTasks is the
 * shared record of in-flight keys that keeps duplicate tasks from starting.
 */
package com.teltato.gallery.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads media thumbnails off the UI thread and keeps them in an in-memory map keyed by image key
 * (a path for files). The map drops its least recently used bitmaps once it is full.
 */
public class MLoadMedia {
    /**
     * Supplies the resources for placeholders and colors, and the context passed to every
     * BitmapUtils call.
     */
    public Context mContext;
    public LruCache<String, Bitmap> mMemoryCache; // for bitmap Cache
    /**
     * Keys of tasks in flight. The list is synchronized because keys are added on the UI thread in
     * onPreExecute but can be removed from the worker thread in doInBackground.
     */
    private List<String> mCurrentTasks;
    public static MLoadMedia mLoadMedia = null;

    /**
     * The first call builds the instance; every later call returns it and ignores all three
     * arguments.
     */
    public static MLoadMedia getInstance(Context context, final int imageWidth, final int imageHeight) {
        if (mLoadMedia == null) {
            synchronized (MLoadMedia.class) {
                mLoadMedia = new MLoadMedia(context, imageWidth, imageHeight);
            }
        }
        return mLoadMedia;
    }

    public MLoadMedia(Context context, final int imageWidth, final int imageHeight) {
        super();
        mContext = context;
        mCurrentTasks = Collections.synchronizedList(new ArrayList<String>());
        // An eighth of the heap, counted in bitmap bytes; the least recently used go first.
        mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return mMemoryCache;
    }

    public void setMemoryCache(LruCache<String, Bitmap> memoryCache) {
        this.mMemoryCache = memoryCache;
    }

    /**
     * The key picks the path: "NONE" shows the default image, a null or empty key does nothing,
     * and any other key is looked up in the cache and loaded on a miss.
     */
    @SuppressLint("NewApi")
    public void loadBitmap(final boolean isVideo, final long _idMedia, final String _imageKey,
                           final ImageView _imageView, boolean isScrolling,
                           final Runnable _onCompleteCallback, boolean isPublic, boolean isAlbum) {
        if ("NONE".equals(_imageKey)) {
            try {
                // Placeholders share the LRU with thumbnails under fixed keys, so they can be
                // evicted and are then decoded again. A decode failure is swallowed, and the view
                // keeps what it showed before.
                Bitmap bmDefault = mMemoryCache.get("default_image");
                if (bmDefault == null) {
                    bmDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_default);
                    mMemoryCache.put("default_image", bmDefault);
                }
                _imageView.setImageBitmap(bmDefault);
            } catch (Exception e) {

            }
        } else if (!TextUtils.isEmpty(_imageKey)) {
            final Bitmap bitmap = mMemoryCache.get(_imageKey);
            if (bitmap != null) {
                // Grid items get a StateListDrawable so a pressed item shows the selection color.
                // The pressed state must be added first, because the drawable uses the first state
                // set that matches and a pressed view is also enabled.
                if (!isAlbum) {
                    Drawable drawableThumb = new BitmapDrawable(mContext.getResources(), bitmap);
                    Drawable drawablePressed = new ColorDrawable(mContext.getResources().getColor(R.color.color_tran_item_selected));
                    StateListDrawable drawableStates = new StateListDrawable();
                    drawableStates.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
                    drawableStates.addState(new int[]{android.R.attr.state_enabled}, drawableThumb);
                    _imageView.setImageDrawable(drawableStates);
                } else {
                    _imageView.setImageBitmap(bitmap);
                }
            } else {
                try {
                    Bitmap bmDefault = mMemoryCache.get("default_image_loading");
                    if (bmDefault == null) {
                        bmDefault = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_load);
                        mMemoryCache.put("default_image_loading", bmDefault);
                    }
                    _imageView.setImageBitmap(bmDefault);
                } catch (Exception e) {

                }

                // While scrolling no task starts, and the view keeps the loading placeholder until
                // loadBitmap is called again for it.
                if (!isScrolling && !mCurrentTasks.contains(_imageKey)) {
                    BitmapLoaderTask task = new BitmapLoaderTask(isVideo, _idMedia, _imageKey,
                            _onCompleteCallback, isPublic, isAlbum);
                    // From Honeycomb on, execute() runs tasks one at a time, so the thread-pool
                    // executor is named to let thumbnails load in parallel.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        task.execute();
                    } else {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    private class BitmapLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        private String mImageKey;
        private Runnable mCallback;
        private boolean isVideo;
        private boolean isPublic;
        private long mIdMedia;
        private boolean mIsAlbum;

        public BitmapLoaderTask(boolean isVideo, long _idMedia, String _imageKey, Runnable _callback, boolean isPublic, boolean isAlbum) {
            super();
            mImageKey = _imageKey;
            mCallback = _callback;
            this.isVideo = isVideo;
            this.isPublic = isPublic;
            this.mIdMedia = _idMedia;
            this.mIsAlbum = isAlbum;
        }

        @Override
        protected void onPreExecute() {
            // This runs synchronously inside execute on the calling thread, so the key is already
            // listed when loadBitmap returns and a repeat call for the same key starts no second
            // task.
            mCurrentTasks.add(mImageKey);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bm = null;
            try {
                // Videos and private files use the key as a file path; public media is decoded by
                // its media id, and the key is used only for the cache and the EXIF read.
                if (isVideo) {
                    bm = BitmapUtils.createThumbnailVideos(mImageKey);
                } else if (isPublic) {
                    if (mIsAlbum) {
                        bm = BitmapUtils.getThumbnailById(mContext, mIdMedia,
                                mContext.getResources().getInteger(R.integer.max_size_thumb_album), true);
                    } else {
                        bm = BitmapUtils.getThumbnailById(mContext, mIdMedia,
                                mContext.getResources().getInteger(R.integer.max_size_thumb), false);
                    }
                } else {
                    FileOutputStream out = null;
                    // The thumbnail sits beside the source with a suffix, e.g. "/x/a.jpg" gives
                    // "/x/a.jpg.Glus_Thumb". It is written at the size of whichever request (album
                    // or grid) first missed, and later requests of either size decode that file.
                    File fileThumb = new File(mImageKey + ".Glus_Thumb");
                    if (fileThumb.exists()) {
                        if (mIsAlbum) {
                            bm = BitmapUtils.decodeFile(mContext, fileThumb.getAbsolutePath(),
                                    mContext.getResources().getInteger(R.integer.max_size_thumb_album));
                        } else {
                            bm = BitmapUtils.decodeFile(mContext, fileThumb.getAbsolutePath(),
                                    mContext.getResources().getInteger(R.integer.max_size_thumb));
                        }
                    } else {

                        if (mIsAlbum) {
                            bm = BitmapUtils.decodeFile(mContext, mImageKey,
                                    mContext.getResources().getInteger(R.integer.max_size_thumb_album));
                        } else {
                            bm = BitmapUtils.decodeFile(mContext, mImageKey,
                                    mContext.getResources().getInteger(R.integer.max_size_thumb));
                        }
                        // save thumbnail
                        if (bm != null) {
                            try {
                                out = new FileOutputStream(fileThumb);
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                Log.e("FileNotFoundException MloadMedia", e.toString());
                            } catch (IOException e) {
                                Log.e("IOException", e.toString());
                            }
                        } else {
                            // Clearing the key here lets a failed decode be retried; the later
                            // removal in onPostExecute is then a harmless no-op on a missing
                            // element.
                            mCurrentTasks.remove(mImageKey);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Exception", e.toString());
            }

            if (bm != null) {
                try {
                    // EXIF is read from the key path in every branch. If reading or rotating
                    // throws, the catch keeps the unrotated bitmap, and it is still cached.
                    ExifInterface exif = new ExifInterface(mImageKey);
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    Log.d("EXIF", "Exif: " + orientation);

                    Matrix matrix = new Matrix();
                    // Only the three pure rotations are applied; any other orientation value
                    // leaves the identity matrix.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
                            bm.getHeight(), matrix, true); // rotating bitmap
                } catch (Exception e) {

                }
                // The cache is filled from the worker thread, which LruCache allows because its
                // methods are synchronized.
                mMemoryCache.put(mImageKey, bm);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // This runs on the UI thread. On failure the callback is skipped, so the view keeps
            // the loading placeholder, and because the key is now free, the next loadBitmap call
            // can start a new task.
            mCurrentTasks.remove(mImageKey);
            if (result != null && mCallback != null) {
                mCallback.run();
            }
        }

    }

}
