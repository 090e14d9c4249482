/*
 * Reads and writes the device media store through the held Context's content resolver, and turns
 * image and video rows into ModelMedia, ModelAlbum and ModelMediaOfAlbum objects. Album lists come
 * from distinct bucket name and id queries. Each album then gets a count from numberPhoto and
 * numberVideo, and a four-slot preview built by getMediaOfAlbumPhoto, getMediaOfAlbumVideo or
 * getMediaOfAlbum, which mixes the two. Per-album media lists run one query per media type and put
 * photos before videos. The only state is the Context, reached through a lazily created static
 * instance; cursors opened inside a method are closed through tryClose, while the two
 * getCursorAlbum methods hand their open cursor to the caller.
 */
package com.teltato.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.model.ModelMediaOfAlbum;
import com.teltato.gallery.util.Util;

import java.net.URLDecoder;
import java.util.ArrayList;

public class DbProvider {
	/**
	 * Shared instance handed out by getinstance; it stays null until the first call.
	 */
	static DbProvider mDbProvider = null;
	/**
	 * Every query, insert and delete in this class goes through this Context's content resolver.
	 */
	private Context context;

	/**
	 * The constructor is public, so callers can also build separate instances beside the shared
	 * one.
	 */
	public DbProvider(Context context) {
		this.context = context;
	}

	/**
	 * method get reference to the single instance of the provider
	 * 
	 * @param _context
	 * @return DbProvider
	 */
	public static DbProvider getinstance(Context _context) {
		// Only the first call creates the instance, so the context given on that call is kept and
		// contexts passed on later calls are ignored.
		if (mDbProvider == null) {
			synchronized (DbProvider.class) {
				mDbProvider = new DbProvider(_context);
			}
		}
		return mDbProvider;
	}

	/**
	 * 
	 * method get info album photos
	 * 
	 * @return Cursor
	 */
	public Cursor getCursorAlbumPhotos() {
		// The DISTINCT prefix is joined into the select list, so the result has one row per bucket
		// name and id pair, sorted by name; the caller owns the returned cursor and must close it.
		String[] projection = new String[] { " DISTINCT "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		// mention o/p order of col. we want to retrieve
		return context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc");
	}

	/**
	 * 
	 * method get info album videos
	 * 
	 * @return Cursor
	 */
	public Cursor getCursorAlbumVideos(boolean _isAllAlbums) {
		// Same distinct bucket query as for photos, run on the video table; the returned cursor is
		// left open for the caller to close.
		String[] projectionVideo = new String[] { " DISTINCT "
				+ MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID };
		// mention o/p order of col. we want to retrieve
		return context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo,
				null, null, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " asc");
	}

	/**
	 * 
	 * method get number photo in album
	 * 
	 * @return int number photos in album
	 */
	public int numberPhoto(long _idAlbum) {
		int numberPhoto = 0;
		// With count(*) as the only column, the query yields a single row whose column 0 is the
		// number of image rows in the bucket.
		String[] projection = new String[] { " count(*) " };
		// mention o/p order of col. we want to retrieve

		String tempWhere = MediaStore.Images.Media.BUCKET_ID + " = "
				+ _idAlbum + "  ";

		// The album id is a long, so concatenating it into the filter always yields a plain
		// number.
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				tempWhere, null, null);

