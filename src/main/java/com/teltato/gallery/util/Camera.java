/*
 * Launches the system photo or video capture app with an output file in a hidden-camera folder,
 * then moves the result into the app's database. Just before launch, FillPhotoList or
 * FillVideosList stores every media-store display name in GalleryList. After capture, the delete
 * tasks take the first media-store entry whose name is not in that snapshot as the capture app's
 * own copy, may copy it over CurrentFile, and delete that entry. resultCamera then renames
 * CurrentFile with a suffix, saves album and media rows, broadcasts the album and opens
 * ActivityAlbumView. The calls must run in order: startCamera or startRecord first, then
 * resultCamera with the matching type.
 */
package com.teltato.gallery.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.teltato.gallery.ActivityAlbumView;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.StringPref;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

public class Camera {
	/**
	 * Instance cached by getInstance, replaced whenever a different activity asks for it.
	 */
	public static Camera mCamera;
	/**
	 * Absolute path of the hidden-camera folder under the storage root chosen by the "storage"
	 * preference.
	 */
	private String pathHiddenCam;
	/**
	 * Static, so the name set by the last startCamera or startRecord is seen by every instance;
	 * resultCamera builds both the stock path and the media name from it.
	 */
	public static String namePhoto = null;
	/**
	 * Static snapshot of media-store display names taken before capture; each constructor replaces
	 * it with a new empty list.
	 */
	private static ArrayList<String> GalleryList;
	/**
	 * Output file handed to the capture app; set through setsFilePath, renamed by resultCamera.
	 */
	public File CurrentFile = null;
	public Uri CurrentUri = null;
	private Activity activity;
	private DbProvider mDbProvider;
	private ContentResolver contentResolver;

	public Camera(Activity activity) {
		this.activity = activity;
		mDbProvider = DbProvider.getinstance(activity);
		GalleryList = new ArrayList<String>();
		contentResolver = activity.getContentResolver();
		// The preference is parsed as an int with default "1"; a non-numeric value makes parseInt
		// throw NumberFormatException out of the constructor.
		int storage = Integer.parseInt(StringPref.getPreference(activity, "storage", "1"));
		File dirHiddenCam = new File(Config.getPathFinal(storage),
				activity.getString(R.string.hidden_camera));
		pathHiddenCam = dirHiddenCam.getAbsolutePath();

		if (!dirHiddenCam.exists()) {
			dirHiddenCam.mkdirs();
		}
	}

	/**
	 * The cached instance is rebuilt for a call from another activity, so it works for its caller.
	 */
	public static Camera getInstance(Activity activity) {
		// Activities are compared by identity, so any other activity object gets a fresh instance.
		if (mCamera == null || mCamera.activity != activity) {
			synchronized (Camera.class) {
				mCamera = new Camera(activity);
			}

		}
		return mCamera;
	}

