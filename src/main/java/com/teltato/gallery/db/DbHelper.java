/*
 * Keeps a gallery's albums, media entries and key/value profile settings in one SQLite file,
 * stored in the directory returned by Config.getPathFinal(1). getInstance builds the helper, and
 * the constructor opens the writable connection into the static mDB that every query method uses.
 * Album listings read rows from tbAlbum and then run further media queries for each album: one
 * builds a preview of up to four hidden paths, and others count photos and videos. Profile methods
 * read and write rows of tbProfile by key, such as the password and its type. Most methods close
 * their cursor through tryClose, but the getCursorAlbum methods return an open cursor to the
 * caller.
 */
package com.teltato.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.model.ModelMediaOfAlbum;
import com.teltato.gallery.model.ModelPassword;
import com.teltato.gallery.util.Config;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;

public class DbHelper {
	/**
	 * Shared instance returned by getInstance; it is replaced whenever the database failed to
	 * open.
	 */
	private static DbHelper mDbHelper = null;
	/**
	 * Single connection shared by all instances and methods; it stays null until a constructor
	 * gets a writable database, and getInstance checks it to decide whether to retry.
	 */
	public static SQLiteDatabase mDB;

	/**
	 * onUpgrade does nothing, so raising this number leaves existing tables unchanged.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "galleryplus.db";

	public static final String TABLE_ALBUM = "tbAlbum";
	/**
	 * Rows are told apart by TYPE_MEDIA: 1 for photos and 2 for videos.
	 */
	public static final String TABLE_MEDIA = "tbMedia"; // both photo and video
	public static final String TABLE_PROFILE = "tbProfile";

	/**
	 * Autoincrement row key of all three tables; no method here reads it, and the app-level ids
	 * live in their own columns.
	 */
	public static final String ID = "_id";
	/**
	 * App-assigned album id, kept apart from _id and not unique in the schema; updates, deletes
	 * and the media-to-album link all match on it.
	 */
	public static final String ID_ALBUM = "_id_album";
	public static final String NAME_ALBUM = "name_album";
	public static final String PATH_ALBUM = "path_album";
	/**
	 * Read by getAllAlbum(int) as a filter; tbMedia has this column too, but setValueMedia never
	 * fills it.
	 */
	public static final String TYPE_STORAGE = "type_storage";

	/**
	 * App-assigned media id, matched by checkExistsMedia, updateMedia, deleteMediaById and
	 * getMediaById.
	 */
	public static final String ID_MEDIA = "_id_media";
	public static final String PATH_MEDIA_STOCK = "path_media_stock";
	public static final String PATH_MEDIA_HIDDEN = "path_media_hidden";
	public static final String NAME_MEDIA = "name_media";
	public static final String TYPE_MEDIA = "type_media";
	/**
	 * Stored as TEXT, so "DATE DESC" orders media by comparing strings, not numbers.
	 */
	public static final String DATE = "date";
	// type_media = 1: photo
	// type_media = 2: video

	public static final String KEY_CALL_TO_OPEN = "key_call_to_open";
	/**
	 * Key of the tbProfile row whose VALUE holds the password and whose TYPE holds its kind;
	 * getPassword and getTypePassWord read that row.
	 */
	public static final String KEY_PASSWORD = "key_pass";
	/**
	 * KEY, VALUE and TYPE are the three data columns of tbProfile, a simple key/value store.
	 */
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String TYPE = "type";
	public static final String KEY_QUESTION = "key_question";
	public static final String KEY_ANSWER = "key_answer";
	public static final String KEY_EMAIL = "key_email";
	public static final String KEY_ENABLE_PROTECT = "key_enable_protect";

	/**
	 * Used only in the constructor, for the helper and for the error toast.
	 */
	private Context context;

	public DbHelper(Context _context) {
		this.context = _context;
		try {

			// The directory is created first, because SQLite cannot create a database file in a
			// missing folder.
			File file = Config.getPathFinal(1);
			if (!file.exists()) {
				file.mkdirs();
			}
			File myDbPath = new File(file, DATABASE_NAME);

			DatabaseHelper mHelper;
			// Before Honeycomb, an existing file at the external path is opened there. Otherwise
			// the bare name goes to SQLiteOpenHelper, which keeps the file in the app's private
			// databases directory. From Honeycomb on, the external path is always used, and the
			// file is created there if needed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				if (myDbPath.exists()) {
					mHelper = new DatabaseHelper(context, myDbPath.getAbsolutePath(),
							null, DATABASE_VERSION);
				} else
					mHelper = new DatabaseHelper(context, DATABASE_NAME,
							null, DATABASE_VERSION);
			} else {
				mHelper = new DatabaseHelper(context, myDbPath.getAbsolutePath(),
						null, DATABASE_VERSION);
			}