		try {

			// A null or empty cursor leaves the result at 0; the loop keeps the value of the last
			// row read, which with count(*) is the only row.
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					numberPhoto = mCursor.getInt(0);
				}
			}
		} finally {

			// Running this in finally closes the cursor even if reading the count throws.
			tryClose(mCursor);
		}

		return numberPhoto;
	}

	/**
	 * 
	 * method get number video in album
	 * 
	 * @return int number videos in album
	 */
	public int numberVideo(long _idAlbum) {
		int numberVideo = 0;

		String[] projection = new String[] { " count(*) " };
		// mention o/p order of col. we want to retrieve

		String tempWhere = MediaStore.Video.Media.BUCKET_ID + " = " + _idAlbum
				+ "  ";

		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				tempWhere, null, null);

		try {

			// There is no getCount test here: moveToNext on an empty cursor returns false at once,
			// so the result stays 0, the same as in numberPhoto.
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					numberVideo = mCursor.getInt(0);
				}
			}
		} finally {
			tryClose(mCursor);
		}

		return numberVideo;
	}

	/**
	 * method get all medias in album
	 * 
	 * @return arrmedias
	 */
	public ArrayList<ModelMedia> getAllMedias(long _idAlbum) {
		ArrayList<ModelMedia> mArrmedias = new ArrayList<ModelMedia>();
		// Photos come first and videos after, each block newest first, so the combined list is not
		// sorted by date as a whole; a video newer than every photo still follows them all.
		mArrmedias.addAll(getAllPhotos(_idAlbum));
		mArrmedias.addAll(getAllVideos(_idAlbum));

		return mArrmedias;
	}

	/**
	 * method get all photos in album
	 * 
	 * @return ModelMedia
	 */
	public ArrayList<ModelMedia> getAllPhotos(long _idAlbum) {
		ArrayList<ModelMedia> mArrmedias = new ArrayList<ModelMedia>();
		String[] projection = new String[] {
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_MODIFIED };
		// mention o/p order of col. we want to retrieve

		String tempWhere = MediaStore.Images.Media.BUCKET_ID + " = '"
				+ _idAlbum + "'  ";

		// Newest modified first.
		String order = MediaStore.Images.Media.DATE_MODIFIED + " DESC ";
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				tempWhere, null, order);

		// Column indexes follow the projection order: 0 id, 1 file path, 2 file name, 3 bucket
		// name, 4 modified time read as text.
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelMedia item = new ModelMedia();
				item.setIdMedia(mCursor.getLong(0));
				item.setNameAlbum(mCursor.getString(3));
				item.setPathMediaStock(mCursor.getString(1));
				item.setNameMedia(mCursor.getString(2));
				item.setDate(mCursor.getString(4));
				// The album id is taken from the argument, not from the row, because the filter
				// already restricts rows to that bucket.
				item.setIdAlbum(_idAlbum);
				item.setVideo(false);
				mArrmedias.add(item);

			}
		}
		// tryClose also accepts a null cursor, so no null test is needed before it.
		tryClose(mCursor);

		return mArrmedias;
	}

	/**
	 * method get all video in album
	 * 
	 * @return ModelMedia
	 */
	public ArrayList<ModelMedia> getAllVideos(long _idAlbum) {
		ArrayList<ModelMedia> mArrmedias = new ArrayList<ModelMedia>();
		String[] projection = new String[] {
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.DATE_MODIFIED };
		// mention o/p order of col. we want to retrieve

		String tempWhere = MediaStore.Images.Media.BUCKET_ID + " = '"
				+ _idAlbum + "'  ";
		String order = MediaStore.Video.Media.DATE_MODIFIED + " DESC ";

		Cursor mCursorVideo = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				tempWhere, null, order);

		// The column mapping is the same as in getAllPhotos, but every item is flagged as a video.
		if (mCursorVideo != null && mCursorVideo.getCount() > 0) {

			while (mCursorVideo.moveToNext()) {
				ModelMedia item = new ModelMedia();
				item.setIdMedia(mCursorVideo.getLong(0));
				item.setPathMediaStock(mCursorVideo.getString(1));
				item.setNameMedia(mCursorVideo.getString(2));
				item.setNameAlbum(mCursorVideo.getString(3));
				item.setDate(mCursorVideo.getString(4));
				item.setIdAlbum(_idAlbum);
				item.setVideo(true);
				mArrmedias.add(item);

			}

		}

		tryClose(mCursorVideo);

		return mArrmedias;
	}

	/**
	 * 
	 * method delete a photo to Provider
	 */
	public void deletePhotosProvider(long _idPhoto) {

		// Removes the image row with that id. Any exception is swallowed, so the caller gets no
		// sign of a failure or of no row matching.
		try {
			String where = MediaStore.Images.Media._ID + " = '" + _idPhoto
					+ "' ";

			context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, null);
		} catch (Exception e) {
		}

	}

	/**
	 * 
	 * method delete a video to Provider
	 */
	public void deleteVideosProvider(long _idVideo) {

		// Removes the video row with that id; exceptions are swallowed just as for photos.
		try {
			String where = MediaStore.Video.Media._ID + " = '" + _idVideo
					+ "' ";

			context.getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, null);
		} catch (Exception e) {
		}

	}

	/**
	 * Registers a file with the media store as an image or a video row, depending on isVideo. The
	 * date is stored in DATE_MODIFIED as given, and the MIME type is the wildcard for its kind.
	 * Nothing is returned and exceptions are swallowed, so callers cannot tell whether the row was
	 * added.
	 */
	public void insertMedia(String _nameMedia, String _Path, String _date,
			boolean isVideo) {
		try {
			if (!isVideo) {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put(MediaStore.Images.Media.DISPLAY_NAME,
						_nameMedia);
				mContentValues.put(MediaStore.Images.Media.DATA, _Path);
				mContentValues.put(MediaStore.Images.Media.DATE_MODIFIED,
						_date);
				mContentValues.put(MediaStore.Images.Media.MIME_TYPE,
						"image/*");
				context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						mContentValues);
			} else {
				ContentValues mContentValues = new ContentValues();
				mContentValues.put(MediaStore.Images.Media.DISPLAY_NAME,
						_nameMedia);
				mContentValues.put(MediaStore.Images.Media.MIME_TYPE,
						"video/*");
				mContentValues.put(MediaStore.Images.Media.DATA, _Path);
				mContentValues.put(MediaStore.Images.Media.DATE_MODIFIED,
						_date);
				context.getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						mContentValues);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * method get info album
	 * get all object album, both photos and/or videos in album same name
	 * 
	 * @return ArrayList<ModelAlbum>
	 */
	public ArrayList<ModelAlbum> getAllAlbumByNameAlbum(long _idAlbum) {

		ArrayList<ModelAlbum> mArrAlbums = new ArrayList<ModelAlbum>();

			// The photo side runs first with the all-albums flag, so its count covers photos plus
			// videos and its preview mixes both kinds.
			mArrAlbums.addAll(getAllAlbumPhotosByNameAlbum(true, _idAlbum));
			// The photo albums already in the list are passed in so the video side skips any
			// bucket already present; a bucket with both photos and videos therefore appears once.
			// The video method builds and returns its own list, so the list that addAll then grows
			// is only read during its loop.
			mArrAlbums.addAll(getAllAlbumVideosByNameAlbum(true, _idAlbum,
					mArrAlbums));

		return mArrAlbums;
	}
	
	/**
	 * 
	 * method get info album photo
	 * 
	 * @return ModelAlbum
	 */
	public ArrayList<ModelAlbum> getAllAlbumPhotosByNameAlbum(
			boolean _isAllAlbums, long _idAlbum) {

		ArrayList<ModelAlbum> mArrAlbums = new ArrayList<ModelAlbum>();
		ModelAlbum mAlbum;
		String[] projection = new String[] { " DISTINCT "
				+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		// mention o/p order of col. we want to retrieve
		String strwhere = MediaStore.Images.Media.BUCKET_ID + " ='" + _idAlbum
				+ "'  ";

		// The filter limits rows to the one requested bucket, so normally at most one album row
		// comes back.
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				strwhere, null,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc");

		if (mCursor != null && mCursor.getCount() > 0) {

			while (mCursor.moveToNext()) {
				mAlbum = new ModelAlbum();
				mAlbum.setNameAlbum(mCursor.getString(0));
				mAlbum.setIdAlbum(mCursor.getLong(1));
				// With the flag set, the preview fills from photos then videos and the count adds
				// both; for example, 3 photos and 2 videos give 5. Without the flag, count and
				// preview cover photos only.
				if (_isAllAlbums) {
					mAlbum.setMediaOfAlbum(getMediaOfAlbum(mAlbum.getIdAlbum()));
					mAlbum.setNumberMedia(numberPhoto(mAlbum.getIdAlbum())
							+ numberVideo(mAlbum.getIdAlbum()));
				} else {
					mAlbum.setNumberMedia(numberPhoto(mAlbum.getIdAlbum()));
					mAlbum.setMediaOfAlbum(getMediaOfAlbumPhoto(mAlbum.getIdAlbum()));
				}
				mArrAlbums.add(mAlbum);

			}
		}

		tryClose(mCursor);

		return mArrAlbums;
	}

	/**
	 *
	 * method get info album video
	 * 
	 * @return ModelAlbum
	 */
	public ArrayList<ModelAlbum> getAllAlbumVideosByNameAlbum(
			boolean _isAllAlbums, long _idAlbum,
			ArrayList<ModelAlbum> _arrAlbumsPhoto) {

		ArrayList<ModelAlbum> mArrAlbums = new ArrayList<ModelAlbum>();
		ModelAlbum mAlbum;

		String[] projectionVideo = new String[] {
				" DISTINCT " + MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Video.Media.BUCKET_ID };
		// mention o/p order of col. we want to retrieve

		String strwhere = MediaStore.Images.Media.BUCKET_ID + " ='" + _idAlbum
				+ "'  ";

		Cursor mCursorVideo = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectionVideo,
				strwhere, null,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " asc");

		if (mCursorVideo != null && mCursorVideo.getCount() > 0) {

			while (mCursorVideo.moveToNext()) {

				mAlbum = new ModelAlbum();
				// Each video bucket row is compared by id against every album in the given list;
				// any match marks the bucket as already listed.
				boolean isExists = false;
				if (_arrAlbumsPhoto != null) {
					for (ModelAlbum _item : _arrAlbumsPhoto) {
						if(_item.getIdAlbum() == mCursorVideo.getLong(1)){
							isExists = true;
						}
						
					}

				}
				// Matched rows add nothing. New albums always take their preview from videos
				// alone, while the count follows the flag as on the photo side.
				if (!isExists) {
					mAlbum.setNameAlbum(mCursorVideo.getString(0));
					mAlbum.setIdAlbum(mCursorVideo.getLong(1));
					mAlbum.setMediaOfAlbum(getMediaOfAlbumVideo(mAlbum
							.getIdAlbum()));
					if (_isAllAlbums) {
						mAlbum.setNumberMedia(numberPhoto(mAlbum.getIdAlbum())
								+ numberVideo(mAlbum.getIdAlbum()));
					} else {
						mAlbum.setNumberMedia(numberVideo(mAlbum.getIdAlbum()));
					}
					mArrAlbums.add(mAlbum);
				}

			}

		}
		tryClose(mCursorVideo);

		return mArrAlbums;
	}

	/**
	 * method get 4 Medias to create Squaremedias
	 * 
	 * @return ModelMediaOfAlbum
	 */
	public ModelMediaOfAlbum getMediaOfAlbum(long _idAlbum) {
		ModelMediaOfAlbum mMediaOfAlbum;
			// The photo preview is built first; slot 4 holds the newest photo whenever the bucket
			// has any.
			mMediaOfAlbum = getMediaOfAlbumPhoto(_idAlbum);

			// An empty slot 4 means the bucket has no photos, so the whole preview is taken from
			// videos instead.
			if (mMediaOfAlbum.getPathMediaStock4() == null
					|| "NONE".equals(mMediaOfAlbum.getPathMediaStock4())) {
				// no photo, use the videos of the album

				mMediaOfAlbum = getMediaOfAlbumVideo(_idAlbum);
			} else {
				// fill the remaining slots with videos
				if (mMediaOfAlbum.getPathMediaStock3() == null
						|| "NONE".equals(mMediaOfAlbum.getPathMediaStock3())
						|| mMediaOfAlbum.getPathMediaStock2() == null
						|| "NONE".equals(mMediaOfAlbum.getPathMediaStock2())
						|| mMediaOfAlbum.getPathMediaStock() == null
						|| "NONE".equals(mMediaOfAlbum.getPathMediaStock())) {
					// This is only reached when at least one of slots 3, 2 and 1 is free. Slot 4
					// is already taken, so at most three videos can be needed.
					String[] projection = new String[] { MediaStore.Video.Media.DATA,
							MediaStore.Video.Media._ID };

					// Here the bucket id is bound as a selection argument instead of being
					// concatenated.
					String tempWhere = MediaStore.Video.Media.BUCKET_ID + " =?";
					// The limit is appended to the sort order, so at most three rows come back,
					// newest first.
					String order = MediaStore.Video.Media.DATE_MODIFIED
							+ " DESC limit 3";
					
					Cursor mCursorVideo = context.getContentResolver().query(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection, tempWhere,
							new String[] { String.valueOf(_idAlbum) },
							order);

					if (mCursorVideo != null && mCursorVideo.getCount() > 0) {

						// Each video fills the highest free slot, in the order 3, 2, 1, and
						// filling a higher slot resets the lower ones to NONE with id -1. Example:
						// 1 photo and 2 videos give the photo in slot 4, the newest video in slot
						// 3, the next in slot 2, and NONE in slot 1. With 2 photos and 3 videos,
						// the videos take slots 2 and 1 and the third is dropped.
						while (mCursorVideo.moveToNext()) {

							if (mMediaOfAlbum.getPathMediaStock3() != null
									&& !"NONE".equals(mMediaOfAlbum
											.getPathMediaStock3())) {
								if (mMediaOfAlbum.getPathMediaStock2() != null
										&& !"NONE".equals(mMediaOfAlbum
												.getPathMediaStock2())) {
									if (mMediaOfAlbum.getPathMediaStock() != null
											&& !"NONE".equals(mMediaOfAlbum
													.getPathMediaStock())) {
									} else {
										mMediaOfAlbum
												.setIdMedia(mCursorVideo.getLong(1));
										mMediaOfAlbum
												.setPathMediaStock(mCursorVideo
														.getString(0));
										mMediaOfAlbum.setVideo(true);

									}

								} else {
									// 2 media
									mMediaOfAlbum
											.setIdMedia2(mCursorVideo.getLong(1));
									mMediaOfAlbum
											.setPathMediaStock2(mCursorVideo
													.getString(0));
									mMediaOfAlbum.setVideo2(true);
									mMediaOfAlbum.setIdMedia(-1);
									mMediaOfAlbum
											.setPathMediaStock("NONE");
									mMediaOfAlbum.setVideo(false);
								}

							} else {
								// 3 media
								mMediaOfAlbum.setIdMedia3(mCursorVideo.getLong(1));
								mMediaOfAlbum
										.setPathMediaStock3(mCursorVideo
												.getString(0));
								mMediaOfAlbum.setVideo3(true);
								mMediaOfAlbum.setIdMedia2(-1);
								mMediaOfAlbum
										.setPathMediaStock2("NONE");
								mMediaOfAlbum.setVideo2(false);
								mMediaOfAlbum.setIdMedia(-1);
								mMediaOfAlbum.setPathMediaStock("NONE");
								mMediaOfAlbum.setVideo(false);
							}
						}
					}

					tryClose(mCursorVideo);
				}
			}

		return mMediaOfAlbum;

	}

	/**
	 * method get 4 Medias photo to create Squaremedias
	 * 
	 * @return ModelMediaOfAlbum
	 */
	public ModelMediaOfAlbum getMediaOfAlbumPhoto(long _idAlbum) {
		ModelMediaOfAlbum mMediaOfAlbum = new ModelMediaOfAlbum();
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };

		String tempWhere = MediaStore.Images.Media.BUCKET_ID + " =?";
		String order = MediaStore.Images.Media.DATE_MODIFIED
				+ " DESC limit 4";

		// Fetches up to the four newest photos of the bucket, with the id bound as an argument.
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, tempWhere,
				new String[] { String.valueOf(_idAlbum) }, order);
		// With no photos, every slot becomes NONE with id -1 and not video, which getMediaOfAlbum
		// reads as an empty photo preview. A null cursor matches neither branch and leaves the
		// model as it was constructed.
		if (mCursor != null && mCursor.getCount() == 0) {
			mMediaOfAlbum.setPathMediaStock4("NONE");
			mMediaOfAlbum.setIdMedia4(-1);
			mMediaOfAlbum.setVideo4(false);

			mMediaOfAlbum.setPathMediaStock3("NONE");
			mMediaOfAlbum.setIdMedia3(-1);
			mMediaOfAlbum.setVideo3(false);

			mMediaOfAlbum.setPathMediaStock2("NONE");
			mMediaOfAlbum.setIdMedia2(-1);
			mMediaOfAlbum.setVideo2(false);

			mMediaOfAlbum.setPathMediaStock("NONE");
			mMediaOfAlbum.setIdMedia(-1);
			mMediaOfAlbum.setVideo(false);
		} else {
			if (mCursor != null && mCursor.getCount() > 0) {
				// Rows arrive newest first and fill slots in the order 4, 3, 2, then the
				// unnumbered slot. Each time a slot is filled, the lower slots are reset to NONE;
				// after two rows, slots 4 and 3 hold photos and slots 2 and 1 read NONE.
				while (mCursor.moveToNext()) {

					if (mMediaOfAlbum.getPathMediaStock4() == null
							|| "NONE".equals(mMediaOfAlbum
									.getPathMediaStock4())) {
						mMediaOfAlbum
								.setPathMediaStock4(mCursor.getString(0));
						mMediaOfAlbum.setIdMedia4(mCursor.getLong(1));
						mMediaOfAlbum.setVideo4(false);

						mMediaOfAlbum.setPathMediaStock3("NONE");
						mMediaOfAlbum.setIdMedia3(-1);
						mMediaOfAlbum.setVideo3(false);

						mMediaOfAlbum.setPathMediaStock2("NONE");
						mMediaOfAlbum.setIdMedia2(-1);
						mMediaOfAlbum.setVideo2(false);

						mMediaOfAlbum.setPathMediaStock("NONE");
						mMediaOfAlbum.setIdMedia(-1);
						mMediaOfAlbum.setVideo(false);
					} else {
						if (mMediaOfAlbum.getPathMediaStock3() != null
								&& !"NONE".equals(mMediaOfAlbum
										.getPathMediaStock3())) {
							if (mMediaOfAlbum.getPathMediaStock2() != null
									&& !"NONE".equals(mMediaOfAlbum
											.getPathMediaStock2())) {
								if (mMediaOfAlbum.getPathMediaStock() != null
										&& !"NONE".equals(mMediaOfAlbum
												.getPathMediaStock())) {

								} else {

									// 1 media
									mMediaOfAlbum
											.setPathMediaStock(mCursor
													.getString(0));
									mMediaOfAlbum.setIdMedia(mCursor
											.getLong(1));
									mMediaOfAlbum.setVideo(false);
								}
							} else {
								// 2 media
								mMediaOfAlbum.setPathMediaStock2(mCursor
										.getString(0));
								mMediaOfAlbum.setIdMedia2(mCursor
										.getLong(1));
								mMediaOfAlbum.setVideo2(false);
								mMediaOfAlbum.setPathMediaStock("NONE");
								mMediaOfAlbum.setIdMedia(-1);
								mMediaOfAlbum.setVideo(false);

							}
						} else {
							// 3 media
							mMediaOfAlbum.setPathMediaStock3(mCursor
									.getString(0));
							mMediaOfAlbum.setIdMedia3(mCursor.getLong(1));
							mMediaOfAlbum.setVideo3(false);
							mMediaOfAlbum.setPathMediaStock2("NONE");
							mMediaOfAlbum.setIdMedia2(-1);
							mMediaOfAlbum.setVideo2(false);
							mMediaOfAlbum.setPathMediaStock("NONE");
							mMediaOfAlbum.setIdMedia(-1);
							mMediaOfAlbum.setVideo(false);
						}

					}

				}
			}
		}
		tryClose(mCursor);
		return mMediaOfAlbum;
	}

	/**
	 * method get 4 Medias video to create Squaremedias
	 * 
	 * @return ModelMediaOfAlbum
	 */
	public ModelMediaOfAlbum getMediaOfAlbumVideo(long _idAlbum) {
		// Fills the four slots with the same logic as getMediaOfAlbumPhoto, but from the newest
		// videos, and flags each filled slot as a video.
		ModelMediaOfAlbum mMediaOfAlbum = new ModelMediaOfAlbum();
		String[] projection = new String[] { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID };

		String tempWhere = MediaStore.Video.Media.BUCKET_ID + " =?";
		String order = MediaStore.Video.Media.DATE_MODIFIED
				+ " DESC limit 4";
		Cursor mCursorVideo = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				tempWhere, new String[] { String.valueOf(_idAlbum) },
				order);

		// With no videos, all slots read NONE with id -1, so a bucket with neither photos nor
		// videos yields an all-NONE preview.
		if (mCursorVideo != null && mCursorVideo.getCount() == 0) {
			mMediaOfAlbum.setPathMediaStock4("NONE");
			mMediaOfAlbum.setIdMedia4(-1);
			mMediaOfAlbum.setVideo4(false);

			mMediaOfAlbum.setPathMediaStock3("NONE");
			mMediaOfAlbum.setIdMedia3(-1);
			mMediaOfAlbum.setVideo3(false);

			mMediaOfAlbum.setPathMediaStock2("NONE");
			mMediaOfAlbum.setIdMedia2(-1);
			mMediaOfAlbum.setVideo2(false);

			mMediaOfAlbum.setPathMediaStock("NONE");
			mMediaOfAlbum.setIdMedia(-1);
			mMediaOfAlbum.setVideo(false);
		} else {

			if (mCursorVideo != null && mCursorVideo.getCount() > 0) {
				while (mCursorVideo.moveToNext()) {

					// The newest video takes slot 4 and clears the lower slots; later rows move
					// down through slots 3, 2 and 1.
					if (mMediaOfAlbum.getPathMediaStock4() == null
							|| "NONE".equals(mMediaOfAlbum
									.getPathMediaStock4())) {
						mMediaOfAlbum.setPathMediaStock4(mCursorVideo
								.getString(0));
						mMediaOfAlbum.setIdMedia4(mCursorVideo.getLong(1));
						mMediaOfAlbum.setVideo4(true);
						mMediaOfAlbum.setPathMediaStock3("NONE");
						mMediaOfAlbum.setIdMedia3(-1);
						mMediaOfAlbum.setVideo3(false);
						mMediaOfAlbum.setPathMediaStock2("NONE");
						mMediaOfAlbum.setIdMedia2(-1);
						mMediaOfAlbum.setVideo2(false);
						mMediaOfAlbum.setPathMediaStock("NONE");
						mMediaOfAlbum.setIdMedia(-1);
						mMediaOfAlbum.setVideo(false);
					} else {

						if (mMediaOfAlbum.getPathMediaStock3() != null
								&& !"NONE".equals(mMediaOfAlbum
										.getPathMediaStock3())) {
							if (mMediaOfAlbum.getPathMediaStock2() != null
									&& !"NONE".equals(mMediaOfAlbum
											.getPathMediaStock2())) {
								if (mMediaOfAlbum.getPathMediaStock() != null
										&& !"NONE".equals(mMediaOfAlbum
												.getPathMediaStock())) {

								} else {

									// 1 media
									mMediaOfAlbum.setPathMediaStock(mCursorVideo
											.getString(0));
									mMediaOfAlbum
											.setIdMedia(mCursorVideo.getLong(1));
									mMediaOfAlbum.setVideo(true);
								}
							} else {
								// 2 media
								mMediaOfAlbum.setPathMediaStock2(mCursorVideo
										.getString(0));
								mMediaOfAlbum.setIdMedia2(mCursorVideo.getLong(1));
								mMediaOfAlbum.setVideo2(true);
								mMediaOfAlbum.setPathMediaStock("NONE");
								mMediaOfAlbum.setIdMedia(-1);
								mMediaOfAlbum.setVideo(false);

							}

						} else {
							// 3 media
							mMediaOfAlbum.setPathMediaStock3(mCursorVideo
									.getString(0));
							mMediaOfAlbum.setIdMedia3(mCursorVideo.getLong(1));
							mMediaOfAlbum.setVideo3(true);
							mMediaOfAlbum.setPathMediaStock2("NONE");
							mMediaOfAlbum.setIdMedia2(-1);
							mMediaOfAlbum.setVideo2(false);
							mMediaOfAlbum.setPathMediaStock("NONE");
							mMediaOfAlbum.setIdMedia(-1);
							mMediaOfAlbum.setVideo(false);

						}

					}

				}

			}

		}
		tryClose(mCursorVideo);
		return mMediaOfAlbum;
	}

	// close the cursor, ignoring any error
	public void tryClose(Cursor _cursor) {
		// A null cursor makes close throw a NullPointerException, which is caught, so callers can
		// pass query results without checking them first.
		try {
			_cursor.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Resolves a file or content URI to its media store row. It returns null when the URI is null,
	 * no path is found, Util's checks class the path as neither image nor video, or no row
	 * matches.
	 */
	public ModelMedia getMediaByUri(Uri _uri) {
		ModelMedia mMedia = null;
		if (_uri != null) {
			// Decodes percent escapes and turns plus signs into spaces, so the path can match the
			// stored DATA text.
			String path = URLDecoder.decode(_uri.toString());

			if (path.indexOf("file://") != -1) {
				path = path.substring(7,
						path.length());
			} else {

				// Any other URI is treated as a content URI and its path is read from its
				// provider; this can return null.
				path = getFilePathFromContentUri(_uri);
			}
			Cursor mCursor = null;
			boolean isVideo = false;
			// A null path skips both queries, so the cursor stays null and the method returns
			// null.
			if (path != null)
				if (Util.checkIsImage(path)) { // chech isphoto
					isVideo = false;
					String[] projection = new String[] {
							MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
							MediaStore.Images.Media.DATE_MODIFIED,
							MediaStore.Images.Media.BUCKET_ID };
					// mention o/p order of col. we want to retrieve

					String tempWhere = " " + MediaStore.Images.Media.DATA + " = ?  ";

					// The image row is matched by exact path, bound as a selection argument.
					mCursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projection, tempWhere, new String[] { path }, null);

				} else { // check isVideo
					if (Util.checkIsVideo(path)) {
						isVideo = true;
						String[] projectionVideo = new String[] {
								MediaStore.Video.Media._ID,
								MediaStore.Video.Media.DATA,
								MediaStore.Video.Media.DISPLAY_NAME,
								MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
								MediaStore.Video.Media.DATE_MODIFIED,
								MediaStore.Video.Media.BUCKET_ID };
						// mention o/p order of col. we want to retrieve

						String tempWhereVideo = " " + MediaStore.Video.Media.DATA
								+ " = ?  ";
						String orderVideo = MediaStore.Video.Media.DATE_MODIFIED
								+ " DESC ";

						mCursor = context.getContentResolver().query(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								projectionVideo, tempWhereVideo,
								new String[] { path }, orderVideo);
					}
				}

			// If several rows share the path, the last one read wins. Column 5, the bucket id,
			// supplies the album id because this method has no album argument.
			if (mCursor != null && mCursor.getCount() > 0) {
				while (mCursor.moveToNext()) {
					mMedia = new ModelMedia();
					mMedia.setIdMedia(mCursor.getLong(0));
					mMedia.setNameAlbum(mCursor.getString(3));
					mMedia.setPathMediaStock(mCursor.getString(1));
					mMedia.setNameMedia(mCursor.getString(2));
					mMedia.setDate(mCursor.getString(4));
					mMedia.setIdAlbum(mCursor.getLong(5));
					mMedia.setVideo(isVideo);

				}
			}

			tryClose(mCursor);
		}
		return mMedia;

	}

	/**
	 * Queries the given URI itself for its data column and returns the value from the first row.
	 */
	public String getFilePathFromContentUri(Uri _contentUri
	) {
		String filePath = null;
		String[] filePathColumn = { MediaStore.Video.Media.DATA };

		Cursor cursor = context.getContentResolver().query(_contentUri,
				filePathColumn, null, null, null);
		// No cursor, no row or no path column gives null, which the caller checks for.
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (columnIndex != -1)
				filePath = cursor.getString(columnIndex);
		}
		tryClose(cursor);
		return filePath;

	}
}