	/**
	 * Waits for the task, because each caller renames CurrentFile right after and the task may
	 * still copy into it.
	 */
	@SuppressLint("NewApi")
	public void deleteLastPhoto() {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				new DeleteLastPhoto().execute().get();
			else
				new DeleteLastPhoto().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public void deleteLastVideo() {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				new DeleteLastVideo().execute().get();
			else
				new DeleteLastVideo().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (Exception e) {
		}
	}

	/**
	 * A null cursor or empty store leaves the list empty, and DeleteLastPhoto then takes the first
	 * image row as the new capture.
	 */
	public void FillPhotoList() {
		GalleryList.clear();
		final String[] projection = { MediaStore.Images.Media.DISPLAY_NAME };
		Cursor c = null;
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (u != null) {
			c = contentResolver.query(u, projection, null, null, null);
		}
		if (c != null && c.moveToFirst()) {
			do {

				GalleryList.add(c.getString(0));
			} while (c.moveToNext());

		}
		// Closing goes through DbProvider.tryClose, which receives the cursor even when the query
		// returned null.
		mDbProvider.tryClose(c);
	}

	/**
	 * Same snapshot as FillPhotoList, but of external videos, used by DeleteLastVideo.
	 */
	public void FillVideosList() {
		GalleryList.clear();
		String[] projection = { MediaStore.Video.Media.DISPLAY_NAME };
		Cursor c = null;
		Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if (u != null) {
			c = contentResolver.query(u, projection, null, null, null);
		}
		if (c != null && c.moveToFirst()) {
			do {

				GalleryList.add(c.getString(0));
			} while (c.moveToNext());

		}
		mDbProvider.tryClose(c);
	}

	public void setsFilePath(String path) {
		if (path != null && !TextUtils.isEmpty(path)) {
			CurrentFile = new File(path);
			CurrentUri = Uri.parse("file://" + path);
		}
	}

	/**
	 * The name comes from the current time in milliseconds, for example "IMG_123.jpg", and request
	 * code 4 tells the result handler a photo was taken.
	 */
	public void startCamera(Fragment fragment, String pathAlbum) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		namePhoto = "IMG_" + System.currentTimeMillis() + ".jpg";
		String outPath = new StringBuilder(String.valueOf(pathAlbum)).append(File.separator)
				.append(namePhoto).toString();
		if (outPath != null) {
			setsFilePath(outPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			// The snapshot is taken before launch so the capture's new media-store entry is the
			// one missing from GalleryList.
			FillPhotoList();
			fragment.getActivity().startActivityFromFragment(fragment, intent,
					4);
		}
	}

	/**
	 * Same as the fragment version, but the result is delivered to the held activity instead of
	 * the fragment.
	 */
	public void startCamera(String pathAlbum) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		namePhoto = "IMG_" + System.currentTimeMillis() + ".jpg";
		String outPath = new StringBuilder(String.valueOf(pathAlbum)).append(File.separator)
				.append(namePhoto).toString();
		if (outPath != null) {
			setsFilePath(outPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			FillPhotoList();
			activity.startActivityForResult(intent, 4);
		}
	}

	/**
	 * Video counterpart of startCamera: "VID_" name with ".mp4", a video snapshot, and request
	 * code 11.
	 */
	public void startRecord(Fragment fragment, String pathAlbum) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		namePhoto = "VID_" + System.currentTimeMillis() + ".mp4";
		String outPath = new StringBuilder(String.valueOf(pathAlbum)).append(File.separator)
				.append(namePhoto).toString();
		if (outPath != null) {
			setsFilePath(outPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			FillVideosList();
			fragment.getActivity().startActivityFromFragment(fragment, intent,
					11);
		}
	}

	public void startRecord(String pathAlbum) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		namePhoto = "VID_" + System.currentTimeMillis() + ".mp4";
		String outPath = new StringBuilder(String.valueOf(pathAlbum)).append(File.separator)
				.append(namePhoto).toString();
		if (outPath != null) {
			setsFilePath(outPath);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
			FillVideosList();
			activity.startActivityForResult(intent, 11);
		}
	}

	/**
	 * Returns DCIM plus "Top Gallery" with a trailing separator, creating the folder if absent;
	 * the separator lets resultCamera append the file name directly.
	 */
	public String pathCamera() {
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String mPath = new StringBuilder(String.valueOf(path)).append(File.separator)
				.append("Top Gallery").append(File.separator).toString();
		File filePath = new File(mPath);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return mPath;
	}

	public Uri getCurrentUri() {
		return CurrentUri;
	}

	public void setCurrentUri(Uri currentUri) {
		CurrentUri = currentUri;
	}

	public String getNamePhoto() {
		return namePhoto;
	}

	public void setNamePhoto(String namePhoto) {
		Camera.namePhoto = namePhoto;
	}

	public File getCurrentFile() {
		return CurrentFile;
	}

	public void setCurrentFile(File currentFile) {
		CurrentFile = currentFile;
	}