			// Opening here runs DatabaseHelper.onCreate on first use, so all three tables exist
			// before any query.
			mDB = mHelper.getWritableDatabase();
		} catch (Exception ex) {
			// Any failure while making the folder or opening the file ends here. mDB keeps its
			// earlier value, which is null on a first failure, so the next getInstance call builds
			// a new helper.
			Toast.makeText(context, context.getString(R.string.not_found_sdcard),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The first call creates the instance and keeps the Context it was given. Later calls ignore
	 * their argument, unless the database could not be opened: then the next call tries again.
	 */
	public static DbHelper getInstance(Context _context) {
		// Construction happens inside the lock, but the null test above it is outside the lock.
		if (mDbHelper == null || mDB == null) {
			synchronized (DbHelper.class) {
				mDbHelper = new DbHelper(_context);
			}
		}
		return mDbHelper;
	}

	/**
	 * The name is a bound argument, so any text is matched literally. The method returns true when
	 * one or more albums have that exact name, and false when there are none or the cursor gives
	 * no row.
	 */
	public boolean checkExistsAlbum(String nameAlbum) {
		boolean result = false;
		String mSQL = " select count(*) from " + TABLE_ALBUM + " where "
				+ NAME_ALBUM + " =  ?  ";
		Cursor mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(nameAlbum) });
		if (mCursor != null && (mCursor.moveToNext())) {
			int count = mCursor.getInt(0);
			if (count == 0) {
				result = false;
			} else {
				result = true;
			}
		}
		tryClose(mCursor);
		return result;
	}

	/**
	 * Counts rows whose _id_media equals the given number; it returns true for one or more
	 * matches.
	 */
	public boolean checkExistsMedia(long idMedia) {
		boolean result = false;
		String mSQL = " select count(*) from " + TABLE_MEDIA + " where "
				+ ID_MEDIA + " = '" + idMedia + "'  ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && (mCursor.moveToNext())) {
			int count = mCursor.getInt(0);
			if (count == 0) {
				result = false;
			} else {
				result = true;
			}
		}
		tryClose(mCursor);
		return result;
	}

	/**
	 * Returns one path per album row, in the order SQLite returns them, and an empty list when
	 * there are no albums.
	 */
	public ArrayList<String> getAllPathAlbum() {
		ArrayList<String> arrStrings = new ArrayList<String>();
		String mSQL = " select " + PATH_ALBUM + " from " + TABLE_ALBUM + "  ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				arrStrings.add(mCursor.getString(0));
			}
		}
		tryClose(mCursor);
		return arrStrings;
	}

	/**
	 * Copies all seven media fields into mValue; insertMedia and updateMedia both build their rows
	 * here.
	 */
	public void setValueMedia(ModelMedia item, ContentValues mValue) {
		mValue.put(ID_MEDIA, item.getIdMedia());
		mValue.put(ID_ALBUM, item.getIdAlbum());
		mValue.put(PATH_MEDIA_STOCK, item.getPathMediaStock());
		mValue.put(PATH_MEDIA_HIDDEN, item.getPathMediaHidden());
		mValue.put(NAME_MEDIA, item.getNameMedia());
		mValue.put(TYPE_MEDIA, item.getTypeMedia());
		mValue.put(DATE, item.getDate());
	}

	/**
	 * Copies the album id, name, path and storage type, so an update rewrites all four columns.
	 */
	public void setValueAlbum(ModelAlbum item, ContentValues mValue) {
		mValue.put(ID_ALBUM, item.getIdAlbum());
		mValue.put(NAME_ALBUM, item.getNameAlbum());
		mValue.put(PATH_ALBUM, item.getPathAlbum());
		mValue.put(TYPE_STORAGE, item.getTypeStorage());

	}

	/**
	 * Returns the new row id, or -1 as SQLiteDatabase.insert reports on failure. Nothing here
	 * stops two albums from having the same _id_album.
	 */
	public long insertAlbum(ModelAlbum item) {
		ContentValues mValue = new ContentValues();
		setValueAlbum(item, mValue);
		return mDB.insert(TABLE_ALBUM, null, mValue);
	}

	/**
	 * Every row whose _id_album equals the item's id is overwritten with the item's values; if
	 * none match, nothing changes.
	 */
	public void updateAlbum(ModelAlbum item) {
		ContentValues mValue = new ContentValues();
		setValueAlbum(item, mValue);
		mDB.update(TABLE_ALBUM, mValue, "  " + ID_ALBUM + "='"
				+ item.getIdAlbum() + "'  ", null);
	}

	public long insertMedia(ModelMedia item) {
		ContentValues mValue = new ContentValues();
		setValueMedia(item, mValue);
		return mDB.insert(TABLE_MEDIA, null, mValue);
	}

	/**
	 * Overwrites every tbMedia row whose _id_media matches, including its album id, so this can
	 * move a media row to another album.
	 */
	public void updateMedia(ModelMedia item) {
		ContentValues mValue = new ContentValues();
		setValueMedia(item, mValue);
		mDB.update(TABLE_MEDIA, mValue, " " + ID_MEDIA + " = '"
				+ item.getIdMedia() + "'  ", null);
	}

	/**
	 * For each album, getMediaOfAlbum fills the preview, and photo plus video counts give the
	 * total. So one album costs between three and four extra queries on top of this one.
	 */
	public ArrayList<ModelAlbum> getAllAlbum() {
		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();
				item.setIdAlbum(mCursor.getLong(0));
				item.setNameAlbum(mCursor.getString(1));
				item.setPathAlbum(mCursor.getString(2));

				item.setMediaOfAlbum(getMediaOfAlbum(item.getIdAlbum()));
				item.setNumberMedia(getNumberPhoto(item.getIdAlbum())
						+ getNumberVideo(item.getIdAlbum()));
				arrAlbums.add(item);
			}
		}
		tryClose(mCursor);
		return arrAlbums;
	}

	/**
	 * The caller owns the returned cursor and must close it. Its columns are 0 for the album id, 1
	 * for the name and 2 for the path.
	 */
	public Cursor getCursorAlbum() {
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " ";
		return mDB.rawQuery(mSQL, null);
	}

	/**
	 * Runs the same query as getCursorAlbum, with no filter by media type.
	 */
	public Cursor getCursorAlbumPhotos() {
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " ";
		return mDB.rawQuery(mSQL, null);
	}

	/**
	 * Runs the same query as getCursorAlbum, with no filter by media type.
	 */
	public Cursor getCursorAlbumVideos() {
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " ";
		return mDB.rawQuery(mSQL, null);
	}

	/**
	 * Same as getAllAlbum() but keeps only albums whose type_storage equals the argument; preview
	 * and count still cover both photos and videos.
	 */
	public ArrayList<ModelAlbum> getAllAlbum(int type_storage) {
		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " where "
				+ TYPE_STORAGE + " = '" + type_storage + "' ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();
				item.setIdAlbum(mCursor.getLong(0));
				item.setNameAlbum(mCursor.getString(1));
				item.setPathAlbum(mCursor.getString(2));

				item.setMediaOfAlbum(getMediaOfAlbum(item.getIdAlbum()));
				item.setNumberMedia(getNumberPhoto(item.getIdAlbum())
						+ getNumberVideo(item.getIdAlbum()));
				arrAlbums.add(item);
			}
		}
		tryClose(mCursor);
		return arrAlbums;
	}

	/**
	 * Keeps only albums with at least one photo: it loads the album's full media list and scans
	 * for type 1. For kept albums, both the preview and the count cover photos only.
	 */
	public ArrayList<ModelAlbum> getAllAlbumPhotos() {
		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();

				ArrayList<ModelMedia> arrMedias = getAllMedia(mCursor
						.getLong(0));
				boolean isExists = false;
				for (ModelMedia media : arrMedias) {
					if (media.getTypeMedia() == 1) {
						isExists = true;
						break;
					}
				}
				if (isExists) {
					item.setIdAlbum(mCursor.getLong(0));
					item.setNameAlbum(mCursor.getString(1));
					item.setPathAlbum(mCursor.getString(2));

					item.setMediaOfAlbum(getMediaOfAlbumPhoto(item
							.getIdAlbum()));
					item.setNumberMedia(getNumberPhoto(item.getIdAlbum()));
					arrAlbums.add(item);
				}

			}
		}
		tryClose(mCursor);
		return arrAlbums;
	}

	/**
	 * Also absorbs the NullPointerException a null cursor would throw, so callers can pass
	 * whatever rawQuery returned.
	 */
	public void tryClose(Cursor cursor) {
		try {
			cursor.close();
		} catch (Exception e) {
			Log.e("fail close cursor", "");
		}
	}

	/**
	 * When several albums share the name, the loop leaves the id of the last row read. It returns
	 * 0 when no album matches.
	 */
	public long getIdAlbumByNameAlbum(String name) {
		long idAlbum = 0;
		String mSQL = " select " + ID_ALBUM + " from " + TABLE_ALBUM
				+ " where " + NAME_ALBUM + " = ?  ";
		Cursor mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(name) });
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				idAlbum = mCursor.getLong(0);
			}
		}
		tryClose(mCursor);
		return idAlbum;
	}

	/**
	 * Removes every tbMedia row with that media id; files on disk are not touched here.
	 */
	public void deleteMediaById(long id) {
		mDB.delete(TABLE_MEDIA, " " + ID_MEDIA + " = '" + id + "' ", null);
	}

	/**
	 * Removes only the tbAlbum rows. Media rows that carry this album id stay in tbMedia and still
	 * show up in getAllMedia(idAlbum).
	 */
	public void deleteAlbumById(long idAlbum) {
		mDB.delete(TABLE_ALBUM, " " + ID_ALBUM + " = '" + idAlbum + "' ", null);
	}

	/**
	 * First collects matching albums that hold photos. Then it adds the video albums whose name is
	 * not already in that list, so an album with both kinds appears once, from the photo pass.
	 */
	public ArrayList<ModelAlbum> getAllAlbumByNameAlbum(String nameAlbum) {

		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();

		arrAlbums.addAll(getAllAlbumPhotosByNameAlbum(true, nameAlbum));

		arrAlbums.addAll(getAllAlbumVideosNameAlbum(true, nameAlbum,
				arrAlbums));

		return arrAlbums;
	}

	/**
	 * isAllAlbum true gives a mixed preview and a photo-plus-video count; false limits both the
	 * preview and the count to photos. Albums without a photo are skipped either way.
	 */
	public ArrayList<ModelAlbum> getAllAlbumPhotosByNameAlbum(boolean isAllAlbum,
			String nameAlbum) {
		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " where "
				+ NAME_ALBUM + " =?  ";
		Cursor mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(nameAlbum) });
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();

				ArrayList<ModelMedia> arrMedias = getAllMedia(mCursor
						.getLong(0));
				boolean isExists = false;
				for (ModelMedia media : arrMedias) {
					if (media.getTypeMedia() == 1) {
						isExists = true;
						break;
					}
				}
				if (isExists) {
					item.setIdAlbum(mCursor.getLong(0));
					item.setNameAlbum(mCursor.getString(1));
					item.setPathAlbum(mCursor.getString(2));
					if (isAllAlbum) {
						item.setMediaOfAlbum(getMediaOfAlbum(item
								.getIdAlbum()));
						item.setNumberMedia(getNumberPhoto(item.getIdAlbum())
								+ getNumberVideo(item.getIdAlbum()));
					} else {
						item.setNumberMedia(getNumberPhoto(item.getIdAlbum()));
						item.setMediaOfAlbum(getMediaOfAlbumPhoto(item
								.getIdAlbum()));
					}
					arrAlbums.add(item);
				}

			}
		}
		tryClose(mCursor);
		return arrAlbums;
	}

	/**
	 * A row is skipped when arrAlbumsPhoto already has an album of the same name. Because the
	 * query also matches on name, one such entry drops every row here. The preview is always built
	 * from videos only; isAllAlbum changes just the count.
	 */
	public ArrayList<ModelAlbum> getAllAlbumVideosNameAlbum(boolean isAllAlbum,
			String nameAlbum, ArrayList<ModelAlbum> arrAlbumsPhoto) {
		ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
		String mSQL = " select " + ID_ALBUM + "," + NAME_ALBUM + ","
				+ PATH_ALBUM + " from " + TABLE_ALBUM + " where "
				+ NAME_ALBUM + " =?  ";
		Cursor mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(nameAlbum) });
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelAlbum item = new ModelAlbum();

				boolean isExistsAlbum = false;
				if (arrAlbumsPhoto != null) {
					for (ModelAlbum mItem : arrAlbumsPhoto) {
						if (mItem.getNameAlbum().equals(mCursor.getString(1))) {
							isExistsAlbum = true;
						}
					}
				}

				if (!isExistsAlbum) {

					ArrayList<ModelMedia> arrMedias = getAllMedia(mCursor
							.getLong(0));
					boolean isExists = false;
					for (ModelMedia media : arrMedias) {
						if (media.getTypeMedia() == 2) {
							isExists = true;
							break;
						}
					}
					if (isExists) {
						item.setIdAlbum(mCursor.getLong(0));
						item.setNameAlbum(mCursor.getString(1));
						item.setPathAlbum(mCursor.getString(2));

						item.setMediaOfAlbum(getMediaOfAlbumVideo(item
								.getIdAlbum()));
						if (isAllAlbum) {
							item.setNumberMedia(getNumberPhoto(item.getIdAlbum())
									+ getNumberVideo(item.getIdAlbum()));

						} else {

							item.setNumberMedia(getNumberVideo(item.getIdAlbum()));
						}
						arrAlbums.add(item);
					}
				}

			}
		}

		tryClose(mCursor);
		return arrAlbums;
	}

	/**
	 * Four preview slots are filled newest-first in the order 4, 3, 2, 1, with "NONE" and -1
	 * marking a free slot. Photos come first. If slot 4 stays free, the album has no photos and a
	 * video-only preview is returned instead.
	 */
	public ModelMediaOfAlbum getMediaOfAlbum(long idAlbum) {
		ModelMediaOfAlbum item = getMediaOfAlbumPhoto(idAlbum);
		if (item.getPathMediaHidden4() == null
				|| "NONE".equals(item.getPathMediaHidden4())) {
			item = getMediaOfAlbumVideo(idAlbum);
		} else {
			// fill the preview slots left free by photos with the latest videos
			if (item.getPathMediaHidden3() == null
					|| "NONE".equals(item.getPathMediaHidden3())
					|| item.getPathMediaHidden2() == null
					|| "NONE".equals(item.getPathMediaHidden2())
					|| item.getPathMediaHidden() == null
					|| "NONE".equals(item.getPathMediaHidden())) {
				// Only the three newest videos are read, since slot 4 already holds a photo. For
				// example, two photos fill slots 4 and 3. The first video then goes to slot 2 and
				// the second to slot 1, and the third finds no free slot and is ignored.
				Cursor cursorVideo = mDB.query(TABLE_MEDIA,
						new String[] { PATH_MEDIA_HIDDEN, ID_MEDIA }, " " + ID_ALBUM
								+ " = '" + idAlbum + "' AND " + TYPE_MEDIA + "='"
								+ 2 + "' ", null, null,
								null, " " + DATE + " DESC limit 3");
				if (cursorVideo != null && cursorVideo.getCount() > 0) {
					Log.e("cursorVideo",
							"" + cursorVideo.getCount());
					while (cursorVideo.moveToNext()) {
						if (item.getPathMediaHidden3() == null
								|| "NONE".equals(item.getPathMediaHidden3())) {
							item.setIdMedia3(cursorVideo.getLong(1));
							item.setPathMediaHidden3(cursorVideo.getString(0));
							item.setVideo3(true);
							item.setIdMedia2(-1);
							item.setPathMediaHidden2("NONE");
							item.setVideo2(false);
							item.setIdMedia(-1);
							item.setPathMediaHidden("NONE");
							item.setVideo(false);
						} else {
							if (item.getPathMediaHidden2() == null
									|| "NONE".equals(item
											.getPathMediaHidden2())) {
								item.setIdMedia2(cursorVideo.getLong(1));
								item.setPathMediaHidden2(cursorVideo
										.getString(0));
								item.setVideo2(true);
								item.setIdMedia(-1);
								item.setPathMediaHidden("NONE");
								item.setVideo(false);
							} else {
								if (item.getPathMediaHidden() == null
										|| "NONE".equals(item
												.getPathMediaHidden())) {
									item.setIdMedia(cursorVideo.getLong(1));
									item.setPathMediaHidden(cursorVideo
											.getString(0));
									item.setVideo(true);
								}
							}
						}

					}
				}
				tryClose(cursorVideo);
			}

		}
		return item;
	}

	/**
	 * Reads up to the four newest photos of the album. With no photos, every slot gets "NONE", -1
	 * and false. Each row fills the highest free slot and resets the lower slots to "NONE". For
	 * example, two photos end as slot 4 = newest, slot 3 = second, and slots 2 and 1 = "NONE".
	 */
	public ModelMediaOfAlbum getMediaOfAlbumPhoto(long idAlbum) {
		ModelMediaOfAlbum item = new ModelMediaOfAlbum();
		Cursor cursor = mDB.query(TABLE_MEDIA, new String[] { PATH_MEDIA_HIDDEN,
				ID_MEDIA }, " " + ID_ALBUM + " = '" + idAlbum + "' AND "
						+ TYPE_MEDIA + "='" + 1 + "' ", null,
						null, null, " " + DATE + " DESC limit 4");
		if (cursor != null && cursor.getCount() == 0) {
			item.setPathMediaHidden4("NONE");
			item.setIdMedia4(-1);
			item.setVideo4(false);

			item.setPathMediaHidden3("NONE");
			item.setIdMedia3(-1);
			item.setVideo3(false);

			item.setPathMediaHidden2("NONE");
			item.setIdMedia2(-1);
			item.setVideo2(false);

			item.setPathMediaHidden("NONE");
			item.setIdMedia(-1);
			item.setVideo(false);

		} else {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (item.getPathMediaHidden4() == null
							|| "NONE".equals(item.getPathMediaHidden4())) {
						item.setPathMediaHidden4(cursor.getString(0));
						item.setIdMedia4(cursor.getLong(1));
						item.setVideo4(false);

						item.setPathMediaHidden3("NONE");
						item.setIdMedia3(-1);
						item.setVideo3(false);

						item.setPathMediaHidden2("NONE");
						item.setIdMedia2(-1);
						item.setVideo2(false);

						item.setPathMediaHidden("NONE");
						item.setIdMedia(-1);
						item.setVideo(false);

					} else {
						if (item.getPathMediaHidden3() == null
								|| "NONE".equals(item.getPathMediaHidden3())) {
							item.setPathMediaHidden3(cursor.getString(0));
							item.setIdMedia3(cursor.getLong(1));
							item.setVideo3(false);

							item.setPathMediaHidden2("NONE");
							item.setIdMedia2(-1);
							item.setVideo2(false);

							item.setPathMediaHidden("NONE");
							item.setIdMedia(-1);
							item.setVideo(false);

						} else {
							if (item.getPathMediaHidden2() == null
									|| "NONE".equals(item
											.getPathMediaHidden2())) {
								item.setPathMediaHidden2(cursor.getString(0));
								item.setIdMedia2(cursor.getLong(1));
								item.setVideo2(false);

								item.setPathMediaHidden("NONE");
								item.setIdMedia(-1);
								item.setVideo(false);

							} else {
								if (item.getPathMediaHidden() == null
										|| "NONE".equals(item
												.getPathMediaHidden())) {
									item.setPathMediaHidden(cursor.getString(0));
									item.setIdMedia(cursor.getLong(1));
									item.setVideo(false);
								}
							}
						}

					}

				}
			}
		}
		tryClose(cursor);
		return item;
	}

	/**
	 * Works like getMediaOfAlbumPhoto but reads type-2 rows and marks each filled slot as a video.
	 */
	public ModelMediaOfAlbum getMediaOfAlbumVideo(long idAlbum) {
		ModelMediaOfAlbum item = new ModelMediaOfAlbum();
		Cursor cursor = mDB.query(TABLE_MEDIA, new String[] { PATH_MEDIA_HIDDEN,
				ID_MEDIA }, " " + ID_ALBUM + " = '" + idAlbum + "' AND "
						+ TYPE_MEDIA + "='" + 2 + "' ", null,
						null, null, " " + DATE + " DESC limit 4");
		if (cursor != null && cursor.getCount() == 0) {
			item.setPathMediaHidden4("NONE");
			item.setIdMedia4(-1);
			item.setVideo4(false);

			item.setPathMediaHidden3("NONE");
			item.setIdMedia3(-1);
			item.setVideo3(false);

			item.setPathMediaHidden2("NONE");
			item.setIdMedia2(-1);
			item.setVideo2(false);

			item.setPathMediaHidden("NONE");
			item.setIdMedia(-1);
			item.setVideo(false);

		} else {
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (item.getPathMediaHidden4() == null
							|| "NONE".equals(item.getPathMediaHidden4())) {
						item.setPathMediaHidden4(cursor.getString(0));
						item.setIdMedia4(cursor.getLong(1));
						item.setVideo4(true);

						item.setPathMediaHidden3("NONE");
						item.setIdMedia3(-1);
						item.setVideo3(false);

						item.setPathMediaHidden2("NONE");
						item.setIdMedia2(-1);
						item.setVideo2(false);

						item.setPathMediaHidden("NONE");
						item.setIdMedia(-1);
						item.setVideo(false);
					} else {
						if (item.getPathMediaHidden3() == null
								|| "NONE".equals(item.getPathMediaHidden3())) {
							item.setPathMediaHidden3(cursor.getString(0));
							item.setIdMedia3(cursor.getLong(1));
							item.setVideo3(true);

							item.setPathMediaHidden2("NONE");
							item.setIdMedia2(-1);
							item.setVideo2(false);

							item.setPathMediaHidden("NONE");
							item.setIdMedia(-1);
							item.setVideo(false);

						} else {
							if (item.getPathMediaHidden2() == null
									|| "NONE".equals(item
											.getPathMediaHidden2())) {
								item.setPathMediaHidden2(cursor.getString(0));
								item.setIdMedia2(cursor.getLong(1));
								item.setVideo2(true);

								item.setPathMediaHidden("NONE");
								item.setIdMedia(-1);
								item.setVideo(false);

							} else {
								if (item.getPathMediaHidden() == null
										|| "NONE".equals(item
												.getPathMediaHidden())) {
									item.setPathMediaHidden(cursor.getString(0));
									item.setIdMedia(cursor.getLong(1));
									item.setVideo(true);
								}
							}
						}

					}

				}
			}
		}
		tryClose(cursor);
		return item;
	}

	/**
	 * The list is not merged by date: all photos come first, newest first, followed by all videos,
	 * newest first.
	 */
	public ArrayList<ModelMedia> getAllMedia(long idAlbum) {
		ArrayList<ModelMedia> arrMedias = new ArrayList<ModelMedia>();
		arrMedias.addAll(getAllPhotos(idAlbum));
		arrMedias.addAll(getAllVideos(idAlbum));
		return arrMedias;
	}

	/**
	 * Column indexes follow the projection: 0 stock path, 1 hidden path, 2 name, 3 type, 4 media
	 * id, 5 date. It returns an empty list for an album with no photos.
	 */
	public ArrayList<ModelMedia> getAllPhotos(long idAlbum) {
		ArrayList<ModelMedia> arrMedias = new ArrayList<ModelMedia>();
		Cursor mCursor = mDB.query(TABLE_MEDIA, new String[] {
				PATH_MEDIA_STOCK, PATH_MEDIA_HIDDEN, NAME_MEDIA, TYPE_MEDIA,
				ID_MEDIA, DATE }, " " + ID_ALBUM + " ='" + idAlbum + "' AND "
						+ TYPE_MEDIA + " ='" + 1 + "' ", null,
						null, null, " " + DATE + " DESC ");

		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelMedia mModelMedia = new ModelMedia();
				mModelMedia.setIdMedia(mCursor.getLong(4));
				mModelMedia.setPathMediaStock(mCursor.getString(0));
				mModelMedia.setPathMediaHidden(mCursor.getString(1));
				mModelMedia.setNameMedia(mCursor.getString(2));
				mModelMedia.setTypeMedia(mCursor.getInt(3));

				mModelMedia.setIdAlbum(idAlbum);
				mModelMedia.setDate(mCursor.getString(5));

				// The query already limits rows to type 1, so every item built here is marked as a
				// photo.
				if (mModelMedia.getTypeMedia() == 1) {
					mModelMedia.setVideo(false);
				} else {
					mModelMedia.setVideo(true);
				}

				arrMedias.add(mModelMedia);

			}
		}
		tryClose(mCursor);
		return arrMedias;
	}

	/**
	 * Same projection and indexes as getAllPhotos, limited to type 2 rows, so each item is marked
	 * as a video.
	 */
	public ArrayList<ModelMedia> getAllVideos(long idAlbum) {
		ArrayList<ModelMedia> arrMedias = new ArrayList<ModelMedia>();
		Cursor mCursor = mDB.query(TABLE_MEDIA, new String[] {
				PATH_MEDIA_STOCK, PATH_MEDIA_HIDDEN, NAME_MEDIA, TYPE_MEDIA,
				ID_MEDIA, DATE }, " " + ID_ALBUM + " ='" + idAlbum + "' AND "
						+ TYPE_MEDIA + " ='" + 2 + "' ", null,
						null, null, " " + DATE + " DESC ");
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				ModelMedia mModelMedia = new ModelMedia();
				mModelMedia.setIdMedia(mCursor.getLong(4));
				mModelMedia.setPathMediaStock(mCursor.getString(0));
				mModelMedia.setPathMediaHidden(mCursor.getString(1));
				mModelMedia.setNameMedia(mCursor.getString(2));
				mModelMedia.setTypeMedia(mCursor.getInt(3));
				mModelMedia.setDate(mCursor.getString(5));
				mModelMedia.setIdAlbum(idAlbum);

				if (mModelMedia.getTypeMedia() == 1) {
					mModelMedia.setVideo(false);
				} else {
					mModelMedia.setVideo(true);
				}

				arrMedias.add(mModelMedia);

			}
		}
		tryClose(mCursor);
		return arrMedias;
	}

	/**
	 * count(*) always yields exactly one row, so the loop reads it once. An album with no photos
	 * returns 0.
	 */
	public int getNumberPhoto(long idAlbum) {
		int result = 0;
		String mSQL = " select count(*) from " + TABLE_MEDIA + " where "
				+ ID_ALBUM + " = '" + idAlbum + "' AND  " + TYPE_MEDIA
				+ " = '1'  ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				result = mCursor.getInt(0);
			}
		}
		tryClose(mCursor);
		return result;
	}

	public int getNumberVideo(long idAlbum) {
		int result = 0;
		String mSQL = " select count(*) from " + TABLE_MEDIA + " where "
				+ ID_ALBUM + " = '" + idAlbum + "' AND  " + TYPE_MEDIA
				+ " = '2'  ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			while (mCursor.moveToNext()) {
				result = mCursor.getInt(0);
			}
		}
		tryClose(mCursor);
		return result;
	}

	/**
	 * When nothing matches, an empty ModelMedia is returned, never null. The date column is not
	 * read, and with duplicate ids only the first row is used.
	 */
	public ModelMedia getMediaById(long idMedia) {
		ModelMedia mModelMedia = new ModelMedia();
		String mSQL = " select " + ID_ALBUM + "," + PATH_MEDIA_STOCK + ","
				+ PATH_MEDIA_HIDDEN + "," + NAME_MEDIA + "," + TYPE_MEDIA
				+ " from " + TABLE_MEDIA + " where " + ID_MEDIA + " = '"
				+ idMedia + "' ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			mModelMedia.setIdMedia(idMedia);
			mModelMedia.setIdAlbum(mCursor.getLong(0));
			mModelMedia.setPathMediaStock(mCursor.getString(1));
			mModelMedia.setPathMediaHidden(mCursor.getString(2));
			mModelMedia.setNameMedia(mCursor.getString(3));
			mModelMedia.setTypeMedia(mCursor.getInt(4));
		}
		tryClose(mCursor);
		return mModelMedia;
	}

	/**
	 * Returns the first matching row's value, or null when the key is missing or the query throws.
	 */
	public String getValue(String key) {
		String result = null;
		String mSQL = " select " + VALUE + " from " + TABLE_PROFILE
				+ " where " + KEY + "=?  ";
		Cursor mCursor = null;
		try {
			mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(key) });
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				result = mCursor.getString(0);
			}
			tryClose(mCursor);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns null when no password row exists. Otherwise it takes the first row, setting the
	 * password text from VALUE and its kind from TYPE.
	 */
	public ModelPassword getPassword() {
		ModelPassword mModelPassword = null;
		String mSQL = "  select " + VALUE + "," + TYPE + " from " + TABLE_PROFILE
				+ " where " + KEY + "='" + KEY_PASSWORD + "'  ";
		Cursor mCursor = null;
		try {
			mCursor = mDB.rawQuery(mSQL, null);
			if (mCursor != null && mCursor.getCount() > 0) {
				mModelPassword = new ModelPassword();
				mCursor.moveToFirst();
				mModelPassword.setmPassword(mCursor.getString(0));
				mModelPassword.setType(mCursor.getInt(1));
			}
			tryClose(mCursor);
		} catch (Exception e) {

		}
		return mModelPassword;
	}

	/**
	 * Always adds a row. The key column is not unique, so inserting an existing key leaves
	 * duplicates, and getValue then reads whichever row comes first. checkExistsValues can decide
	 * between this and updateValue.
	 */
	public void insertValue(String key, String value) {
		ContentValues mValue = new ContentValues();
		mValue.put(KEY, key);
		mValue.put(VALUE, value);
		mDB.insert(TABLE_PROFILE, null, mValue);
	}

	public void insertValuePassword(String key, String value, int type) {
		ContentValues mValue = new ContentValues();
		mValue.put(KEY, key);
		mValue.put(VALUE, value);
		mValue.put(TYPE, type);
		mDB.insert(TABLE_PROFILE, null, mValue);
	}

	/**
	 * Changes value and type on every row with this key. If the key does not exist, no row is
	 * affected and nothing is added.
	 */
	public void updateValuePassword(String key, String newValue, int newType) {
		ContentValues mValue = new ContentValues();
		mValue.put(VALUE, newValue);
		mValue.put(TYPE, newType);
		mDB.update(TABLE_PROFILE, mValue, " " + KEY + "=?  ",
				new String[] { String.valueOf(key) });
	}

	public void updateValue(String key, String newValue) {
		ContentValues mValue = new ContentValues();
		mValue.put(VALUE, newValue);
		mDB.update(TABLE_PROFILE, mValue, " " + KEY + "=?  ",
				new String[] { String.valueOf(key) });
	}

	/**
	 * Empties all three tables but keeps them; the database file and any media files stay in
	 * place.
	 */
	public void wipeDataBase() {
		mDB.delete(TABLE_ALBUM, null, null);
		mDB.delete(TABLE_MEDIA, null, null);
		mDB.delete(TABLE_PROFILE, null, null);
	}

	/**
	 * Returns null when the protect setting has never been stored.
	 */
	public String getValueProtect() {
		String result = getValue(KEY_ENABLE_PROTECT);

		return result;
	}

	/**
	 * Returns true when one or more profile rows have this key. It returns false when there are
	 * none, or when the query throws.
	 */
	public boolean checkExistsValues(String key) {
		boolean result = false;
		String mSQL = " select count(*) from " + TABLE_PROFILE + " where " + KEY
				+ " = ?  ";
		Cursor mCursor = null;
		try {
			mCursor = mDB.rawQuery(mSQL, new String[] { String.valueOf(key) });
			if (mCursor != null && (mCursor.moveToNext())) {
				int count = mCursor.getInt(0);
				if (count == 0) {
					result = false;
				} else {
					result = true;
				}
			}
			tryClose(mCursor);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * The integer TYPE column is read with getString, so a stored 2 comes back as "2". It returns
	 * null when no password row exists.
	 */
	public String getTypePassWord() {
		String result = null;
		String mSQL = " select " + TYPE + " from " + TABLE_PROFILE + " where "
				+ KEY + "='" + KEY_PASSWORD + "'  ";
		Cursor mCursor = mDB.rawQuery(mSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			result = mCursor.getString(0);
		}
		tryClose(mCursor);
		return result;
	}

	/**
	 * Used only by the constructor; the name it gets is either an absolute file path or the bare
	 * database name.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs once when the file is first created. The _id_album and _id_media columns are
		 * declared LONG with no unique constraint, so duplicate app ids can be stored.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			String sqlCreateTableAlbum = " CREATE TABLE " + TABLE_ALBUM + " ("
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ID_ALBUM
					+ " LONG, " + NAME_ALBUM + " TEXT, " + PATH_ALBUM
					+ " TEXT, " + TYPE_STORAGE + " INTEGER"
					+ " )  ";

			String sqlCreateTableMedia = " CREATE TABLE " + TABLE_MEDIA + " ("
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ID_MEDIA
					+ " LONG, " + ID_ALBUM + " LONG, " + PATH_MEDIA_STOCK
					+ " TEXT, " + PATH_MEDIA_HIDDEN + " TEXT, " + NAME_MEDIA
					+ " TEXT, " + TYPE_MEDIA + " INTEGER, " + DATE + " TEXT, "
					+ TYPE_STORAGE + " INTEGER "
					+ " )  ";

			String sqlCreateTableProfile = " CREATE TABLE " + TABLE_PROFILE + " ("
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY
					+ " TEXT, " + VALUE + " TEXT, " + TYPE + " INTEGER)  ";
			db.execSQL(sqlCreateTableAlbum);
			db.execSQL(sqlCreateTableMedia);
			db.execSQL(sqlCreateTableProfile);
		}

		/**
		 * Left empty, so a version change neither migrates nor recreates any table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
