/*
 * Backs up the app's hidden media to a Dropbox app folder and restores it, running each operation
 * as an AsyncTask that shares one DropboxAPI client. The shared instance builds an
 * AndroidAuthSession from the app key pair and reuses a stored access token pair from preferences
 * when both halves exist. Backup walks every album and media row from DbHelper and uploads each
 * hidden file to "backupName/album/name+marker@gplus@id". Restore reads that layout back, parses
 * the id after the marker, downloads into the local album folder, inserts database rows and
 * broadcasts albums and media as they arrive. LoadBackup lists top-level folders as backups, and
 * outcomes are reported through notifications that open FragmentActivityMain.
 */
package com.teltato.gallery.backup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.teltato.gallery.FragmentActivityMain;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.interfaces.MInterface;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelBackup;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Config;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DropboxAPICore {

	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	/**
	 * With APP_FOLDER access, every path used here is relative to the app's own folder, so "/" in
	 * LoadBackup is that folder's root.
	 */
	final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Backup and restore use different notification ids, so one does not replace the other, while
	 * a later notification of the same kind replaces the earlier one.
	 */
	private static final int ID_NOTIFICATION_BACKUP = 1;
	private static final int ID_NOTIFICATION_RESTORE = 2;

	/**
	 * Static, but reassigned with the same two constants on every construction.
	 */
	private static AppKeyPair appKeys;
	public AndroidAuthSession session;
	public DropboxAPI<AndroidAuthSession> mDropboxAPI;
	private Context context;
	/**
	 * Holds the Context from the first getInstance call for the life of the process.
	 */
	public static DropboxAPICore dropboxAPICore = null;

	/**
	 * If either stored token half is missing, the session starts unlinked and startAuthentication
	 * must run before any API call succeeds.
	 */
	public DropboxAPICore(Context context) {
		this.context = context;
		appKeys = new AppKeyPair(APP_KEY, APP_SECRET);

		// Get key and secret key from SharePreference
		String key = StringPref.getPreference(context, "key_key_dropbox",
				null);
		String keySecret = StringPref.getPreference(context,
				"key_secret_dropbox", null);

		if (key != null && keySecret != null) {

			AccessTokenPair accessToken = new AccessTokenPair(key, keySecret);
			session = new AndroidAuthSession(appKeys, ACCESS_TYPE, accessToken);
		} else {

			session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
		}
		mDropboxAPI = new DropboxAPI<AndroidAuthSession>(session);

	}

	/**
	 * Only the first call's context is used; later calls return the cached instance and ignore
	 * their argument.
	 */
	public static DropboxAPICore getInstance(Context context) {
		if (dropboxAPICore == null) {
			synchronized (DropboxAPICore.class) {
				dropboxAPICore = new DropboxAPICore(context);
			}
		}
		return dropboxAPICore;
	}

	/**
	 * Uses the session inside mDropboxAPI, which is the same object as the session field unless
	 * one of the setters below has replaced one of them.
	 */
	public void startAuthentication(Activity context) {
		mDropboxAPI.getSession().startAuthentication(context);
	}

	public DropboxAPI<AndroidAuthSession> getmDropboxAPI() {
		return mDropboxAPI;
	}

	/**
	 * Backup, restore and listing all go through mDropboxAPI, so replacing it here redirects every
	 * later task, while the session field is left unchanged.
	 */
	public void setmDropboxAPI(DropboxAPI<AndroidAuthSession> mDropboxAPI) {
		this.mDropboxAPI = mDropboxAPI;
	}

	public AndroidAuthSession getSession() {
		return session;
	}

	public void setSession(AndroidAuthSession session) {
		this.session = session;
	}

	/**
	 * Reads preferences only: true when both token halves are stored, whatever the state of the
	 * live session.
	 */
	public boolean checkIsAuthentication() {
		String key = StringPref.getPreference(context, "key_key_dropbox",
				null);
		String keySecret = StringPref.getPreference(context,
				"key_secret_dropbox", null);
		if (key != null && keySecret != null) {
			if (key != null && keySecret != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is chosen
	 * to let this task run alongside other AsyncTasks.
	 */
	@SuppressLint("NewApi")
	public void backupToDropbox(ActionBarActivity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new BackupToDropbox(activity).execute();
		} else {
			new BackupToDropbox(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@SuppressLint("NewApi")
	public void restoreMerge(ActionBarActivity activity, String pathBackup) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			new RestoreMerge(activity, pathBackup).execute();
		} else {
			new RestoreMerge(activity, pathBackup).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/***
	 * Backup
	 * 
	 */

	private class BackupToDropbox extends AsyncTask<Void, Void, Void> {

		private DropboxAPI.UploadRequest uploadRequest;
		private DbHelper mDbHelper;
		/**
		 * Counts media reached so far, including the one that failed, so a failure on the third
		 * file reports 3.
		 */
		private int sumMedia = 0;
		private String backupName = null;
		private ActionBarActivity activity;

		public BackupToDropbox(ActionBarActivity activity) {
			this.activity = activity;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDbHelper = DbHelper.getInstance(context);
			// Time uses dots rather than colons; each run creates a new top-level folder, and runs
			// started within the same second share one.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"MM-dd-yyyy HH.mm.ss");
			String dateString = dateFormat.format(new Date(System
					.currentTimeMillis()));
			backupName = "Backup_Media_" + dateString;
			// Runs on the UI thread before doInBackground, turning on the indicator that
			// onPostExecute or onCancelled turns off.
			activity.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<ModelAlbum> arrAlbums = mDbHelper.getAllAlbum();
			for (ModelAlbum album : arrAlbums) {
				ArrayList<ModelMedia> arrMedias = mDbHelper
						.getAllMedia(album.getIdAlbum());

				for (ModelMedia media : arrMedias) {
					// A failed upload cancels the task, and nothing more is uploaded.
					if (isCancelled()) {
						return null;
					}
					// Incremented before the upload, which is why failure messages show the
					// position of the failing file.
					sumMedia++;
					String nameMedia = null;
					// The marker and id are what RestoreMerge parses: a video "clip" with id 42
					// becomes "clip.GlusV@gplus@42", a photo "pic" with id 7 becomes
					// "pic.Glus@gplus@7".
					if (media.isVideo()) {
						nameMedia = media.getNameMedia() + ".GlusV" + "@gplus@"
								+ media.getIdMedia();

					} else {
						nameMedia = media.getNameMedia() + ".Glus" + "@gplus@"
								+ media.getIdMedia();

					}

					FileInputStream inputStream = null;
					try {

						File fileMedia = new File(media.getPathMediaHidden());
						inputStream = new FileInputStream(
								fileMedia);

						// The album folder is named from getNameAlbum, and restore later uses that
						// folder name as the album name.
						String pathOnDrop = backupName + "/"
								+ album.getNameAlbum() + "/" + nameMedia;

						// Overwrites any file already at that path; the length comes from the
						// local file, so the whole file is streamed.
						uploadRequest = mDropboxAPI.putFileOverwriteRequest(
								pathOnDrop, inputStream, fileMedia.length(),
								null);
						if (uploadRequest != null) {
							uploadRequest.upload();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// After cancel(true), AsyncTask calls onCancelled instead of
						// onPostExecute, and onCancelled only turns the progress indicator off,
						// so the success notification is not posted.
						cancel(true);
					} catch (DropboxFileSizeException e) {

						// Posted from the background thread with the count of the failing file;
						// cancel then stops the loop at the next media.
						setNotification(
								context,
								ID_NOTIFICATION_BACKUP,
								context.getString(R.string.backup_title_failed),
								String.format(
										context.getString(R.string.file_is_bigger),
										sumMedia));
						cancel(true);

					} catch (DropboxIOException e) {
						setNotification(
								context,
								ID_NOTIFICATION_BACKUP,
								context.getString(R.string.backup_title_failed),
								String.format(
										context.getString(R.string.please_check_connect_internet),
										sumMedia));
						cancel(true);
					} catch (DropboxException e) {
						e.printStackTrace();
						Log.e("DropboxException", e.toString());
						cancel(true);
					} finally {
						// The stream is closed after each file whatever the outcome; a failure on
						// close is ignored.
						try {
							if (inputStream != null)
								inputStream.close();
						} catch (IOException e) {
						}
					}

				}

			}

			return null;
		}

		

		/**
		 * Only the size and IO failures leave a notification, posted in doInBackground; a missing
		 * local file or another Dropbox error ends the backup silently.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			activity.setSupportProgressBarIndeterminateVisibility(false);
		}

		/**
		 * Runs only when the task was not cancelled, reporting the total number of media uploaded.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			activity.setSupportProgressBarIndeterminateVisibility(false);
			setNotification(
					context,
					ID_NOTIFICATION_BACKUP,
					context.getString(R.string.backup_title),
					String.format(context.getString(R.string.backup_message),
							sumMedia));

		}

	}

	/**
	 * Restore
	 * */

	private class RestoreMerge extends AsyncTask<Void, Integer, Void> {

		private ActionBarActivity activity;
		private DbHelper mDbHelper;
		private String pathBackup;
		/**
		 * Counts media actually downloaded and inserted; entries skipped as already present are
		 * not counted.
		 */
		private int numberRestore = 0;
		/**
		 * Total entries in all album folders, from the first pass, used only for the
		 * "restored/total" message on cancel.
		 */
		private int sumMedia = 0;

		public RestoreMerge(ActionBarActivity activity, String pathBackup) {
			this.pathBackup = pathBackup;
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDbHelper = DbHelper.getInstance(context);
			activity.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// First pass only counts entries; if it fails the error is printed and sumMedia may
			// stay 0 while the second pass still runs.
			try {
				// Lists the backup folder with its contents, up to 25000 entries; each child is
				// treated as an album folder.
				DropboxAPI.Entry entry = mDropboxAPI.metadata(pathBackup, 25000, null,
						true, null);
				List<DropboxAPI.Entry> listEntry = entry.contents;
				for (DropboxAPI.Entry entryAlbum : listEntry) {
					DropboxAPI.Entry entryChild = mDropboxAPI.metadata(entryAlbum.path
							+ "/", 25000, null, true, null);
					if (entryChild.contents != null) {
						sumMedia = sumMedia + entryChild.contents.size();
					}
				}
			} catch (DropboxException e) {
				e.printStackTrace();
			}

			// Second pass lists the same folders again and does the actual restore.
			try {
				DropboxAPI.Entry entry = mDropboxAPI.metadata(pathBackup, 25000, null,
						true, null);
				List<DropboxAPI.Entry> listEntry = entry.contents;
				for (DropboxAPI.Entry entryAlbum : listEntry) {
					// Counts media restored in this album, used to time the album broadcast.
					int count = 0;
					DropboxAPI.Entry entryChild = mDropboxAPI.metadata(entryAlbum.path
							+ "/", 25000, null, true, null);
					if (entryChild.contents != null) {
						List<DropboxAPI.Entry> listMedias = entryChild.contents;

						ModelAlbum album = new ModelAlbum();
						long idAlbum = -1;
						// Storage type from preferences, default 1; 1 selects PATH_INTERNAL for
						// the stock path, any other value PATH_EXTERNAL, and a non-numeric value
						// throws out of doInBackground.
						int typeStore = Integer.parseInt(StringPref
								.getPreference(context,
										"storage", "1"));
						String pathAlbum = new File(Config.getPathFinal(typeStore),
								entryAlbum.fileName()).getAbsolutePath();
						String nameAlbum = entryAlbum.fileName();

						album.setTypeStorage(typeStore);
						album.setPathAlbum(pathAlbum);
						album.setNameAlbum(nameAlbum);
						// An album whose name already exists is reused by id, so a restore merges
						// into it; otherwise it gets a random id and is inserted.
						if (idAlbum == -1) {
							if (mDbHelper.checkExistsAlbum(nameAlbum)) {
								idAlbum = mDbHelper
										.getIdAlbumByNameAlbum(nameAlbum);
								album.setIdAlbum(idAlbum);
							} else {
								idAlbum = new Random().nextLong();
								album.setIdAlbum(idAlbum);
								mDbHelper.insertAlbum(album);
							}
						}

						for (DropboxAPI.Entry entryMedia : listMedias) {
							
							String nameMediaDrop = entryMedia.fileName();
							if (nameMediaDrop != null) {
								FileOutputStream outputStream = null;
								try {
									// Entries without the marker are skipped without error.
									if (nameMediaDrop.indexOf("@gplus@") != -1) {

										ModelMedia media = new ModelMedia();
										// Takes the text after the marker as the id:
										// "clip.GlusV@gplus@42" gives 42; a non-numeric suffix
										// throws and is logged by the catch-all below.
										long idMedia = Long
												.parseLong(nameMediaDrop.substring(
														nameMediaDrop
																.indexOf("@gplus@")
																+ "@gplus@"
																		.length(),
														nameMediaDrop.length()));
										// Media already in the database by id is skipped, so
										// restoring the same backup twice adds no duplicates.
										if (!mDbHelper.checkExistsMedia(idMedia)) {

											String nameNoExtension = null;
											String pathHidden = null;

											// For "clip.GlusV@gplus@42" this is "@gplus@42";
											// removing ".GlusV@gplus@42" leaves the bare name
											// "clip".
											String nonName = nameMediaDrop
													.substring(
															nameMediaDrop
																	.indexOf("@gplus@"),
															nameMediaDrop
																	.length());

											// The video marker must be tested first, because
											// ".Glus" is also found inside ".GlusV" names.
											if (nameMediaDrop
													.indexOf(".GlusV") != -1) {
												media.setVideo(true);
												nameNoExtension = nameMediaDrop
														.replace(".GlusV"
																+ nonName, "");

												pathHidden = pathAlbum
														+ File.separator
														+ nameNoExtension
														+ ".GlusV";
												media.setTypeMedia(2);

											} else {
												nameNoExtension = nameMediaDrop
														.replace(".Glus"
																+ nonName, "");
												media.setVideo(false);

												pathHidden = pathAlbum
														+ File.separator
														+ nameNoExtension
														+ ".Glus";
												media.setTypeMedia(1);

											}
											// Built from the album folder name and the bare name,
											// with no extension.
											String pathStock = null;
											if (typeStore == 1) {
												pathStock = Config.PATH_INTERNAL
														+ File.separator
														+ entryAlbum
																.fileName()
														+ File.separator
														+ nameNoExtension;

											} else {
												pathStock = Config.PATH_EXTERNAL
														+ File.separator
														+ entryAlbum
																.fileName()
														+ File.separator
														+ nameNoExtension;

											}
											media.setIdAlbum(idAlbum);
											media.setNameMedia(nameNoExtension);
											media.setIdMedia(idMedia);
											media.setPathMediaHidden(pathHidden);
											media.setPathMediaStock(pathStock);
											media.setDate(entryMedia.clientMtime);

											File dirPathAlbum = new File(
													pathAlbum);
											// Created first, otherwise opening the output stream
											// below throws FileNotFoundException.
											if (!dirPathAlbum.exists()) {
												dirPathAlbum.mkdirs();
											}

											File fileHidden = new File(
													pathHidden);
											outputStream = new FileOutputStream(
													fileHidden);

											// The row is inserted only after the download returns,
											// so a failed download adds no database entry.
											mDropboxAPI.getFile(entryMedia.path,
													null, outputStream, null);
											mDbHelper.insertMedia(media);
											count++;
											// Broadcasts the album once: a folder of 2 entries
											// triggers it at count 2, a folder of 10 at count 4.
											if (listMedias.size() < 4
													&& count == listMedias
															.size()) {

												sendBroadCastAlbum(activity,
														album);
											} else if (count == 4) {
												sendBroadCastAlbum(activity,
														album);
											}
											// Each restored media is broadcast with its full
											// model.
											sendBroadCastMedia(activity, media);
											numberRestore++;
										}

									}
								} catch (NullPointerException e) {

									Log.e("NullPointerException", e.toString());
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											activity.setSupportProgressBarIndeterminateVisibility(false);
										}
									});
								} catch (FileNotFoundException e) {
									Log.e("FileNotFoundException", e.toString());
									// Per-file failures post a notification and move on to the
									// next entry, and later failures replace it since the id is
									// shared.
									setNotification(
											context,
											ID_NOTIFICATION_RESTORE,
											context.getString(R.string.restore_title_failed),
											context.getString(R.string.not_found_file));
								} catch (DropboxFileSizeException e) {

									setNotification(
											context,
											ID_NOTIFICATION_RESTORE,
											context.getString(R.string.restore_title_failed),
											context.getString(R.string.file_is_bigger));

								} catch (DropboxIOException e) {

									setNotification(
											context,
											ID_NOTIFICATION_RESTORE,
											context.getString(R.string.restore_title_failed),
											context.getString(R.string.please_check_connect_internet));
								} catch (Exception e) {
									Log.e("Exception", e.toString());
								} finally {
									try {
										if (outputStream != null)
											outputStream.close();
									} catch (IOException e) {
									}
								}
							}

						}
					}

				}

			} catch (DropboxException e) {
				e.printStackTrace();
				Log.e("DropboxException", e.toString());
				cancel(true);
			}

			return null;
		}

		/**
		 * Reports progress as "restored/total", for example "3/10" when 3 of 10 entries were
		 * restored before the listing failed.
		 */
		protected void onCancelled() {
			super.onCancelled();
			activity.setSupportProgressBarIndeterminateVisibility(false);
			setNotification(
					context,
					ID_NOTIFICATION_RESTORE,
					context.getString(R.string.restore_title_failed),
					String.format(context.getString(R.string.restore_message),
							numberRestore + "/" + sumMedia));
		};

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			activity.setSupportProgressBarIndeterminateVisibility(false);
			// Reports only the number restored, not the total.
			setNotification(
					context,
					ID_NOTIFICATION_RESTORE,
					context.getString(R.string.restore_title),
					String.format(context.getString(R.string.restore_message),
							numberRestore));
			

		}
	}

	/**
	 * setNotification
	 * */

	private void setNotification(Context context, int id, String title,
			String message) {
		// Tapping the notification opens FragmentActivityMain; request code 0 is used for every
		// notification here.
		Intent intent = new Intent(context, FragmentActivityMain.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		Notification mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Reusing an id replaces the existing notification instead of adding another.
		mNotificationManager.notify(id, mNotification);

	}

	/**
	 * get All Backup
	 * */

	private class LoadBackup extends AsyncTask<Void, Void, Void> {

		/**
		 * Created before the listing call, so a failed listing hands the callback an empty or
		 * partial list rather than null.
		 */
		private ArrayList<ModelBackup> arrBackups;
		private MInterface.onTask task;
		private ProgressDialog progressDialog;
		private Activity activity;

		public LoadBackup(Activity activity, MInterface.onTask task) {
			this.task = task;
			this.activity = activity;

		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(activity, null,
					activity.getString(R.string.loading_backup));
		};

		@Override
		protected Void doInBackground(Void... params) {
			try {
				arrBackups = new ArrayList<ModelBackup>();
				// Lists the app folder root, up to 1000 entries; only directories count as
				// backups, matching the top-level folders backup creates.
				DropboxAPI.Entry entry = mDropboxAPI.metadata("/", 1000, null, true, null);
				List<DropboxAPI.Entry> listEntry = entry.contents;
				for (DropboxAPI.Entry item : listEntry) {
					if (item.isDir) {
						ModelBackup backup = new ModelBackup();
						backup.setNameBackup(item.fileName());
						backup.setPathBackup(item.path);
						arrBackups.add(backup);
					}
				}

			} catch (DropboxException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the dialog, then calls back on the UI thread with the list as an Object.
			progressDialog.dismiss();
			task.onTaskComplete(arrBackups);
		}

	}

	/**
	 * Wraps the caller's callback in one that forwards the result unchanged; the executor choice
	 * matches backupToDropbox.
	 */
	public void loadBackup(Activity activity, final MInterface.onTask task) {
		LoadBackup loadBackup = new LoadBackup(activity, new MInterface.onTask() {

			@Override
			public void onTaskComplete(Object object) {
				task.onTaskComplete(object);
			}
		});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			loadBackup.execute();
		} else {
			loadBackup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/** Send Broadcast */
	public void sendBroadCastAlbum(Activity activity, ModelAlbum album) {
		// Sent through the activity to any receiver registered for this action, with the album as
		// an extra.
		Intent mIntent = new Intent();
		mIntent.setAction("action_send_album_restore");
		mIntent.putExtra("key_send_album_restore", album);
		activity.sendBroadcast(mIntent);
	}

	/**
	 * Same pattern as the album broadcast, with its own action and extra key, sent once per
	 * restored media.
	 */
	public void sendBroadCastMedia(Activity activity, ModelMedia media) {
		Intent intent = new Intent();
		intent.setAction("action_send_media_restore");
		intent.putExtra("key_send_media_restore", media);
		activity.sendBroadcast(intent);

	}

}