	public String getPathHiddenCam() {
		return pathHiddenCam;
	}

	public void setPathHiddenCam(String pathHiddenCam) {
		this.pathHiddenCam = pathHiddenCam;
	}

	/**
	 * type 1 is a photo and every other value is handled as a video; CurrentFile must already be
	 * set, or getAbsolutePath throws NullPointerException.
	 */
	public void resultCamera(DbHelper mDbHelper, int navigationSelected,
			int type) {

		// Path the capture would have in the public DCIM folder, stored as the media's stock path;
		// nothing is written there here.
		String stockPath = new StringBuilder(pathCamera()).append(
				getNamePhoto()).toString();
		String hiddenPath = getCurrentFile().getAbsolutePath();
		File fileOld = new File(hiddenPath);
		String nameMedia = getNamePhoto();
		String pathAlbum = getPathHiddenCam();
		String nameAlbum = activity.getString(R.string.hidden_camera);
		long idAlbum;
		long idMedia = new Random().nextLong();

		// save media
		ModelMedia media = new ModelMedia();
		media.setPathMediaStock(stockPath);
		media.setIdMedia(idMedia);
		media.setDate(String.valueOf(System.currentTimeMillis()));
		if (type == 1) {
			media.setTypeMedia(1);
			media.setVideo(false);
			// The task is waited for, so it is done with CurrentFile before the rename below.
			deleteLastPhoto();
			// Example: "IMG_123.jpg" becomes "IMG_123.jpg.Glus", and the file on disk gets the
			// same suffix by the rename below.
			nameMedia = new StringBuilder(String.valueOf(nameMedia)).append(".Glus")
					.toString();
			hiddenPath = new StringBuilder(hiddenPath).append(
					".Glus").toString();
		} else {
			media.setTypeMedia(2);
			media.setVideo(true);
			deleteLastVideo();
			nameMedia = new StringBuilder(String.valueOf(nameMedia)).append(".GlusV")
					.toString();
			hiddenPath = new StringBuilder(hiddenPath).append(
					".GlusV").toString();
		}
		File fileNew = new File(hiddenPath);
		// The rows below record hiddenPath whether or not renameTo returns true.
		fileOld.renameTo(fileNew);
		media.setPathMediaHidden(hiddenPath);
		media.setNameMedia(nameMedia);

		// save album

		ModelAlbum album = new ModelAlbum();
		album.setPathAlbum(pathAlbum);
		album.setNameAlbum(nameAlbum);
		// An album with this name keeps its stored id and is not inserted again; otherwise it gets
		// a random id plus the storage type from the preference and is inserted.
		if (mDbHelper.checkExistsAlbum(nameAlbum)) {
			idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
			album.setIdAlbum(idAlbum);
		} else {
			idAlbum = new Random().nextLong();
			album.setIdAlbum(idAlbum);
			int typeStore = Integer.parseInt(StringPref.getPreference(activity,
					"storage", "1"));
			album.setTypeStorage(typeStore);
			mDbHelper.insertAlbum(album);

		}
		// The broadcast goes out in both branches, before the media row is inserted.
		sendBroadcastAlbumHiddenCam(album);
		media.setIdAlbum(idAlbum);
		mDbHelper.insertMedia(media);
		Intent intent = new Intent(activity, ActivityAlbumView.class);
		intent.putExtra("key_navigation_selected", navigationSelected);
		intent.putExtra("key_album_hidden", album);
		// Request code 9 for the album view.
		activity.startActivityForResult(intent, 9);

	}

	/**
	 * Any receiver registered for this action string gets the album as the "key_album_hidden"
	 * extra.
	 */
	private void sendBroadcastAlbumHiddenCam(ModelAlbum album) {
		Intent intent = new Intent();
		intent.setAction("action_add_album_hidden_camera");
		intent.putExtra("key_album_hidden", album);
		activity.sendBroadcast(intent);
	}

