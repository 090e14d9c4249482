/*
 * Lets the user pick a device album to open for choosing media to hide or, in move mode, to choose
 * a destination album, and returns the choice to the caller. onCreate reads the launch extras. A
 * parcelable under KEY_EXTRAS_MOVE_ALBUM selects move mode, with albums from DbHelper minus the
 * current one. Any other extras start LoadAllAlbum, which streams photo and video albums from
 * DbProvider into the shared arrAlbums list on the UI thread. In normal mode, picking an album
 * opens ActivityAlbumViewForResult and forwards its result; in move mode a confirmation dialog
 * returns the album directly.
 */
package com.teltato.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltato.gallery.adapter.AlbumAdapter;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.PasswordManager;
import com.teltato.gallery.util.StorageHelper;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class ActivityGalleryForResult extends ActionBarActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key carrying the album the media currently sit in; its presence switches the screen
	 * into move mode.
	 */
	public static final String KEY_EXTRAS_MOVE_ALBUM = "key_extras_move_album";

	/**
	 * Backing list shared with mAlbumAdapter. LoadAllAlbum clears and fills it only from UI-thread
	 * callbacks, so the adapter never sees it change off that thread.
	 */
	private ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();

	private AlbumAdapter mAlbumAdapter;

	public GridView mGridView;

	/**
	 * Name and id of the hidden album that chosen media should go to. They are copied from the
	 * launch extras and forwarded unchanged when an album is opened; the id stays -1 in move mode.
	 */
	private String nameAlbumHidden = null;

	private long idAlbumHidden = -1;

	private boolean IS_MOVE_ALBUM = false;

	/**
	 * Set true by onPause and checked in onResume. onCreate clears it when launched with extras,
	 * and OK results for codes 7, 8 and 26 clear it, because onActivityResult runs before
	 * onResume.
	 */
	private boolean IS_START_PASSWORD = true;

	public PasswordManager mPasswordManager;

	private ActionBar mActionBar;
	private DbHelper mDbHelper;
	private DbProvider mDbProvider;

	private StorageHelper mStorageHelper;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme(Util.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_fragment);
		Config.setLanguage(getApplicationContext());
		Util.setColorStatusBar(this,
				Util.getColorTheme(getApplicationContext()));

		mStorageHelper = new StorageHelper();
		
		IS_MOVE_ALBUM = false;

		IS_START_PASSWORD = true;

		mActionBar = getSupportActionBar();
		mActionBar.setTitle(getString(R.string.add_medias));
		mActionBar.setDisplayHomeAsUpEnabled(true);

		mGridView = (GridView) findViewById(R.id.gridAlbum);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);

		// Without writable external storage nothing is loaded and the no-SD-card screen opens
		// under code 9; onResume repeats this check.
		if (mStorageHelper.isExternalStorageAvailableAndWriteable()) {
			mPasswordManager = new PasswordManager(this);
			mDbProvider = DbProvider.getinstance(getApplicationContext());
			mDbHelper = DbHelper.getInstance(getApplicationContext());
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
				IS_START_PASSWORD = false;
				if (intent.hasExtra(KEY_EXTRAS_MOVE_ALBUM)) {

					mActionBar.setTitle(getString(R.string.move_to_album));
					ModelAlbum album = intent.getExtras().getParcelable(
							KEY_EXTRAS_MOVE_ALBUM);
					IS_MOVE_ALBUM = true;
					arrAlbums = mDbHelper.getAllAlbum();
					// Breaking right after remove stops the for-each iterator from advancing over
					// a modified list, which would throw ConcurrentModificationException. Only the
					// first album with a matching id is dropped.
					for (ModelAlbum albumCurrent : arrAlbums) {
						if (albumCurrent.getIdAlbum() == album.getIdAlbum()) {
							arrAlbums.remove(albumCurrent);
							break;
						}
					}

					// A stored value of 1 means the grid style and any other value means the
					// single-column list. The adapter's third argument is false here and true in
					// normal mode.
					if (IntPref.getPreference(getApplicationContext(),
							"key_view_style", 1) == 1) {
						mAlbumAdapter = new AlbumAdapter(this, arrAlbums,
								false, 1);
					} else {
						mAlbumAdapter = new AlbumAdapter(this, arrAlbums,
								false, 2);
					}
				} else {
					IS_START_PASSWORD = false;
					// executeOnExecutor exists only from Honeycomb on, where plain execute runs
					// tasks one at a time, so older devices fall back to execute.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						new LoadAllAlbum().execute();
					} else {
						new LoadAllAlbum().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					}
					if (IntPref.getPreference(getApplicationContext(),
							"key_view_style", 1) == 1) {
						// LoadAllAlbum, started above, touches mAlbumAdapter only from
						// onProgressUpdate, which runs on the UI thread after onCreate returns, so
						// assigning the adapter after the start is still in time.
						mAlbumAdapter = new AlbumAdapter(this, arrAlbums, true,
								1);
						mGridView
								.setNumColumns(getResources().getInteger(
										R.integer.number_columns_album));
					} else {
						mAlbumAdapter = new AlbumAdapter(this, arrAlbums, true,
								2);
						mGridView.setNumColumns(1);
					}

					nameAlbumHidden = intent.getExtras().getString(
							"key_name_album_hidden");

					idAlbumHidden = intent.getExtras().getLong(
							"key_id_album_hidden");
				}
			}
			mGridView.setAdapter(mAlbumAdapter);
		} else {
			startActivityForResult(new Intent(ActivityGalleryForResult.this,
					ActivityNoSdCard.class), 9);
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Config.setLanguage(getApplicationContext());
		// In move-to-album mode the list holds the hidden albums, which stay.
		if (!IS_MOVE_ALBUM) {
			// In normal mode the album list is rebuilt from scratch on every configuration change.
			arrAlbums.clear();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				new LoadAllAlbum().execute();
			} else {
				new LoadAllAlbum().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (IntPref.getPreference(this, "key_view_style", 1) == 1) {
			// Grid cells are square. With a 1080-pixel-wide display and a column resource of 3,
			// each album is 360 by 360. In list style each row spans the full width at a fixed
			// dimen height.
			int widthAlbum = display.getWidth()
					/ getResources().getInteger(R.integer.number_columns_album);
			mAlbumAdapter.setWidthAlbum(widthAlbum);
			mAlbumAdapter.setHeightAlbum(widthAlbum);
			mGridView.setNumColumns(getResources().getInteger(
					R.integer.number_columns_album));
			mAlbumAdapter.setViewStyle(1);
		} else {
			mGridView.setNumColumns(1);
			mAlbumAdapter.setWidthAlbum(display.getWidth());
			mAlbumAdapter.setHeightAlbum((int) getResources().getDimension(
					R.dimen.width_height_item_album));
			mAlbumAdapter.setViewStyle(2);
		}
		// Reselecting the first visible position keeps the scroll place after the column count
		// changes.
		mGridView.setSelection(mGridView.getFirstVisiblePosition());
		mAlbumAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		IS_START_PASSWORD = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The password manager and database helper are created here if null, because onCreate
		// skips them when storage was unavailable at launch.
		if (mStorageHelper.isExternalStorageAvailableAndWriteable()) {
			if (mPasswordManager == null) {
				mPasswordManager = new PasswordManager(this);
			}
			if (mDbHelper == null) {
				mDbHelper = DbHelper.getInstance(getApplicationContext());
			}
			// The lock prompt is skipped when the stored protect value equals this fixed string.
			if (IS_START_PASSWORD
					&& !"9c645dd939d6a34ab3594d43ffaabf9b".equals(mDbHelper
							.getValueProtect())) {
				mPasswordManager.checkSetupOrUnlockPass();
			}
		} else {
			startActivityForResult(new Intent(ActivityGalleryForResult.this,
					ActivityNoSdCard.class), 9);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getId() == R.id.gridAlbum) {
			// During a fling the adapter is switched into scroll mode. Any other state switches it
			// back and redraws the grid.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mAlbumAdapter.setScrollState(true);
			} else {
				mAlbumAdapter.setScrollState(false);
				mAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// In move mode the choice is confirmed in a dialog and returned to the caller under
		// key_album_hidden with RESULT_OK; cancelling leaves this screen open.
		if (IS_MOVE_ALBUM) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.move_media));
			builder.setMessage(String.format(
					getString(R.string.do_you_want_move_media_to),
					mAlbumAdapter.getItem(position).getNameAlbum()));

			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("key_album_hidden",
									mAlbumAdapter.getItem(position));
							ActivityGalleryForResult.this.setResult(
									RESULT_OK, intent);
							ActivityGalleryForResult.this.finish();

						}
					});

			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.show();
		} else {
			// In normal mode the device album and the hidden target are handed on under request
			// code 3, whose result onActivityResult relays.
			Intent intent = new Intent(this, ActivityAlbumViewForResult.class);
			intent.putExtra("key_request_arr_media_to_hide",
					mAlbumAdapter.getItemId(position));
			intent.putExtra("key_album_stock",
					mAlbumAdapter.getItem(position));
			intent.putExtra("key_id_album_hidden", idAlbumHidden);
			intent.putExtra("key_name_album_hidden", nameAlbumHidden);
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This screen always closes when the album view returns. Its data becomes this screen's
		// result only when it is OK and has extras; otherwise the caller gets whatever result was
		// set before, RESULT_CANCELED if none.
		case 3:
			if (resultCode == RESULT_OK) {
				if (data.getExtras() != null) {
					setResult(RESULT_OK, data);
				}
			}
			finish();
			break;

		case 7:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;

		case 8:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;
		case 26:
			if (resultCode == RESULT_OK) {
				IS_START_PASSWORD = false;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the slide-right animation before super also handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads albums in the background and hands each one to the UI thread through publishProgress,
	 * so the grid fills in one album at a time rather than after the whole load.
	 */
	private class LoadAllAlbum extends
			AsyncTask<Void, ModelAlbum, ModelAlbum> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the list is empty when the first
			// album arrives.
			arrAlbums.clear();
		}

		@Override
		protected ModelAlbum doInBackground(Void... params) {
			loadAllAlbumPhotos(true);
			return null;
		}

		@Override
		protected void onProgressUpdate(ModelAlbum... values) {
			super.onProgressUpdate(values);
			// Only the first value is read because each publishProgress call in this task passes
			// exactly one album.
			arrAlbums.add(values[0]);
			mAlbumAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ModelAlbum result) {
			super.onPostExecute(result);
		}

		/**
		 * load list albums photos
		 * 
		 * @param isAllAlbum
		 */
		private void loadAllAlbumPhotos(boolean isAllAlbum) {
			// Column 0 of each row is the album name and column 1 its id; the video cursor uses
			// the same layout.
			Cursor cursorAlbumPhotos = mDbProvider.getCursorAlbumPhotos();

			ArrayList<ModelAlbum> arrAlbumsPhotos = new ArrayList<ModelAlbum>();
			if (cursorAlbumPhotos != null && cursorAlbumPhotos.getCount() > 0) {
				while (cursorAlbumPhotos.moveToNext()) {
					// Once the task is cancelled, the remaining rows are still walked but skipped.
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						item.setNameAlbum(cursorAlbumPhotos.getString(0));
						item.setIdAlbum(cursorAlbumPhotos.getLong(1));
						item.setMediaOfAlbum(mDbProvider
								.getMediaOfAlbum(item.getIdAlbum()));

						// With isAllAlbum the count is photos plus videos, so an album with 4
						// photos and 2 videos shows 6. Every call in this class passes true.
						if (isAllAlbum) {
							item.setNumberMedia(mDbProvider.numberPhoto(item
									.getIdAlbum())
									+ mDbProvider.numberVideo(item.getIdAlbum()));
						} else {
							item.setNumberMedia(mDbProvider.numberPhoto(item
									.getIdAlbum()));
						}
						// Photo albums are also collected locally so the video pass can skip ids
						// already listed.
						arrAlbumsPhotos.add(item);
						publishProgress(item);
					}
				}
			}
			mDbProvider.tryClose(cursorAlbumPhotos);
			// Videos are loaded only after the photo cursor is closed.
			loadAllAlbumVideos(true, arrAlbumsPhotos);
		}

		/**
		 * load list albums video
		 * 
		 * @param isAllAlbum
		 * @param arrAlbumsPhotos
		 */
		private void loadAllAlbumVideos(boolean isAllAlbum,
				ArrayList<ModelAlbum> arrAlbumsPhotos) {
			Cursor cursorAlbumVideos = mDbProvider
					.getCursorAlbumVideos(true);
			if (cursorAlbumVideos != null && cursorAlbumVideos.getCount() > 0) {
				while (cursorAlbumVideos.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						boolean isExists = false;
						// An album holding both photos and videos appears once, from the photo
						// pass, and that entry's count already covers both kinds.
						if (arrAlbumsPhotos != null) {
							for (ModelAlbum mItem : arrAlbumsPhotos) {
								if (mItem.getIdAlbum() == cursorAlbumVideos
										.getLong(1)) {
									isExists = true;
								}
							}
						}
						if (!isExists) {
							item.setNameAlbum(cursorAlbumVideos.getString(0));
							item.setIdAlbum(cursorAlbumVideos.getLong(1));
							// Albums found only in the video pass take their media from
							// getMediaOfAlbumVideo instead of getMediaOfAlbum.
							item.setMediaOfAlbum(mDbProvider
									.getMediaOfAlbumVideo(item.getIdAlbum()));
							if (isAllAlbum) {
								item.setNumberMedia(mDbProvider
										.numberPhoto(item.getIdAlbum())
										+ mDbProvider.numberVideo(item
												.getIdAlbum()));
							} else {
								item.setNumberMedia(mDbProvider
										.numberVideo(item.getIdAlbum()));
							}
							publishProgress(item);
						}
					}
				}
			}
			mDbProvider.tryClose(cursorAlbumVideos);
		}
	}

}
