/*
 * Holds static helpers and background tasks for a gallery that hides media files. The helpers map
 * a stored "key_theme" integer to styles and drawables, copy files, check extensions, build share
 * intents and fingerprint a package signature. The AsyncTask classes move media between the public
 * media store, reached through DbProvider, and hidden album folders under Config.getPathFinal,
 * whose records DbHelper holds. Hidden files get a ".Glus" suffix for images or ".GlusV" for
 * videos, and image thumbnails sit beside them with ".Glus_Thumb" appended. Each task counts its
 * work and shows a ProgressDialog in onPreExecute on the UI thread, does the file and database
 * work in doInBackground, and reports through the onTask callback in onPostExecute.
 */
package com.teltato.gallery.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.interfaces.MInterface.onTask;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.preference.LongPref;
import com.teltato.gallery.preference.StringPref;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class Util {
	/**
	 * Preference key read by checkIsTimesFakeVersion; the value stored under it is a millisecond
	 * timestamp, and the read defaults to 0 when the key is unset.
	 */
	public static final String KEY_VERSION_ORG = "org";
	/**
	 * Colon-separated hex digest in the 16-byte layout that toHexString builds. toHexString emits
	 * lower-case digits while this string is upper case, so matching it against getSignatureMd5
	 * output needs a case-insensitive compare.
	 */
	public static final String MD5 = "39:9C:20:60:9D:B1:8C:92:2D:26:DC:28:F6:B6:10:16";

	/**
	 * Sorts the caller's list in place by album name, ignoring case. Collections.sort is stable,
	 * so names that differ only in case keep their incoming order. A null name on any album throws
	 * during the compare.
	 */
	public static void SortAZAlbum(ArrayList<ModelAlbum> arrAlbums) {
		Collections.sort(arrAlbums, new Comparator<ModelAlbum>() {
			public int compare(ModelAlbum one, ModelAlbum other) {
				return one.getNameAlbum().compareToIgnoreCase(other.getNameAlbum());

			}
		});

	}
	
	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected. A null context
	 * or a missing ConnectivityManager yields false, and other network types are not consulted.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean result = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				boolean isMobile = false;
				boolean isWifi = false;
				// getNetworkInfo returns null for a radio the device lacks, such as mobile data on
				// a Wi-Fi-only tablet, which is why each result is null-checked before
				// isConnected.
				NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mobile != null) {
					isMobile = mobile.isConnected();
				}
				if (wifi != null) {
					isWifi = wifi.isConnected();
				}
				result = isMobile || isWifi;
			}
		}
		return result;
	}
	
	/**
	 * Maps the stored theme index to a style resource. When the key is unset the default 4 selects
	 * Blue, and any value outside 1 to 8, such as 0 or 9, falls through to Red. Index 6 is Orange
	 * and 5 is Pink, tested out of numeric order. The preference is read again for each test, so
	 * one call makes up to eight reads.
	 */
	public static  int getTheme(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return R.style.Theme_Red;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return R.style.Theme_Gray;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return R.style.Theme_Green;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return R.style.Theme_Blue;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return R.style.Theme_Orange;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return R.style.Theme_Pink;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return R.style.Theme_Black;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return R.style.Theme_Cyan;
		}
		return R.style.Theme_Red;
	}

	/**
	 * Uses the same index-to-colour mapping as getTheme but returns the "_Slide" style variants.
	 * Changing the numbering in one of these theme methods means changing it in all of them.
	 */
	public static  int getThemeSlide(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return R.style.Theme_Red_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return R.style.Theme_Gray_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return R.style.Theme_Green_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return R.style.Theme_Blue_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return R.style.Theme_Orange_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return R.style.Theme_Pink_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return R.style.Theme_Black_Slide;
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return R.style.Theme_Cyan_Slide;
		}
		return R.style.Theme_Red_Slide;
	}

	/**
	 * Returns the action-bar colour for the stored theme index. Index 2 resolves its colour
	 * through the lock-pattern library's R class, not the app's own R. Unknown indices fall back
	 * to the red colour.
	 */
	public static int getColorTheme(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return context.getResources().getColor(R.color.color_bg_actionbar_red);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return context.getResources().getColor(group.pals.android.lib.ui.lockpattern.R.color.color_bg_actionbar_gray);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return context.getResources().getColor(R.color.color_bg_actionbar_green);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return context.getResources().getColor(R.color.color_bg_actionbar_blue);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return context.getResources().getColor(R.color.color_bg_actionbar_orange);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return context.getResources().getColor(R.color.color_bg_actionbar_pink);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return context.getResources().getColor(R.color.color_bg_actionbar_black);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return context.getResources().getColor(R.color.color_bg_actionbar_cyan);
		}
		return context.getResources().getColor(R.color.color_bg_actionbar_red);
	}

	/**
	 * Returns the themed progress drawable that every horizontal ProgressDialog in the tasks below
	 * installs with setProgressDrawable.
	 */
	public static Drawable getDrawableTheme(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return context.getResources().getDrawable(R.drawable.custom_progress_red);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return context.getResources().getDrawable(R.drawable.custom_progress_gray);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return context.getResources().getDrawable(R.drawable.custom_progress_green);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return context.getResources().getDrawable(R.drawable.custom_progress_blue);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return context.getResources().getDrawable(R.drawable.custom_progress_orange);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return context.getResources().getDrawable(R.drawable.custom_progress_pink);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return context.getResources().getDrawable(R.drawable.custom_progress_black);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return context.getResources().getDrawable(R.drawable.custom_progress_cyan);
		}
		return context.getResources().getDrawable(R.drawable.custom_progress_red);
	}
	
	/**
	 * Returns the themed action-bar background drawable, with the same index mapping and red
	 * fallback as getTheme.
	 */
	public static Drawable getDrawableBgActionBar(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_red);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_gray);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_green);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_blue);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_orange);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_pink);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_black);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return context.getResources().getDrawable(R.drawable.bg_action_bar_cyan);
		}
		return context.getResources().getDrawable(R.drawable.bg_action_bar_red);
	}
	
	/**
	 * Returns the themed background for slide-menu items, with the same index mapping and red
	 * fallback as getTheme.
	 */
	public static Drawable getDrawableItemDrawer(Context context) {
		if (IntPref.getPreference(context, "key_theme", 4) == 1) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_red);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 2) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_gray);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 3) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_green);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 4) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_blue);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 6) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_orange);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 5) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_pink);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 7) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_black);
		}
		if (IntPref.getPreference(context, "key_theme", 4) == 8) {
			return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_cyan);
		}
		return context.getResources().getDrawable(R.drawable.bg_item_slide_menu_red);
	}
	
	/**
	 * Streams the source to the destination and returns true only when the source exists and the
	 * whole copy finishes. A missing source returns false without creating the destination. An
	 * existing destination is truncated by FileOutputStream before writing. Any exception turns
	 * into false, and the hide, unhide and move tasks rely on that false to keep the original
	 * file.
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		boolean result = false;
		try {
			int bytesum = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				int byteread = 0;

				// read returns -1 at end of stream, and only the bytes actually read are written.
				// For example, a 2500-byte file is written in chunks of 1024, 1024 and 452 bytes.
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * A BitmapDrawable hands back the bitmap it already holds. Any other drawable is rendered into
	 * a new ARGB_8888 bitmap of its intrinsic size. A drawable that reports no intrinsic size (-1)
	 * makes createBitmap throw IllegalArgumentException.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Without setBounds the drawable would draw into its default empty bounds and leave
			// the canvas blank. Matching the canvas size makes it fill the whole bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * True when the telephony service reports any phone radio type (GSM, CDMA or SIP);
	 * PHONE_TYPE_NONE means the device cannot place calls.
	 */
	public static boolean isDialSupport(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Takes everything from the last dot onward and compares it to known image extensions,
	 * ignoring case; for example "/DCIM/a.JPG" gives ".JPG" and returns true. A path with no dot
	 * makes substring(-1) throw, which the catch turns into false. Hidden names ending in ".Glus"
	 * also return false.
	 */
	public static boolean checkIsImage(String path) {
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(path)) {
				String ex = path.substring(path.lastIndexOf("."), path.length());
				if (ex.equalsIgnoreCase(".jpg") || ex.equalsIgnoreCase(".jpeg") || ex.equalsIgnoreCase(".png") || ex.equalsIgnoreCase(".bmp") || ex.equalsIgnoreCase(".gif") || ex.equalsIgnoreCase(".webp")) {
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Same extension test as checkIsImage for video types: "clip.MP4" returns true, while
	 * "clip.mp4.GlusV" and dot-less paths return false.
	 */
	public static boolean checkIsVideo(String path) {
		boolean result = false;
		try {
			if (!TextUtils.isEmpty(path)) {
				String ex = path.substring(path.lastIndexOf("."), path.length());
				if (ex.equalsIgnoreCase(".3gp") || ex.equalsIgnoreCase(".mp4") || ex.equalsIgnoreCase(".webm") || ex.equalsIgnoreCase(".mkv") || ex.equalsIgnoreCase(".mov")) {
					result = true;
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Replaces the two common camera folder names, matched ignoring case, with the localized
	 * "camera" string and returns any other name unchanged. A null name throws.
	 */
	public static String checkAndReturnNameCamera(Context context, String nameAlbum) {
		if (nameAlbum.equalsIgnoreCase("100ANDRO") || nameAlbum.equalsIgnoreCase("100MEDIA")) {
			nameAlbum = context.getString(R.string.camera);
		}
		return nameAlbum;
	}

	/**
	 * Rebuilds database rows for hidden folders the database does not know. It reads all album
	 * rows, lists the entries under the storage-type-2 hidden root, and turns each folder whose
	 * name matches no row into a new album row. Every file in that folder except thumbnails
	 * becomes a media row. The albums it creates are recorded with storage type 1. It does nothing
	 * when the root is missing or empty.
	 */
	public static void checkAndRestoreAlbum(Context context) {
		DbHelper dbHelper = DbHelper.getInstance(context);
		ArrayList<ModelAlbum> arrAlbums = dbHelper.getAllAlbum();
		File file = Config.getPathFinal(2);
		if (file.exists()) {
			File[] listFileAlbum = file.listFiles();
			if (listFileAlbum != null && listFileAlbum.length > 0) {
				for (File file2 : listFileAlbum) {
					boolean isExists = false;
					// A plain file leaves isExists false; its listFiles() then returns null, and
					// the continue below skips it.
					if (file2.isDirectory()) {
						// Matching is by exact, case-sensitive folder name, so "Trip" and "trip"
						// count as different albums.
						for (ModelAlbum album : arrAlbums) {
							if (album.getNameAlbum().equals(file2.getName())) {
								isExists = true;
								break;
							}
						}
					}
					if (!isExists) {
						ModelAlbum album = new ModelAlbum();
						album.setNameAlbum(file2.getName());
						album.setPathAlbum(file2.getAbsolutePath());
						// The new album id is a random long; it is not checked against ids already
						// in the database.
						album.setIdAlbum(new Random().nextLong());
						album.setTypeStorage(1);
						// listFiles returns null for plain files and unreadable folders. The album
						// row is inserted only after this check, so those entries leave no empty
						// album behind.
						File[] listFileMedia = file2.listFiles();
						if (listFileMedia == null) {
							continue;
						}
						dbHelper.insertAlbum(album);
						for (File file3 : listFileMedia) {
							// Thumbnail files are not media; they are skipped here and found again
							// later by appending ".Glus_Thumb" to the media path.
							if (file3.getAbsolutePath().indexOf(".Glus_Thumb") != -1) {
								continue;
							}
							ModelMedia media = new ModelMedia();
							String nameMediaStock = null;
							// ".GlusV" is tested first because ".Glus" is its prefix. For example,
							// "clip.mp4.GlusV" becomes a video (type 2) with stock name
							// "clip.mp4", and "a.jpg.Glus" becomes an image (type 1) named
							// "a.jpg".
							if (file3.getAbsolutePath().indexOf(".GlusV") != -1) {
								media.setTypeMedia(2);
								nameMediaStock = file3.getName().replace(".GlusV", "");
							} else {
								media.setTypeMedia(1);
								nameMediaStock = file3.getName().replace(".Glus", "");
							}
							media.setPathMediaHidden(file3.getAbsolutePath());
							// The original location is not recorded anywhere in the folder, so the
							// stock path is rebuilt as DCIM/<album>/<name>. getPathStock also
							// creates that folder as a side effect.
							media.setPathMediaStock(getPathStock(album.getNameAlbum()) + File.separator + nameMediaStock);
							media.setNameMedia(nameMediaStock);
							media.setIdAlbum(album.getIdAlbum());
							// The original date is not known, so the row stores the restore time
							// in milliseconds as a string.
							media.setDate(System.currentTimeMillis() + "");
							dbHelper.insertMedia(media);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the absolute path of DCIM/<nameAlbum> in public external storage and creates it when
	 * absent. The mkdirs result is ignored, so the path comes back even if creation failed.
	 */
	public static String getPathStock(String nameAlbum) {
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File filePath = new File(path, nameAlbum);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return filePath.getAbsolutePath();
	}

	/**
	 * The MIME type comes from the URI's extension. A URI that checkIsImage and checkIsVideo both
	 * reject leaves the intent untyped. Request code 10 is what the activity receives in
	 * onActivityResult when the chooser returns.
	 */
	public static void shareFile(Activity activity, Uri uri) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		String path = uri.toString();
		if (checkIsImage(path)) {
			shareIntent.setType("image/*");
		} else if (checkIsVideo(path)) {
			shareIntent.setType("video/*");
		}
		activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share)), 10);
	}

	public static void shareFileMultiple(Activity activity, ArrayList<Uri> arrUri) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrUri);
		boolean isExistsImage = false;
		boolean isExistsVideo = false;
		for (Uri uri : arrUri) {
			if (checkIsImage(uri.toString())) {
				isExistsImage = true;
			}
			if (checkIsVideo(uri.toString())) {
				isExistsVideo = true;
			}
		}
		if (isExistsImage && !isExistsVideo) {
			shareIntent.setType("image/*");
		} else if (!isExistsImage && isExistsVideo) {
			shareIntent.setType("video/*");
		} else {
			shareIntent.setType("*/*");
		}
		activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share)), 10);
	}

	/**
	 * Only runs on KitKat (API 19) and later; earlier versions leave the window untouched. The
	 * flags are set before the SystemBarTintManager is constructed because that library reads the
	 * window's translucent flags in its constructor to decide which tint views to add.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	public static void setColorStatusBar(Activity activity, int color_bg) {
		// translucent status and navigation bars tinted with the given color
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setTintColor(color_bg);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
		}
	}

	/**
	 * Returns true once more than 86,400,000 ms (24 hours) have passed since the stored timestamp.
	 * For example, stored T and now T+90,000,000 gives true. An unset key reads as 0, so any real
	 * clock time gives true.
	 */
	public static boolean checkIsTimesFakeVersion(Context context) {
		long timeFirst = LongPref.getPreference(context, KEY_VERSION_ORG, 0l);
		long timesNow = System.currentTimeMillis();
		if (timesNow - timeFirst > 86400000L) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the colon-separated MD5 fingerprint of the package's first signing certificate. It
	 * returns null when the package is not installed or reports no signatures, and also when toMD5
	 * fails.
	 */
	public static String getSignatureMd5(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length <= 0) {
				return null;
			}
			return toMD5(packageInfo.signatures[0]);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Parses the raw signature bytes as an X.509 certificate and digests its full DER encoding
	 * with MD5, not just the key. A parse failure or a missing MD5 provider leaves the result
	 * null. The CertificateEncodingException that getEncoded can throw is a CertificateException,
	 * so it lands in the first catch.
	 */
	private static String toMD5(Signature signature) {
		final byte[] rawCert = signature.toByteArray();
		InputStream certStream = new ByteArrayInputStream(rawCert);
		String fingerPrint = null;
		try {
			CertificateFactory certFactory = CertificateFactory.getInstance("X509");
			X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] publicKey = md.digest(x509Cert.getEncoded());
			fingerPrint = toHexString(publicKey);
		} catch (CertificateException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return fingerPrint;
	}

	/**
	 * Joins each byte as two lower-case hex digits separated by colons; for example {0x0A, 0xFF}
	 * gives "0a:ff". The final byte is appended outside the loop so no trailing colon is added. An
	 * empty array makes bytes[n - 1] throw ArrayIndexOutOfBoundsException.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int n = bytes.length;
		for (int i = 0; i < n - 1; i++) {
			appendHex(bytes[i], sb);
			sb.append(":");
		}
		appendHex(bytes[n - 1], sb);
		return sb.toString();
	}

	private static void appendHex(byte b, StringBuilder sb) {
		// Masking with 0xff turns a signed byte into 0 to 255 before formatting; for example -1
		// becomes 255 and then "ff". A single digit such as "a" for 10 is padded to "0a" so every
		// byte takes two characters.
		String st = Integer.toHexString(b & 0xff);
		if (st.length() == 1) {
			sb.append('0');
		}
		sb.append(st);
	}

	/**
	 * Shares hidden media by copying each hidden file into the app's external cache folder under
	 * its plain media name and sharing those copies. With arrAlbums null it copies the given media
	 * list. Otherwise it copies every hidden item of each album, filtered by navigationSelected: 0
	 * for all, 1 for photos, 2 for videos.
	 */
	public static class ShareFileHidden extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		/**
		 * Holds URIs only for copies that succeeded; onPostExecute counts this list to choose
		 * between single and multiple sharing.
		 */
		private ArrayList<Uri> arrUris = new ArrayList<Uri>();
		private File dirCache = null;
		private Activity activity;
		private ArrayList<ModelAlbum> arrAlbums;
		private ArrayList<ModelMedia> arrMedias;
		private int navigationSelected;
		private DbHelper mDbHelper;

		public ShareFileHidden(Activity activity, ArrayList<ModelAlbum> arrAlbums, ArrayList<ModelMedia> arrMedias, int navigationSelected) {
			this.activity = activity;
			this.arrAlbums = arrAlbums;
			this.arrMedias = arrMedias;
			this.navigationSelected = navigationSelected;
			mDbHelper = DbHelper.getInstance(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The cache folder is resolved and created on the UI thread before doInBackground
			// builds output paths from it.
			dirCache = activity.getExternalCacheDir();
			if (!dirCache.exists()) {
				dirCache.mkdirs();
			}
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_photo));
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (arrAlbums == null) {
				for (ModelMedia media : arrMedias) {
					// Naming the copy after the media name restores the real extension, so
					// checkIsImage and checkIsVideo can type the shared file. Two items with the
					// same name overwrite one cache copy.
					String outCache = dirCache.getAbsolutePath() + File.separator + media.getNameMedia();
					String hiddenPath = media.getPathMediaHidden();
					boolean result = Util.copyFile(hiddenPath, outCache);
					if (result) {
						File file = new File(outCache);
						Uri uri = Uri.fromFile(file);
						arrUris.add(uri);
					}
				}
			} else {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMediasNew = null;
					// A navigationSelected value outside 0 to 2 leaves the list null, so that
					// album contributes nothing.
					if (navigationSelected == 0) {
						arrMediasNew = mDbHelper.getAllMedia(album.getIdAlbum());
					} else if (navigationSelected == 1) {
						arrMediasNew = mDbHelper.getAllPhotos(album.getIdAlbum());
					} else if (navigationSelected == 2) {
						arrMediasNew = mDbHelper.getAllVideos(album.getIdAlbum());
					}
					if (arrMediasNew != null && arrMediasNew.size() > 0) {
						for (ModelMedia media : arrMediasNew) {
							String outCache = dirCache.getAbsolutePath() + File.separator + media.getNameMedia();
							String hiddenPath = media.getPathMediaHidden();
							boolean result = Util.copyFile(hiddenPath, outCache);
							if (result) {
								File file = new File(outCache);
								Uri uri = Uri.fromFile(file);
								arrUris.add(uri);
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (arrUris.size() == 1) {
				Util.shareFile(activity, arrUris.get(0));
			} else {
				Util.shareFileMultiple(activity, arrUris);
			}
		}
	}

	/**
	 * Shares stock media straight from their public paths; unlike ShareFileHidden it copies
	 * nothing. Album mode reads the media lists from DbProvider, with the same navigationSelected
	 * filter of 0, 1 or 2.
	 */
	public static class ShareFileStock extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;
		private ArrayList<Uri> arrUris = new ArrayList<Uri>();
		private Activity activity;
		private ArrayList<ModelAlbum> arrAlbums;
		private ArrayList<ModelMedia> arrMedias;
		private int navigationSelected;
		private DbProvider mDbProvider;

		public ShareFileStock(Activity activity, ArrayList<ModelAlbum> arrAlbums, ArrayList<ModelMedia> arrMedias, int navigationSelected) {
			this.activity = activity;
			this.arrAlbums = arrAlbums;
			this.arrMedias = arrMedias;
			this.navigationSelected = navigationSelected;
			mDbProvider = DbProvider.getinstance(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_photo));
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null arrAlbums selects list mode, in which every given item is shared whether or
			// not its file still exists.
			if (arrAlbums == null) {
				for (ModelMedia modelMedia : arrMedias) {
					File file = new File(modelMedia.getPathMediaStock());
					Uri uri = Uri.fromFile(file);
					arrUris.add(uri);
				}
			} else {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMediasNew = null;
					// navigationSelected picks the DbProvider query; any other value skips the
					// album.
					if (navigationSelected == 0) {
						arrMediasNew = mDbProvider.getAllMedias(album.getIdAlbum());
					} else if (navigationSelected == 1) {
						arrMediasNew = mDbProvider.getAllPhotos(album.getIdAlbum());
					} else if (navigationSelected == 2) {
						arrMediasNew = mDbProvider.getAllVideos(album.getIdAlbum());
					}
					if (arrMediasNew != null && arrMediasNew.size() > 0) {
						for (ModelMedia modelMedia : arrMediasNew) {
							File file = new File(modelMedia.getPathMediaStock());
							Uri uri = Uri.fromFile(file);
							arrUris.add(uri);
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (arrUris.size() == 1) {
				Util.shareFile(activity, arrUris.get(0));
			} else {
				Util.shareFileMultiple(activity, arrUris);
			}
		}
	}

	/**
	 * Hides stock media in one of two modes. In list mode every item is moved into one hidden
	 * album named after the first item's album. In album mode, all matching media of each given
	 * stock album move into a hidden folder of the same name. Each hidden file gets a suffix and
	 * is recorded in DbHelper, and its DbProvider entry is then deleted.
	 */
	public static class HiddenMedia extends AsyncTask<Void, Integer, Void> {
		private int mProgressStatus = 0;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelMedia> arrMedias;
		private DbHelper mDbHelper;
		private DbProvider mDbProvider;
		private onTask mTask;
		private ProgressDialog progressDialog;
		private ArrayList<ModelAlbum> arrAlbums;
		private long idAlbum;
		private String nameAlbum;
		private String pathAlbum = null;
		private File filePathAlbum = null;
		/**
		 * Storage type comes from the "storage" string preference, defaulting to "1". A
		 * non-numeric value throws NumberFormatException in the constructor.
		 */
		int typeStorage;
		private int navigationSelected;
		private boolean showProgress;

		public HiddenMedia(Activity activity, ArrayList<ModelMedia> arrMedias, ArrayList<ModelAlbum> arrAlbums, int navigationSelected, boolean showProgress, onTask task) {
			this.activity = activity;
			this.arrMedias = arrMedias;
			this.mDbHelper = DbHelper.getInstance(activity);
			this.mDbProvider = DbProvider.getinstance(activity);
			this.mTask = task;
			this.arrAlbums = arrAlbums;
			this.navigationSelected = navigationSelected;
			this.showProgress = showProgress;
			typeStorage = Integer.parseInt(StringPref.getPreference(activity, "storage", "1"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The count must use the same filter as doInBackground, because the work loop there
			// runs until mProgressStatus reaches sumMedia.
			if (arrAlbums != null) {
				if (navigationSelected == 0) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllMedias(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else if (navigationSelected == 1) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllPhotos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllVideos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				}
			} else {
				sumMedia = arrMedias.size();
			}
			if (showProgress) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMax(sumMedia);
				progressDialog.setMessage(activity.getString(R.string.hiding_media));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
			// List mode takes the album id and name from the first item, on the assumption that
			// every given item comes from that album. It then prepares the hidden folder and row
			// before doInBackground runs.
			if (arrMedias != null && arrMedias.size() > 0) {
				idAlbum = arrMedias.get(0).getIdAlbum();
				nameAlbum = arrMedias.get(0).getNameAlbum();
				filePathAlbum = new File(Config.getPathFinal(typeStorage), nameAlbum);
				pathAlbum = filePathAlbum.getAbsolutePath();
				ModelAlbum album = new ModelAlbum();
				album.setNameAlbum(nameAlbum);
				album.setPathAlbum(pathAlbum);
				album.setTypeStorage(typeStorage);
				album.setIdAlbum(idAlbum);
				// A newly created folder gets its row only if mkdirs succeeded. For an existing
				// folder, the row is inserted when missing; otherwise idAlbum switches to the
				// stored id so the hidden media join that row.
				if (!filePathAlbum.exists()) {
					boolean result = filePathAlbum.mkdirs();
					if (result) {
						mDbHelper.insertAlbum(album);
					}
				} else {
					boolean isExists = mDbHelper.checkExistsAlbum(nameAlbum);
					if (!isExists) {
						mDbHelper.insertAlbum(album);
					} else {
						idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
					}
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each hideMedia call adds one to mProgressStatus per item. When the counts from
			// onPreExecute match the items found here, a single pass ends the loop.
			while (mProgressStatus < sumMedia) {
				if (arrAlbums != null && arrAlbums.size() > 0) {
					for (ModelAlbum album : arrAlbums) {
						idAlbum = album.getIdAlbum();
						nameAlbum = album.getNameAlbum();
						ArrayList<ModelMedia> arrMedias;
						// Each stock album's hidden folder is <hidden root for typeStorage>/<album
						// name>. The album object is updated so an insert records that path and
						// type.
						filePathAlbum = new File(Config.getPathFinal(typeStorage), album.getNameAlbum());
						pathAlbum = filePathAlbum.getAbsolutePath();
						album.setPathAlbum(pathAlbum);
						album.setTypeStorage(typeStorage);
						if (!filePathAlbum.exists()) {
							boolean result = filePathAlbum.mkdirs();
							if (result) {
								mDbHelper.insertAlbum(album);
							}
						} else {
							boolean isExists = mDbHelper.checkExistsAlbum(nameAlbum);
							if (!isExists) {
								mDbHelper.insertAlbum(album);
							} else {
								idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
							}
						}
						// The query uses album.getIdAlbum(), the stock album id. The idAlbum field
						// may by now hold the hidden album's stored id, and that field is the id
						// the new hidden rows receive.
						if (navigationSelected == 0) {
							arrMedias = mDbProvider.getAllMedias(album.getIdAlbum());
						} else if (navigationSelected == 1) {
							arrMedias = mDbProvider.getAllPhotos(album.getIdAlbum());
						} else {
							arrMedias = mDbProvider.getAllVideos(album.getIdAlbum());
						}
						if (arrMedias != null && arrMedias.size() > 0) {
							// The local arrMedias declared in this loop shadows the field, so
							// onPostExecute still sees the list passed to the constructor (null in
							// album mode).
							hideMedia(activity, arrMedias, idAlbum, pathAlbum);
						}
					}
				} else if (arrMedias != null && arrMedias.size() > 0) {
					hideMedia(activity, arrMedias, idAlbum, pathAlbum);
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (showProgress) {
				// The value comes from the shared counter rather than from values, so a late
				// update still shows the latest count.
				progressDialog.setProgress(mProgressStatus);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (showProgress) {
				progressDialog.dismiss();
			}
			// The callback gets the constructor's list, whose items hideMedia has updated with
			// hidden paths and types when their moves succeeded.
			mTask.onTaskComplete(arrMedias);
		}

		/**
		 * Handles each item in turn: it advances the counter, builds the hidden path with the
		 * right suffix and writes a thumbnail for images. It then moves the file by rename,
		 * falling back to copy and delete. Only a completed move records the hidden row and
		 * removes the media-store entry.
		 */
		public void hideMedia(Activity activity, ArrayList<ModelMedia> arrMedias, long idAlbum, String pathAlbum) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					if (showProgress) {
						publishProgress(mProgressStatus);
					}
				} catch (Exception e) {
				}
				File fileIn = new File(media.getPathMediaStock());
				String pathMediaHidden = null;
				File fileOut = null;
				if (media.isVideo) {
					// For example, a video "clip.mp4" in album path P becomes P/clip.mp4.GlusV; an
					// image "a.jpg" becomes P/a.jpg.Glus with its thumbnail at
					// P/a.jpg.Glus.Glus_Thumb.
					pathMediaHidden = pathAlbum + File.separator + media.getNameMedia() + ".GlusV";
					fileOut = new File(pathMediaHidden);
				} else {
					pathMediaHidden = pathAlbum + File.separator + media.getNameMedia() + ".Glus";
					fileOut = new File(pathMediaHidden);
				}
				// create file thumbs image if file is image
				if (!(media.isVideo())) {
					Bitmap bitmapThumb = null;
					try {
						// The thumbnail is fetched by media-store id while the stock entry still
						// exists, which is why it comes before the move. Its size is bounded by
						// the max_size_thumb integer resource, and it is saved as PNG, where the
						// quality value 100 has no effect.
						bitmapThumb = BitmapUtils.getThumbnailById(activity, media.getIdMedia(), activity.getResources().getInteger(R.integer.max_size_thumb), false);
						if (bitmapThumb != null) {
							File fileThumb = new File(pathMediaHidden + ".Glus_Thumb");
							try {
								FileOutputStream mStream = new FileOutputStream(fileThumb);
								bitmapThumb.compress(Bitmap.CompressFormat.PNG, 100, mStream);
								mStream.flush();
								mStream.close();
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// renameTo only works within one filesystem. When it fails, the copy runs, and the
				// source is deleted only if the copy succeeded and the destination exists.
				boolean result = fileIn.renameTo(fileOut);
				if (!result) {
					boolean copy = Util.copyFile(fileIn.getAbsolutePath(), fileOut.getAbsolutePath());
					if (copy) {
						if(fileOut.exists()) {
							fileIn.delete();
							result = true;
						}
					}
				}
				// When the move fails, nothing is recorded and the stock file and provider row
				// stay. A thumbnail written above remains on disk.
				if (result) {
					media.setIdAlbum(idAlbum);
					media.setPathMediaHidden(pathMediaHidden);
					if (media.isVideo) {
						media.setTypeMedia(2);
						// The hidden row is inserted before the provider entry is deleted.
						mDbHelper.insertMedia(media);
						mDbProvider.deleteVideosProvider(media.getIdMedia());
					} else {
						media.setTypeMedia(1);
						mDbHelper.insertMedia(media);
						mDbProvider.deletePhotosProvider(media.getIdMedia());
					}
				}
			}
		}
	}

	/**
	 * Hides a given media list into one named album, as used from an album screen. If the caller
	 * has no album id, it reuses a stored row with the same name or creates a new one. The file
	 * and database steps match HiddenMedia.hideMedia, but any exception on one item is swallowed
	 * and the loop moves on.
	 */
	public static class HiddenMediaInAlbumView extends AsyncTask<Void, Integer, Void> {
		private int mProgressStatus = 0;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelMedia> arrMedias;
		private DbHelper mDbHelper;
		private DbProvider mDbProvider;
		private onTask mTask;
		private ProgressDialog progressDialog;
		private long idAlbum;
		private String nameAlbum;
		private String pathAlbum = null;
		private boolean showProgress;
		private int typeStorage;

		public HiddenMediaInAlbumView(Activity activity, long idAlbum, String nameAlbum, ArrayList<ModelMedia> arrMedia, boolean showProgress, onTask task) {
			this.activity = activity;
			this.arrMedias = arrMedia;
			this.idAlbum = idAlbum;
			this.nameAlbum = nameAlbum;
			this.mDbHelper = DbHelper.getInstance(activity);
			this.mDbProvider = DbProvider.getinstance(activity);
			this.mTask = task;
			this.showProgress = showProgress;
			typeStorage = Integer.parseInt(StringPref.getPreference(activity, "storage", "1"));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The hidden folder is created up front; the mkdirs result is not checked.
			File filePathAlbum = new File(Config.getPathFinal(typeStorage), nameAlbum);
			if (!filePathAlbum.exists()) {
				filePathAlbum.mkdirs();
			}
			ModelAlbum album = new ModelAlbum();
			pathAlbum = filePathAlbum.getAbsolutePath();
			album.setPathAlbum(pathAlbum);
			album.setNameAlbum(nameAlbum);
			album.setTypeStorage(typeStorage);
			// Only -1 or 0 count as "no id". A caller-supplied id is used as is, and no album row
			// is inserted for it here.
			if (idAlbum == -1 || idAlbum == 0) {
				if (mDbHelper.checkExistsAlbum(nameAlbum)) {
					idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
					album.setIdAlbum(idAlbum);
				} else {
					// A fresh album gets a random long id that is not checked for collisions.
					idAlbum = new Random().nextLong();
					album.setIdAlbum(idAlbum);
					mDbHelper.insertAlbum(album);
				}
			}
			sumMedia = arrMedias.size();
			if (showProgress) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMax(sumMedia);
				progressDialog.setMessage(activity.getString(R.string.hiding_media));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Files are moved only when a name is present and the id is not -1.
			while (mProgressStatus < sumMedia) {
				if (nameAlbum != null) {
					if (idAlbum != -1) {
						hideMedia(activity, arrMedias, idAlbum, pathAlbum);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (showProgress) {
				progressDialog.setProgress(mProgressStatus);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (showProgress) {
				progressDialog.dismiss();
			}
			mTask.onTaskComplete(arrMedias);
		}

		public void hideMedia(Activity activity, ArrayList<ModelMedia> arrMedias, long idAlbum, String pathAlbum) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					// Progress is published whether or not the dialog exists; onProgressUpdate
					// checks showProgress before touching it.
					publishProgress(mProgressStatus);
				} catch (Exception e) {
				}
				File fileIn = new File(media.getPathMediaStock());
				File fileOut = null;
				String pathMediaHidden = null;
				if (media.isVideo) {
					pathMediaHidden = pathAlbum + File.separator + media.getNameMedia() + ".GlusV";
					fileOut = new File(pathMediaHidden);
				} else {
					pathMediaHidden = pathAlbum + File.separator + media.getNameMedia() + ".Glus";
					fileOut = new File(pathMediaHidden);
				}
				// create file thumbs image if file is image
				if (!(media.isVideo())) {
					Bitmap bitmapThumb = null;
					try {
						bitmapThumb = BitmapUtils.getThumbnailById(activity, media.getIdMedia(), activity.getResources().getInteger(R.integer.max_size_thumb), false);
						if (bitmapThumb != null) {
							File fileThumb = new File(pathMediaHidden + ".Glus_Thumb");
							try {
								FileOutputStream mStream = new FileOutputStream(fileThumb);
								bitmapThumb.compress(Bitmap.CompressFormat.PNG, 100, mStream);
								mStream.flush();
								mStream.close();
							} catch (FileNotFoundException e) {
							} catch (IOException e) {
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A failure on one item is caught here so the remaining items are still processed.
				try {
					boolean result = fileIn.renameTo(fileOut);
					if (!result) {
						boolean copy = Util.copyFile(fileIn.getAbsolutePath(), fileOut.getAbsolutePath());
						if (copy) {
							if (fileOut.exists()) {
								fileIn.delete();
								result = true;
							}
						}
					}
					if (result) {
						media.setIdAlbum(idAlbum);
						media.setPathMediaHidden(pathMediaHidden);
						if (media.isVideo) {
							media.setTypeMedia(2);
							// Here the provider entry is deleted before the hidden row is
							// inserted, the reverse of the order in HiddenMedia.
							mDbProvider.deleteVideosProvider(media.getIdMedia());
							mDbHelper.insertMedia(media);
						} else {
							media.setTypeMedia(1);
							mDbProvider.deletePhotosProvider(media.getIdMedia());
							mDbHelper.insertMedia(media);
						}
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Moves hidden media back to their recorded stock paths, deletes their hidden rows and
	 * registers them again with DbProvider. In album mode it processes each album's matching media
	 * and then removes any album row and folder that no longer hold media.
	 */
	public static class UnHideMedia extends AsyncTask<Void, Integer, Void> {
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelAlbum> arrAlbums;
		private ArrayList<ModelMedia> arrMedias;
		private String pathAlbumStock = null;
		private onTask mTask;
		private ProgressDialog progressDialog;
		private DbHelper mDbHelper;
		private DbProvider mDbProvider;
		private int mProgressStatus = 0;
		private int navigationSelected;
		private boolean showProgress;

		public UnHideMedia(Activity activity, ArrayList<ModelMedia> arrMedias, ArrayList<ModelAlbum> arrAlbums, int navigationSelected, boolean showProgress, onTask task) {
			this.mTask = task;
			this.activity = activity;
			this.arrAlbums = arrAlbums;
			this.arrMedias = arrMedias;
			this.mDbHelper = DbHelper.getInstance(activity);
			this.mDbProvider = DbProvider.getinstance(activity);
			this.navigationSelected = navigationSelected;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (arrAlbums != null) {
				if (navigationSelected == 0) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else if (navigationSelected == 1) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllPhotos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllVideos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				}
			} else {
				sumMedia = arrMedias.size();
			}
			if (showProgress) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMax(sumMedia);
				progressDialog.setMessage(activity.getString(R.string.unhiding_media));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
			// The stock folder is found by removing the media name from the first item's stock
			// path; for example, "/sdcard/DCIM/Trip/a.jpg" minus "a.jpg" gives
			// "/sdcard/DCIM/Trip/". If the name is not in the path, the localized "photos" string
			// is used as a relative path instead.
			if (arrMedias != null && arrMedias.size() > 0) {
				String pathMediaStock = arrMedias.get(0).getPathMediaStock();
				String nameMediaStock = arrMedias.get(0).getNameMedia();
				try {
					if (!TextUtils.isEmpty(pathMediaStock) && !TextUtils.isEmpty(nameMediaStock) && pathMediaStock.indexOf(nameMediaStock) != -1) {
						pathAlbumStock = pathMediaStock.replace(nameMediaStock, "");
					} else {
						pathAlbumStock = activity.getString(R.string.photos);
					}
					File fileAlbumStock = new File(pathAlbumStock);
					fileAlbumStock.mkdirs();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Album mode assigns each album's list to the arrMedias field, so onPostExecute hands
			// the callback the last album's list.
			if (arrAlbums != null && arrAlbums.size() > 0) {
				for (ModelAlbum album : arrAlbums) {
					if (navigationSelected == 0) {
						arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
					} else if (navigationSelected == 1) {
						arrMedias = mDbHelper.getAllPhotos(album.getIdAlbum());
					} else {
						arrMedias = mDbHelper.getAllVideos(album.getIdAlbum());
					}
					if (arrMedias != null && arrMedias.size() > 0) {
						String pathMediaStock = arrMedias.get(0).getPathMediaStock();
						String nameMediaStock = arrMedias.get(0).getNameMedia();
						if (!TextUtils.isEmpty(pathMediaStock) && !TextUtils.isEmpty(nameMediaStock) && pathMediaStock.indexOf(nameMediaStock) != -1) {
							pathAlbumStock = pathMediaStock.replace(nameMediaStock, "");
						} else {
							pathAlbumStock = activity.getString(R.string.photos);
						}
						File fileAlbumStock = new File(pathAlbumStock);
						fileAlbumStock.mkdirs();
					}
					// After unhiding, the album is checked against all hidden media, not only the
					// filtered type, so the row goes only when nothing is left. File.delete on a
					// folder succeeds only when it is empty.
					if (arrMedias != null) {
						unhideMedia(activity, arrMedias, mTask);
						File filePathAlbum = new File(album.getPathAlbum());
						ArrayList<ModelMedia> arrMediaNew = mDbHelper.getAllMedia(album.getIdAlbum());
						if (arrMediaNew.size() == 0) {
							mDbHelper.deleteAlbumById(album.getIdAlbum());
							filePathAlbum.delete();
						}
					}
				}
			} else {
				// List mode never removes albums, even when this empties one.
				unhideMedia(activity, arrMedias, mTask);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (showProgress) {
				progressDialog.setProgress(mProgressStatus);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (showProgress) {
				progressDialog.dismiss();
			}
			mTask.onTaskComplete(arrMedias);
		}

		/**
		 * Renames each hidden file back to its stock path and falls back to copy and delete when
		 * the rename fails. The thumbnail is deleted in both success branches. A successful move
		 * deletes the hidden row and inserts a provider entry with the media's name, stock path,
		 * date and video flag.
		 */
		private void unhideMedia(Activity activity, ArrayList<ModelMedia> arrMedias, onTask mTask) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					if (showProgress) {
						publishProgress(mProgressStatus);
					}
				} catch (Exception e) {
				}
				// The parent of this path must exist for the rename or the copy to succeed. Only
				// the first item's folder is created beforehand, so items stored in other folders
				// depend on those folders still existing.
				File fileStock = new File(media.getPathMediaStock());
				File fileHidden = new File(media.getPathMediaHidden());
				File fileHiddenThumb = new File(media.getPathMediaHidden() + ".Glus_Thumb");
				boolean result = fileHidden.renameTo(fileStock);
				if (!result) {
					boolean copy = Util.copyFile(media.getPathMediaHidden(), media.getPathMediaStock());
					if (copy) {
						if (fileStock.exists()) {
							fileHidden.delete();
							fileHiddenThumb.delete();
							result = true;
						}
					}
				} else {
					fileHiddenThumb.delete();
				}
				if (result) {
					mDbHelper.deleteMediaById(media.getIdMedia());
					if (media.isVideo) {
						mDbProvider.insertMedia(media.getNameMedia(), media.getPathMediaStock(), media.getDate(), true);
					} else {
						mDbProvider.insertMedia(media.getNameMedia(), media.getPathMediaStock(), media.getDate(), false);
					}
				}
			}
		}
	}

	/**
	 * Deletes every hidden file, its thumbnail and each album folder, then wipes the hidden
	 * database. The file work happens in the background, and the database wipe comes after it on
	 * the UI thread.
	 */
	public static class WipeData extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelAlbum> arrAlbums;
		private onTask mTask;
		private DbHelper mDbHelper;
		private int mProgressStatus = 0;

		public WipeData(Activity activity, onTask mTask) {
			this.activity = activity;
			this.mTask = mTask;
			this.mDbHelper = DbHelper.getInstance(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Albums are loaded on the UI thread so the dialog maximum is known before the
			// background loop starts.
			arrAlbums = mDbHelper.getAllAlbum();
			if (arrAlbums != null) {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
					sumMedia += arrMedias.size();
				}
			}
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMax(sumMedia);
			progressDialog.setMessage(activity.getString(R.string.deleting_media));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each pass adds one to the counter per media row, so with unchanged data one pass
			// reaches sumMedia.
			while (mProgressStatus < sumMedia) {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
					for (ModelMedia media : arrMedias) {
						mProgressStatus++;
						try {
							publishProgress(mProgressStatus);
						} catch (Exception e) {
						}
						File file = new File(media.getPathMediaHidden());
						file.delete();
						if (!(media.isVideo())) {
							// Only images get a thumbnail deletion, matching the hide tasks, which
							// write thumbnails only for images.
							File fileThumb = new File(media.getPathMediaHidden() + ".Glus_Thumb");
							fileThumb.delete();
						}
					}
					File fileAlbum = new File(album.getPathAlbum());
					// The folder is removed after its files; File.delete only succeeds on an empty
					// directory.
					fileAlbum.delete();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(mProgressStatus);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The database is wiped even when file deletions failed, since their results are
			// ignored. The callback then receives the null task result.
			mDbHelper.wipeDataBase();
			mTask.onTaskComplete(result);
		}
	}

	/**
	 * Moves every hidden album from the other storage type to the root for type_storage. Each file
	 * is copied and the old one deleted, then the media and album rows are updated. No completion
	 * callback is given.
	 */
	public static class MoveMedia extends AsyncTask<Void, Integer, Void> {
		private int sumMedia;
		private int mProgressStatus = 0;
		private Activity activity;
		private DbHelper mDbHelper;
		ArrayList<ModelAlbum> arrAlbums;
		private ProgressDialog progressDialog;
		private int type_storage;

		public MoveMedia(Activity activity, int type_storage) {
			this.activity = activity;
			this.mDbHelper = DbHelper.getInstance(activity);
			this.type_storage = type_storage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Target 1 selects albums stored as type 2 and any other target selects type 1, so
			// albums already on the target are left alone.
			if (type_storage == 1) {
				arrAlbums = mDbHelper.getAllAlbum(2);
			} else {
				arrAlbums = mDbHelper.getAllAlbum(1);
			}
			for (ModelAlbum album : arrAlbums) {
				ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
				sumMedia += arrMedias.size();
			}
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMax(sumMedia);
			progressDialog.setMessage(activity.getString(R.string.moving_media));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgress(0);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ModelAlbum album : arrAlbums) {
				ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
				File fileNewPath = new File(Config.getPathFinal(type_storage), album.getNameAlbum());
				String newPathAlbum = fileNewPath.getAbsolutePath();
				if (!fileNewPath.exists()) {
					fileNewPath.mkdirs();
				}
				for (ModelMedia media : arrMedias) {
					mProgressStatus++;
					try {
						publishProgress(mProgressStatus);
					} catch (Exception e) {
					}
					String newPathMedia;
					if (media.isVideo()) {
						newPathMedia = newPathAlbum + File.separator + media.getNameMedia() + ".GlusV";
					} else {
						newPathMedia = newPathAlbum + File.separator + media.getNameMedia() + ".Glus";
					}
					String oldPathMedia = media.getPathMediaHidden();
					// Copy and delete are used instead of renameTo. The thumbnail is copied only
					// after the main file succeeds. For a video the thumbnail copy returns false
					// because none exists, so nothing further is deleted.
					boolean result = Util.copyFile(oldPathMedia, newPathMedia);
					if (result) {
						// The check is on the album folder, not the copied file, before the old
						// file is deleted.
						if (fileNewPath.exists()) {
							File fileOldMedia = new File(oldPathMedia);
							fileOldMedia.delete();
							boolean resultThumb = Util.copyFile(oldPathMedia + ".Glus_Thumb", newPathMedia + ".Glus_Thumb");
							if (resultThumb) {
								File fileOldMediaThumb = new File(oldPathMedia + ".Glus_Thumb");
								fileOldMediaThumb.delete();
							}
							// Only items that copied successfully get the new path; a failed item
							// keeps its old path in the database.
							media.setPathMediaHidden(newPathMedia);
							mDbHelper.updateMedia(media);
						}
					}
				}
				// The album row takes the new path and type even if some of its media failed to
				// copy.
				album.setPathAlbum(newPathAlbum);
				album.setTypeStorage(type_storage);
				mDbHelper.updateAlbum(album);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(mProgressStatus);

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
		}

	}

	/**
	 * Deletes stock media files and their DbProvider entries, either for a given list or for every
	 * matching item in each given album, using the same navigationSelected filter as the other
	 * tasks.
	 */
	public static class DeleteMediaStock extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		private int mProgressStatus = 0;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelMedia> arrMedias;
		private ArrayList<ModelAlbum> arrAlbums;
		private onTask task;
		private DbProvider mDbProvider;
		private boolean showProgress;
		private int navigationSelected;

		public DeleteMediaStock(Activity activity, ArrayList<ModelMedia> arrMedias, ArrayList<ModelAlbum> arrAlbums, int navigationSelected, boolean showProgress, onTask task) {
			this.activity = activity;
			this.arrAlbums = arrAlbums;
			this.arrMedias = arrMedias;
			this.task = task;
			this.mDbProvider = DbProvider.getinstance(activity);
			this.navigationSelected = navigationSelected;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (arrAlbums != null) {
				if (navigationSelected == 0) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllMedias(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else if (navigationSelected == 1) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllPhotos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbProvider.getAllVideos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				}
			} else {
				sumMedia = arrMedias.size();
			}
			if (showProgress) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(R.string.deleting_media));
				progressDialog.setMax(sumMedia);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (arrAlbums != null && arrAlbums.size() > 0) {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMedias;
					if (navigationSelected == 0) {
						arrMedias = mDbProvider.getAllMedias(album.getIdAlbum());
					} else if (navigationSelected == 1) {
						arrMedias = mDbProvider.getAllPhotos(album.getIdAlbum());
					} else {
						arrMedias = mDbProvider.getAllVideos(album.getIdAlbum());
					}
					if (arrMedias != null) {
						// The local list shadows the field, so the callback later gets the
						// constructor's list.
						deleteMediaStock(arrMedias);
					}
				}
			} else {
				deleteMediaStock(arrMedias);
			}
			return null;
		}

		private void deleteMediaStock(ArrayList<ModelMedia> arrMedias) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					if (showProgress) {
						publishProgress(mProgressStatus);
					}
				} catch (Exception e) {
				}
				// The delete result is ignored, so the provider entry is removed even when the
				// file could not be deleted.
				File pathPhoto = new File(media.getPathMediaStock());
				pathPhoto.delete();
				if (media.isVideo()) {
					mDbProvider.deleteVideosProvider(media.getIdMedia());
				} else {
					mDbProvider.deletePhotosProvider(media.getIdMedia());
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (showProgress) {
				progressDialog.setProgress(mProgressStatus);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (showProgress) {
				progressDialog.dismiss();
			}
			// In album mode this is the list passed to the constructor, which may be null.
			task.onTaskComplete(arrMedias);
		}

	}

	/**
	 * Deletes hidden media files, their thumbnails and their DbHelper rows, for a given list or
	 * for each given album's matching media. In album mode it also removes an album once it holds
	 * no media.
	 */
	public static class DeleteMediaHidden extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		private int mProgressStatus = 0;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelMedia> arrMedias;
		private ArrayList<ModelAlbum> arrAlbums;
		private onTask task;
		private DbHelper mDbHelper;
		private int navigationSelected;
		private boolean showProgress;

		public DeleteMediaHidden(Activity activity, ArrayList<ModelMedia> arrMedias, ArrayList<ModelAlbum> arrAlbums, int navigationSelected, boolean showProgress, onTask task) {
			this.activity = activity;
			this.arrAlbums = arrAlbums;
			this.arrMedias = arrMedias;
			this.task = task;
			this.mDbHelper = DbHelper.getInstance(activity);
			this.navigationSelected = navigationSelected;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (arrAlbums != null) {
				if (navigationSelected == 0) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else if (navigationSelected == 1) {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllPhotos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				} else {
					for (ModelAlbum album : arrAlbums) {
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllVideos(album.getIdAlbum());
						sumMedia += arrMedias.size();
					}
				}
			} else {
				sumMedia = arrMedias.size();
			}
			if (showProgress) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getString(R.string.deleting_media));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
				progressDialog.setMax(sumMedia);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (arrAlbums != null && arrAlbums.size() > 0) {
				for (ModelAlbum album : arrAlbums) {
					ArrayList<ModelMedia> arrMedias;
					if (navigationSelected == 0) {
						arrMedias = mDbHelper.getAllMedia(album.getIdAlbum());
					} else if (navigationSelected == 1) {
						arrMedias = mDbHelper.getAllPhotos(album.getIdAlbum());
					} else {
						arrMedias = mDbHelper.getAllVideos(album.getIdAlbum());
					}
					if (arrMedias != null) {
						deleteMediaHidden(arrMedias);
						// The album row and folder are removed once no media of either type is
						// left in it. The folder delete succeeds only if it is empty.
						if (mDbHelper.getAllMedia(album.getIdAlbum()).isEmpty()) {
							mDbHelper.deleteAlbumById(album.getIdAlbum());
							File filePathAlbum = new File(album.getPathAlbum());
							filePathAlbum.delete();
						}
					}
				}
			} else {
				deleteMediaHidden(arrMedias);
			}
			return null;
		}

		/**
		 * Removes the hidden file, its row and its thumbnail.
		 */
		private void deleteMediaHidden(ArrayList<ModelMedia> arrMedias) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					if (showProgress) {
						publishProgress(mProgressStatus);
					}
				} catch (Exception e) {
				}
				// The row is deleted whatever the file delete returns. The thumbnail delete is
				// also tried for videos and does nothing when no thumbnail exists.
				File pathPhoto = new File(media.getPathMediaHidden());
				pathPhoto.delete();
				mDbHelper.deleteMediaById(media.getIdMedia());
				File pathPhotoThumb = new File(media.getPathMediaHidden() + ".Glus_Thumb");
				pathPhotoThumb.delete();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (showProgress) {
				progressDialog.setProgress(mProgressStatus);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (showProgress) {
				progressDialog.dismiss();
			}
			// Album mode does not reassign the field, so the callback gets the constructor's list.
			task.onTaskComplete(arrMedias);
		}
	}

	/**
	 * Runs checkAndRestoreAlbum in the background behind a non-cancelable dialog, then shows an
	 * informational alert with an OK button.
	 */
	public static class RestoreLostMedia extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mProgressDialog;
		private Activity mActivity;

		public RestoreLostMedia(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(mActivity.getString(R.string.check_restore));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The activity serves as the Context for DbHelper and string lookup while the database
			// and file scan run off the UI thread.
			Util.checkAndRestoreAlbum(mActivity);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// The alert appears after every restore attempt, whether or not any album was found.
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(mActivity.getString(R.string.warring_not_support_kitkat));
			builder.setPositiveButton(mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Reassigns media to another album by updating their album id in DbHelper. No files move, so
	 * the hidden files stay in their original folders, and the progress message reuses the
	 * hiding_media string.
	 */
	public static class MoveMediaToANotherAlbum extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog;
		private int mProgressStatus = 0;
		private int sumMedia = 0;
		private Activity activity;
		private ArrayList<ModelMedia> arrMedias;
		private ModelAlbum toAlbum;
		private onTask task;
		private DbHelper mDbHelper;

		public MoveMediaToANotherAlbum(Activity activity, ArrayList<ModelMedia> arrMedias, ModelAlbum toAlbum, onTask task) {
			this.activity = activity;
			this.arrMedias = arrMedias;
			this.toAlbum = toAlbum;
			this.task = task;
			this.mDbHelper = DbHelper.getInstance(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sumMedia = arrMedias.size();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMax(sumMedia);
			progressDialog.setMessage(activity.getString(R.string.hiding_media));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgressDrawable(Util.getDrawableTheme(activity));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgress(0);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ModelMedia media : arrMedias) {
				mProgressStatus++;
				try {
					publishProgress(mProgressStatus);
				} catch (Exception e) {
				}
				// The caller's ModelMedia objects are changed in place, so the list handed to the
				// callback already carries the new album id.
				media.setIdAlbum(toAlbum.getIdAlbum());
				mDbHelper.updateMedia(media);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressDialog.setProgress(mProgressStatus);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			task.onTaskComplete(arrMedias);
		}
	}
}