	/**
	 * Scans external images in the provider's default order; a row counts as new when its display
	 * name matches no GalleryList entry, ignoring case. Example: GalleryList {"a.jpg"} and rows
	 * "A.JPG", "IMG_9.jpg" pick the second row.
	 */
	private class DeleteLastPhoto extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			final String[] projection = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA };
			Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Without a CurrentFile the task does nothing.
			if (CurrentFile != null) {
				Cursor c = contentResolver.query(u, projection, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					do {
						boolean bFound = false;
						if (GalleryList.size() > 0)
							for (String sGallery : GalleryList) {
								if (sGallery
										.equalsIgnoreCase(c.getString(1))) {
									bFound = true;
									break;
								}
							}
						if (!bFound) {
							// Column 2 is DATA, the on-disk path of the matched entry.
							File f = new File(c.getString(2));
							if (f.exists()) {
								// The found file's bytes are copied into CurrentFile only when
								// both conditions hold. A failed copy keeps the media-store entry,
								// and so its file.
								if (CurrentFile.length() < f.length()
										&& CurrentFile.delete()) {
									try {
										CurrentFile.createNewFile();
										FileChannel source;
										FileChannel destination;
										source = null;
										destination = null;
										try {
											source = new FileInputStream(f)
													.getChannel();
											destination = new FileOutputStream(
													CurrentFile).getChannel();
											// One transferFrom call copies from offset 0 up to the
											// source channel's size.
											destination.transferFrom(source, 0,
													source.size());
										} finally {
											if (source != null)
												source.close();
											if (destination != null)
												destination.close();
										}
									} catch (IOException e) {
										mDbProvider.tryClose(c);
										return null;
									}
								}
							}
							// Reached when the file is missing, no copy was needed, or the copy
							// finished; the entry is removed by its _ID and the scan stops at this
							// first new row.
							mDbProvider.deletePhotosProvider(c.getLong(0));
							mDbProvider.tryClose(c);
							return null;
						}
					} while (c.moveToNext());
					// Every row was already in the snapshot, so nothing is deleted.
					mDbProvider.tryClose(c);
					return null;
				}
				mDbProvider.tryClose(c);
				Log.e("cursor null", "null....");
			}
			return null;
		}

	}

	/**
	 * Same scan as DeleteLastPhoto over external videos, removing the matched entry with
	 * deleteVideosProvider; here the log message is written when CurrentFile is null.
	 */
	private class DeleteLastVideo extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			String[] projection = { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.DATA };
			Uri u = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			if (CurrentFile != null) {
				Cursor c = contentResolver.query(u, projection, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					do {
						boolean bFound = false;
						if (GalleryList.size() > 0)
							for (String sGallery : GalleryList) {
								if (sGallery
										.equalsIgnoreCase(c.getString(1))) {
									bFound = true;
									break;
								}
							}
						if (!bFound) {
							File f = new File(c.getString(2));
							if (f.exists()) {
								if (CurrentFile.length() < f.length()
										&& CurrentFile.delete()) {
									try {
										CurrentFile.createNewFile();
										FileChannel source;
										FileChannel destination;
										source = null;
										destination = null;
										try {
											source = new FileInputStream(f)
													.getChannel();
											destination = new FileOutputStream(
													CurrentFile).getChannel();
											destination.transferFrom(source, 0,
													source.size());
										} finally {
											if (source != null)
												source.close();
											if (destination != null)
												destination.close();
										}
									} catch (IOException e) {
										mDbProvider.tryClose(c);
										return null;
									}
								}
							}
							mDbProvider.deleteVideosProvider(c.getLong(0));
							mDbProvider.tryClose(c);
							return null;
						}
					} while (c.moveToNext());
				}
				mDbProvider.tryClose(c);
			} else {
				Log.e("cursor null", "null....");
			}
			return null;
		}
	}
}
