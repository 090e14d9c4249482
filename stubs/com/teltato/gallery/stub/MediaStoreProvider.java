/*
 * Stand-in for the device's MediaStore provider (authority "media"), which a Robolectric run does
 * not have: the images and videos found under the shared storage root, with the columns that
 * DbProvider, Camera and BitmapUtils read taken from the real files. Folders whose name starts
 * with "." are left out, as the media scanner leaves them out.
 */
package com.teltato.gallery.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

/**
 * Answers content://media/external/images/media and .../video/media, with or without an id at the
 * end. Every call first brings the rows in step with the files: a new file gets a row, a row whose
 * file is gone is dropped, and a kept row keeps its _id. Selections and sort orders are SQL, as on
 * a device, so " DISTINCT " columns, count(*) and a "limit" after the sort order work. A deleted row
 * takes its file with it; an inserted row describes the file at its _data. Thumbnails are not
 * served: the app's thumbnail requests fail and it shows its placeholder instead.
 */
public class MediaStoreProvider extends ContentProvider {
	/** MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO. */
	private static final int IMAGE = 1;
	private static final int VIDEO = 3;
	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, "
				+ "_display_name TEXT, mime_type TEXT, media_type INTEGER, date_modified INTEGER, "
				+ "bucket_id INTEGER, bucket_display_name TEXT)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		scan();
		String columns = projection == null ? "*" : TextUtils.join(",", projection);
		String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
		return mDb.rawQuery("SELECT " + columns + " FROM files WHERE " + where(uri, selection) + order, selectionArgs);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues row = describe(new File(values.getAsString("_data")), mediaType(uri));
		row.putAll(values);
		return ContentUris.withAppendedId(uri, mDb.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE));
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = query(uri, new String[] { "_data" }, selection, selectionArgs, null);
		while (cursor.moveToNext()) {
			new File(cursor.getString(0)).delete();
		}
		cursor.close();
		return mDb.delete("files", where(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static int mediaType(Uri uri) {
		return "video".equals(uri.getPathSegments().get(1)) ? VIDEO : IMAGE;
	}

	private static String where(Uri uri, String selection) {
		String where = "media_type = " + mediaType(uri);
		if (uri.getPathSegments().size() > 3) {
			where += " AND _id = " + ContentUris.parseId(uri);
		}
		return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
	}

	private void scan() {
		HashSet<String> known = new HashSet<String>();
		Cursor cursor = mDb.rawQuery("SELECT _data FROM files", null);
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (new File(path).exists()) {
				known.add(path);
			} else {
				mDb.delete("files", "_data = ?", new String[] { path });
			}
		}
		cursor.close();
		scan(Environment.getExternalStorageDirectory(), known);
	}

	private void scan(File dir, HashSet<String> known) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String mime = mimeType(file.getName());
			if (file.getName().startsWith(".")) {
				continue;
			} else if (file.isDirectory()) {
				scan(file, known);
			} else if (mime != null && !known.contains(file.getAbsolutePath())) {
				mDb.insert("files", null, describe(file, mime.startsWith("image/") ? IMAGE : VIDEO));
			}
		}
	}

	/** The row of a file; the bucket is its folder, with the id a device gives it. */
	private static ContentValues describe(File file, int mediaType) {
		ContentValues row = new ContentValues();
		File dir = file.getAbsoluteFile().getParentFile();
		row.put("_data", file.getAbsolutePath());
		row.put("_display_name", file.getName());
		row.put("mime_type", mimeType(file.getName()));
		row.put("media_type", mediaType);
		row.put("date_modified", file.lastModified() / 1000);
		row.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		row.put("bucket_display_name", dir.getName());
		return row;
	}

	/** The extensions Util.checkIsImage and checkIsVideo know; null for any other file. */
	private static String mimeType(String name) {
		switch (name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "bmp":
			return "image/bmp";
		case "gif":
			return "image/gif";
		case "webp":
			return "image/webp";
		case "3gp":
			return "video/3gpp";
		case "mp4":
			return "video/mp4";
		case "webm":
			return "video/webm";
		case "mkv":
			return "video/x-matroska";
		case "mov":
			return "video/quicktime";
		default:
			return null;
		}
	}
}
