/*
 * Shows the albums kept in DbHelper as a grid and refills the list with one of three background
 * loaders picked by navigationSelected. Value 0 loads albums holding a photo, then video albums
 * whose name is not already listed; 1 loads photo albums and 2 loads video albums. Each loader
 * clears arrAlbums, the list AlbumAdapter is bound to, publishes albums one at a time, then sorts
 * and redraws. A receiver registered in onCreate and removed in onDestroy patches arrAlbums in
 * place when media or albums change elsewhere, or switches loader. Long clicks open an action mode
 * whose selection, arrAlbumsSelected, feeds the unhide, delete and share tasks, and
 * onActivityResult refreshes rows after the album view, the picker or the camera returns.
 */
package com.teltato.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltato.gallery.adapter.AlbumAdapter;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.interfaces.MInterface;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.model.ModelMediaOfAlbum;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Camera;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.Util;
import com.faizmalkani.floatingactionbutton.FloatingActionButton;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The fragment is its own grid click, long-click and scroll listener and its own button click
 * listener, so all UI events land in the methods below.
 */
public class HiddenGalleryFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, View.OnClickListener{

	/**
	 * Bound to mAlbumAdapter in onCreateView; the loaders and the receiver also set its empty
	 * view.
	 */
	public GridView mGridView;
	private FloatingActionButton mBtnAdd;
	
	/**
	 * Shared instance from DbHelper.getInstance, queried both on loader threads and on the main
	 * thread.
	 */
	public DbHelper mDbHelper;
	/**
	 * Backs mAlbumAdapter, so every change here needs a notifyDataSetChanged; loaders, receiver,
	 * dialogs and results all change it on the main thread.
	 */
	private ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
	private AlbumAdapter mAlbumAdapter;
	
	/**
	 * Static, so the running loader is shared by every instance of the fragment and
	 * setupHiddenGalleryFragment can cancel the one started by an earlier instance.
	 */
	private static LoadAllAlbum mLoadAllAlbum;
	private static LoadAllAlbumPhotos mLoadAllAlbumPhotos;
	private static LoadAllAlbumVideos mLoadAllAlbumVideos;
		
	/**
	 * Null until the first long click starts an action mode; setSelectedUnSelected and
	 * setCheckUncheckAll set its title.
	 */
	public ActionMode mActionMode;
	/**
	 * Holds the same ModelAlbum objects as arrAlbums whose isChecked is true; emptied when the
	 * action mode ends.
	 */
	private ArrayList<ModelAlbum> arrAlbumsSelected = new ArrayList<ModelAlbum>();
	/**
	 * Set by onClickMenuCamera or onClickMenuRecord and read back by resultCamera, so the capture
	 * and its result use one instance.
	 */
	public Camera camera;
	
	private Receiver receiver;
	
	/**
	 * Index of the last opened album; onActivityResult request 2 refreshes that row after a bounds
	 * check, and resultCamera points it at the camera album or at -1.
	 */
	private int position = 0;
	/**
	 * -1 until the first setup; then 0 for all albums, 1 for photos, 2 for videos, and it picks
	 * which DbHelper queries every refresh uses.
	 */
	public int navigationSelected =-1;
	/**
	 * Flips on each menu_check_all tap so the item alternates between selecting all and selecting
	 * none.
	 */
	private boolean isCheckAll = false;
	/**
	 * True from onCreateActionMode to onDestroyActionMode; while true an item click toggles
	 * selection instead of opening the album.
	 */
	public boolean isStartActionMode = false;
	
	private LinearLayout viewEmpty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps arrAlbums, the adapter and the selection when the activity
		// is recreated.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		// Registered before the first load so no album broadcast is missed while rows are loading.
		registerBroadcast();
		setHasOptionsMenu(true);
		position = 0;
		mDbHelper = DbHelper.getInstance(getActivity());
		
		// The loader starts before mAlbumAdapter exists; execute runs only onPreExecute at once,
		// and progress updates are posted to the main thread after onCreate returns, so the
		// adapter is set by the time one runs.
		setupHiddenGalleryFragment(IntPref.getPreference(getActivity(), "key_position_list_navigation", 0));
		
		// The adapter wraps arrAlbums itself, not a copy, which is why the loaders only add to the
		// list and then notify.
		mAlbumAdapter = new AlbumAdapter(getActivity(), arrAlbums, false, 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.gallery_fragment, null);
		mGridView = (GridView) view.findViewById(R.id.gridAlbum);
		
		// key_view_style 2 turns the grid into a one-column list; any other value keeps the column
		// count from the layout.
		if (IntPref.getPreference(getActivity(), "key_view_style", 1) == 2) mGridView.setNumColumns(1);
		
		viewEmpty = (LinearLayout) view.findViewById(R.id.viewEmpty);
		
		// The bottom bar holding the add button is hidden in the layout by default, so it is shown
		// here.
		view.findViewById(R.id.linearBottom).setVisibility(View.VISIBLE);
		mBtnAdd=(FloatingActionButton)view.findViewById(R.id.btnAdd);
		mBtnAdd.setOnClickListener(this);
		// The add button takes the theme colour from Util.getColorTheme.
		mBtnAdd.setColor(Util.getColorTheme(getActivity()));
		
		((ImageView) view.findViewById(R.id.camera)).setColorFilter(getResources().getColor(group.pals.android.lib.ui.lockpattern.R.color.color_bg_actionbar_gray), PorterDuff.Mode.SRC_IN);
		((ImageView) view.findViewById(R.id.add)).setColorFilter(getResources().getColor(group.pals.android.lib.ui.lockpattern.R.color.color_bg_actionbar_gray), PorterDuff.Mode.SRC_IN);
		((ImageView) view.findViewById(R.id.addAlbum)).setColorFilter(getResources().getColor(group.pals.android.lib.ui.lockpattern.R.color.color_bg_actionbar_gray), PorterDuff.Mode.SRC_IN);
		
		// Item clicks, long clicks and scroll state all go to this fragment; onScrollStateChanged
		// checks the grid id before acting.
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnScrollListener(this);

		mGridView.setAdapter(mAlbumAdapter);
		
		mBtnAdd.listenTo(mGridView);
	
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The inflated items are handled in onOptionsItemSelected.
		inflater.inflate(R.menu.fragment_hidden_gallery, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each branch records the mode, cancels all three loaders and starts a fresh one. Cancelling
	 * matters: AsyncTask skips onProgressUpdate and onPostExecute for a cancelled task, so only
	 * the new loader fills the list. For example, switching from 0 to 1 cancels a running
	 * LoadAllAlbum, the new task's onPreExecute clears its rows, and only photo albums arrive
	 * after that.
	 */
	public void setupHiddenGalleryFragment(int type_media){
		if (type_media == 0) { // Load All Album
			navigationSelected = 0;
			if (mLoadAllAlbumPhotos != null) mLoadAllAlbumPhotos.cancel(true);
			if (mLoadAllAlbumVideos != null) mLoadAllAlbumVideos.cancel(true);
			if (mLoadAllAlbum != null) mLoadAllAlbum.cancel(true);
			
			mLoadAllAlbum = new LoadAllAlbum();
			mLoadAllAlbum.execute();
		} else if (type_media == 1) { // Load List Photos
			navigationSelected = 1;
			if (mLoadAllAlbum != null) mLoadAllAlbum.cancel(true);
			if (mLoadAllAlbumVideos != null) mLoadAllAlbumVideos.cancel(true);
			if (mLoadAllAlbumPhotos != null) mLoadAllAlbumPhotos.cancel(true);
			
			mLoadAllAlbumPhotos = new LoadAllAlbumPhotos();
			mLoadAllAlbumPhotos.execute();
		} else { //== 2 : Load list videos
			navigationSelected = 2;
			if (mLoadAllAlbum != null) mLoadAllAlbum.cancel(true);
			if (mLoadAllAlbumPhotos != null) mLoadAllAlbumPhotos.cancel(true);
			if (mLoadAllAlbumVideos != null) mLoadAllAlbumVideos.cancel(true);
			
			mLoadAllAlbumVideos = new LoadAllAlbumVideos();
			mLoadAllAlbumVideos.execute();
		}
	}
	
	/**
	 * Progress type ModelAlbum carries one album per publishProgress; the result type is unused
	 * and always null.
	 */
	private class LoadAllAlbum extends AsyncTask<Void, ModelAlbum, ModelAlbum> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so clearing the list here cannot race
			// with the background query.
			arrAlbums.clear();
		}
	
		@Override
		protected ModelAlbum doInBackground(Void... params) {
			// Runs on the background thread; it only reads the database and publishes, leaving
			// every change to arrAlbums to onProgressUpdate.
			loadAllAlbumPhotos();
			return null;
		}

		@Override
		protected void onProgressUpdate(ModelAlbum... values) {
			super.onProgressUpdate(values);
			try {
				arrAlbums.add(values[0]);
				mAlbumAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
		
		@Override
		protected void onPostExecute(ModelAlbum result) {
			super.onPostExecute(result);
			// The empty view is attached only once loading has finished, so the first load shows
			// no placeholder while rows are still arriving.
			mGridView.setEmptyView(viewEmpty);

			// Rows arrive in cursor order, photo albums first and then video albums, so the whole
			// list is sorted once every row is in.
			Util.SortAZAlbum(arrAlbums);
			mAlbumAdapter.notifyDataSetChanged();
		}
		
		/**
		 * For each album row, fetches all its media and keeps the album only if some media has
		 * type 1. Kept albums show their full media preview and a count of photos plus videos.
		 * They are also collected in a local list that the video pass matches by name.
		 */
		private void loadAllAlbumPhotos() {
			Cursor cursor = mDbHelper.getCursorAlbumPhotos();
			ArrayList<ModelAlbum> arrAlbumsPhotos = new ArrayList<ModelAlbum>();
			// A null or empty cursor skips the loop and leads straight to the video pass.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						// Cursor columns are read by index: 0 is the album id, 1 the name, 2 the
						// path.
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(cursor.getLong(0));
						boolean isExists = false;
						// The scan stops at the first photo; one photo is enough to list the
						// album.
						for (ModelMedia media : arrMedias) {
							if (media.getTypeMedia() == 1) { //Photo
								isExists = true;
								break;
							}
						}
						
						
						if (isExists) {
							item.setIdAlbum(cursor.getLong(0));
							item.setNameAlbum(cursor.getString(1));
							item.setPathAlbum(cursor.getString(2));
							item.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(item.getIdAlbum()));
							// Mode 0 counts both kinds, so an album with 3 photos and 2 videos
							// shows 5.
							item.setNumberMedia(mDbHelper.getNumberPhoto(item.getIdAlbum()) + mDbHelper.getNumberVideo(item.getIdAlbum()));
							publishProgress(item);
							// The local list is only read on this thread for name matching and
							// never touches arrAlbums.
							arrAlbumsPhotos.add(item);
						}
					}
				}
			}
			mDbHelper.tryClose(cursor);
			
			// true asks the video pass to count photos and videos together, matching the photo
			// pass.
			loadAllAlbumVideos(true, arrAlbumsPhotos);
		}

		/**
		 * Publishes every video album whose name is not among the photo albums already published,
		 * so an album holding both kinds appears once. With photo albums Trip and Home and video
		 * rows Trip and Clips, only Clips is added. The preview holds videos only; the count
		 * covers photos and videos when isAllAlbum is true and videos alone otherwise.
		 */
		private void loadAllAlbumVideos(boolean isAllAlbum, ArrayList<ModelAlbum> arrAlbumsPhotos) {
			Cursor cursorAlbumVideos = mDbHelper.getCursorAlbumVideos();
			if (cursorAlbumVideos != null && cursorAlbumVideos.getCount() > 0) {
				while (cursorAlbumVideos.moveToNext()) {
					ModelAlbum item = new ModelAlbum();
					
					boolean isExistsAlbum = false;
					// A null list means no names to match, so every video album row is published.
					if (arrAlbumsPhotos != null) {
						for (ModelAlbum mItem : arrAlbumsPhotos) {
							// Names are compared with equals, so matching is case-sensitive, and
							// the loop keeps going after a match with the same outcome.
							if (mItem.getNameAlbum().equals(cursorAlbumVideos.getString(1))) {
								isExistsAlbum = true;
							}
						}
					}
					
					if (!isExistsAlbum) {
						item.setIdAlbum(cursorAlbumVideos.getLong(0));
						item.setNameAlbum(cursorAlbumVideos.getString(1));
						item.setPathAlbum(cursorAlbumVideos.getString(2));
						item.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(item.getIdAlbum()));
						if (isAllAlbum) item.setNumberMedia(mDbHelper.getNumberPhoto(item.getIdAlbum()) + mDbHelper.getNumberVideo(item.getIdAlbum()));
						else item.setNumberMedia(mDbHelper.getNumberVideo(item.getIdAlbum()));
						
						// Published through onProgressUpdate, so the list changes on the main thread
						// and a cancelled load adds nothing.
						publishProgress(item);
					}
				}
			}
			
			// Called after the loop whether or not the cursor was null or empty.
			mDbHelper.tryClose(cursorAlbumVideos);
		}
	}
	
	/**
	 * Same photo test as the all-albums pass, but the preview comes from getMediaOfAlbumPhoto and
	 * the count is photos only; no video pass follows.
	 */
	private class LoadAllAlbumPhotos extends AsyncTask<Void, ModelAlbum, ModelAlbum> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			arrAlbums.clear();
		}
	
		@Override
		protected ModelAlbum doInBackground(Void... params) {
			loadAllAlbumPhotos();
			return null;
		}

		@Override
		protected void onProgressUpdate(ModelAlbum... values) {
			super.onProgressUpdate(values);
			arrAlbums.add(values[0]);
			mAlbumAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ModelAlbum result) {
			super.onPostExecute(result);
			mGridView.setEmptyView(viewEmpty);
			Util.SortAZAlbum(arrAlbums);
			mAlbumAdapter.notifyDataSetChanged();
		}

		private void loadAllAlbumPhotos() {
			// Same cursor columns as the all-albums loader: 0 id, 1 name, 2 path.
			Cursor cursor = mDbHelper.getCursorAlbumPhotos();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Once cancelled, the remaining rows are skipped without running their media
					// queries.
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum(); 
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(cursor.getLong(0));
						boolean isExists = false;
						for (ModelMedia media : arrMedias) {
							if (media.getTypeMedia() == 1) { //Photo
								isExists = true;
								break;
							}
						}
							
						if (isExists) {
							item.setIdAlbum(cursor.getLong(0));
							item.setNameAlbum(cursor.getString(1));
							item.setPathAlbum(cursor.getString(2));
							item.setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(item.getIdAlbum()));
							// Mode 1 counts photos only, so an album with 3 photos and 2 videos
							// shows 3.
							item.setNumberMedia(mDbHelper.getNumberPhoto(item.getIdAlbum()));
							
							publishProgress(item);
						}
					}
				}
			}
			mDbHelper.tryClose(cursor);
		}
	}
	
	/**
	 * Mirror of the photo loader with media type 2: albums holding at least one video, with a
	 * video preview and a video count.
	 */
	private class LoadAllAlbumVideos extends AsyncTask<Void, ModelAlbum, ModelAlbum> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			arrAlbums.clear();
		}
	
		@Override
		protected ModelAlbum doInBackground(Void... params) {
			loadAllAlbumVideos();
			return null;
		}

		@Override
		protected void onProgressUpdate(ModelAlbum... values) {
			super.onProgressUpdate(values);
			arrAlbums.add(values[0]);
			mAlbumAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(ModelAlbum result) {
			super.onPostExecute(result);
			mGridView.setEmptyView(viewEmpty);
			Util.SortAZAlbum(arrAlbums);
			mAlbumAdapter.notifyDataSetChanged();
		}

		private void loadAllAlbumVideos() {
			// Reads cursor columns 0 id, 1 name, 2 path from the video album query.
			Cursor cursor = mDbHelper.getCursorAlbumVideos();
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum(); 
						ArrayList<ModelMedia> arrMedias = mDbHelper.getAllMedia(cursor.getLong(0));
						boolean isExists = false;
						for (ModelMedia media : arrMedias) {
							// One video is enough; an album with only photos is left out of this
							// list.
							if (media.getTypeMedia() == 2) { //Video
								isExists = true;
								break;
							}
						}
							
						if (isExists) {
							item.setIdAlbum(cursor.getLong(0));
							item.setNameAlbum(cursor.getString(1));
							item.setPathAlbum(cursor.getString(2));
							item.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(item.getIdAlbum()));
							// Mode 2 counts videos only, so an album with 3 photos and 2 videos
							// shows 2.
							item.setNumberMedia(mDbHelper.getNumberVideo(item.getIdAlbum()));
							
							publishProgress(item);
						}
					}
				}
			}
			mDbHelper.tryClose(cursor);
		}
	}
	
	/**
	 * BroadCast Receiver
	 */
	private void registerBroadcast() {
		// Receiver tells the actions apart by string, and each handled branch ends by re-attaching
		// the empty view.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_send_type_media");
			filter.addAction("action_send_arr_album_stock");
			filter.addAction("action_send_name_album_to_hidden");
			filter.addAction("action_send_album_restore");
			filter.addAction("action_send_media_restore");
			filter.addAction("action_move_media");
			filter.addAction("action_add_album_hidden_camera");
			filter.addAction("action_navigation");

			receiver = new Receiver();
			// From API 33 (TIRAMISU) the export flag is passed; RECEIVER_NOT_EXPORTED limits
			// delivery to broadcasts from this app and the system.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// getActivity() is available here because onCreate runs after the fragment is
				// attached.
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
		} catch (Exception e) {}
	}

	/**
	 * Pairs with registerBroadcast in onCreate; with a retained instance this runs only when the
	 * fragment itself is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) { }
	}
	
	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can change arrAlbums
	 * and the adapter directly.
	 */
	private class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents matching the filter arrive, so getAction() is one of its action strings
			// and never null here.
			if (intent.getAction().equals("action_send_arr_album_stock")) {
				if (intent.getExtras() != null) {
					// Each incoming album is matched by name: listed albums are refreshed for the
					// current mode, and an unlisted name is looked up in the database and appended
					// at the end without re-sorting. With list [Trip] and stock [Trip, New], Trip
					// is refreshed and New's matching albums are appended.
					ArrayList<ModelAlbum> arrAlbumsStock = intent.getParcelableArrayListExtra("key_arr_album_stock");
					if (arrAlbumsStock == null) arrAlbumsStock = new ArrayList<ModelAlbum>();
					
					for (ModelAlbum album : arrAlbumsStock) {
						boolean isExists = false;
						// No break, so every listed album with that name is refreshed.
						for (ModelAlbum albumHidden : arrAlbums) {
							if (album.getNameAlbum().equals(albumHidden.getNameAlbum())) {
								isExists = true;
								setMediaOfAlbum(albumHidden);
							} 
						}
						
						if (!isExists) {
							ArrayList<ModelAlbum> arrAlbumsHidden = getNewAlbum(album);
							// A null result from the database is treated as no albums to add.
							if (arrAlbumsHidden == null) arrAlbumsHidden = new ArrayList<ModelAlbum>();
							arrAlbums.addAll(arrAlbumsHidden);
						}
					}
					
					mAlbumAdapter.notifyDataSetChanged();
				} 
			} else if (intent.getAction().equals("action_send_name_album_to_hidden")) {
				// Same refresh-or-append as the stock branch, for one album name.
				if (intent.getExtras() != null && intent.getExtras().getString("key_name_album_hidden") != null) {
					String nameAlbum = intent.getExtras().getString("key_name_album_hidden");
					
					boolean isExists = false;
					for (ModelAlbum albumHidden : arrAlbums) {
						if (nameAlbum.equals(albumHidden.getNameAlbum())) {
							isExists = true;
							setMediaOfAlbum(albumHidden);
						} 
					}
					
					if (!isExists) {
						ArrayList<ModelAlbum> arrAlbumsHidden = getNewAlbumByName(nameAlbum);
						if (arrAlbumsHidden == null) arrAlbumsHidden = new ArrayList<ModelAlbum>();
						arrAlbums.addAll(arrAlbumsHidden);
					}
					
					mAlbumAdapter.notifyDataSetChanged();
				} 
			} else if (intent.getAction().equals("action_send_album_restore")) {
				if (intent.getExtras() != null) {
					// Matched by id rather than name; an unlisted album gets its full media
					// preview, whatever the mode, and goes to the top, keeping the count it
					// carried in the parcel.
					ModelAlbum album = intent.getExtras().getParcelable("key_send_album_restore");
					if (album != null) {
						boolean isExists = false;
						for (ModelAlbum albumCurrent : arrAlbums) {
							if (albumCurrent.getIdAlbum() == album.getIdAlbum()) {
								isExists = true;
								break;
							}
						}
						
						if (!isExists) {
							album.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(album.getIdAlbum()));
							arrAlbums.add(0, album);
						}
					}
					// Redraws even when the parcel held no album.
					mAlbumAdapter.notifyDataSetChanged();
				} 
			} else if (intent.getAction().equals("action_send_media_restore")) {
				if (intent.getExtras() != null && intent.getExtras().getParcelable("key_send_media_restore") != null) {
					ModelMedia media = intent.getExtras().getParcelable("key_send_media_restore");
					
					// The listed album of each restored media is refreshed; an album not listed
					// yet is added by the album broadcast.
					for (ModelAlbum albumCurrent : arrAlbums) {
						if (media.getIdAlbum() == albumCurrent.getIdAlbum()) {
							setMediaOfAlbum(albumCurrent);
						}
					}
					
					mAlbumAdapter.notifyDataSetChanged();
				} 
			} else if (intent.getAction().equals("action_move_media")) {
				if (intent.getExtras() != null && intent.getExtras().getParcelable("key_move_media") != null) {
					// Only the first listed album with the parcel's id is refreshed for the
					// current mode; an album not in the list is ignored.
					ModelAlbum album = intent.getExtras().getParcelable("key_move_media");
					
					for (ModelAlbum albumCurrent : arrAlbums) {
						if (album.getIdAlbum() == albumCurrent.getIdAlbum()) {
							if (navigationSelected == 0) {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberPhoto(albumCurrent.getIdAlbum()) + mDbHelper.getNumberVideo(albumCurrent.getIdAlbum()));
							} else if (navigationSelected == 1) {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberPhoto(albumCurrent.getIdAlbum()));
							} else {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberVideo(albumCurrent.getIdAlbum()));
							}
							mAlbumAdapter.notifyDataSetChanged();
							break;
						}
					}
				} 
			} else if (intent.getAction().equals("action_add_album_hidden_camera")) {
				if (intent != null && intent.getExtras() != null && intent.getExtras().getParcelable("key_album_hidden") != null) {
					// A listed album with this id is refreshed in place; otherwise the parcel
					// album gets the current mode's preview and count and goes to the top.
					ModelAlbum album = intent.getExtras().getParcelable("key_album_hidden");
					boolean isExists = false;
					
					for (ModelAlbum albumCurrent : arrAlbums) {
						if (album.getIdAlbum() == albumCurrent.getIdAlbum()) {
							if (navigationSelected == 0) {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberPhoto(albumCurrent.getIdAlbum()) + mDbHelper.getNumberVideo(albumCurrent.getIdAlbum()));
							} else if (navigationSelected == 1) {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberPhoto(albumCurrent.getIdAlbum()));
							} else {
								albumCurrent.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(albumCurrent.getIdAlbum()));
								albumCurrent.setNumberMedia(mDbHelper.getNumberVideo(albumCurrent.getIdAlbum()));
							}
							
							isExists = true;
							break;
						}
					}
					
					if(!isExists) {
						if (navigationSelected == 0) {
							album.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(album.getIdAlbum()));
							album.setNumberMedia(mDbHelper.getNumberPhoto(album.getIdAlbum()) + mDbHelper.getNumberVideo(album.getIdAlbum()));
						} else if (navigationSelected == 1) {
							album.setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(album.getIdAlbum()));
							album.setNumberMedia(mDbHelper.getNumberPhoto(album.getIdAlbum()));
						} else {
							album.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(album.getIdAlbum()));
							album.setNumberMedia(mDbHelper.getNumberVideo(album.getIdAlbum()));
						}
						
						
						arrAlbums.add(0, album);
					}
					
					mAlbumAdapter.notifyDataSetChanged();
				} 
			} else if ("action_navigation".equals(intent.getAction())) {
				if (intent.getExtras() != null) {
					// getInt returns 0 when the key is missing, which reloads all albums.
					int navigation = intent.getExtras().getInt("key_navigation_selected");
					setupHiddenGalleryFragment(navigation);
				}
			} 
			// Runs after every action, so the placeholder shows whenever the list has just become
			// empty.
			mGridView.setEmptyView(viewEmpty);
		}
	}
	
	/**
	 * Reloads an album's preview and count for the current mode: 0 gives all media with photos
	 * plus videos, 1 photos only, anything else videos only.
	 */
	private void setMediaOfAlbum(ModelAlbum albumHidden) {
		if (navigationSelected == 0) {
			albumHidden.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(albumHidden.getIdAlbum()));
			albumHidden.setNumberMedia(mDbHelper.getNumberPhoto(albumHidden.getIdAlbum()) + mDbHelper.getNumberVideo(albumHidden.getIdAlbum()));
		} else if (navigationSelected == 1) {
			albumHidden.setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(albumHidden.getIdAlbum()));
			albumHidden.setNumberMedia(mDbHelper.getNumberPhoto(albumHidden.getIdAlbum()));
		} else {
			albumHidden.setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(albumHidden.getIdAlbum()));
			albumHidden.setNumberMedia(mDbHelper.getNumberVideo(albumHidden.getIdAlbum()));
		}
	}
	
	/**
	 * Only the album's name is used; the result is the database's albums with that name for the
	 * current mode, and the initial empty list is replaced, so callers still guard against null.
	 */
	private ArrayList<ModelAlbum> getNewAlbum(ModelAlbum album) {
		ArrayList<ModelAlbum> arrAlbumsHidden = new ArrayList<ModelAlbum>(); 
		
		if (navigationSelected == 0) {
			arrAlbumsHidden = mDbHelper.getAllAlbumByNameAlbum(album.getNameAlbum());
		} else if (navigationSelected == 1) {
			arrAlbumsHidden = mDbHelper.getAllAlbumPhotosByNameAlbum(false, album.getNameAlbum());
		} else {
			arrAlbumsHidden = mDbHelper.getAllAlbumVideosNameAlbum(false, album.getNameAlbum(), null);
		}
		return arrAlbumsHidden;
	}
	
	/**
	 * Same lookup as getNewAlbum, for a bare name.
	 */
	private ArrayList<ModelAlbum> getNewAlbumByName(String nameAlbum) {
		ArrayList<ModelAlbum> arrAlbumsHidden = new ArrayList<ModelAlbum>(); 
		
		if (navigationSelected == 0) {
			arrAlbumsHidden = mDbHelper.getAllAlbumByNameAlbum(nameAlbum);
		} else if (navigationSelected == 1) {
			arrAlbumsHidden = mDbHelper.getAllAlbumPhotosByNameAlbum(false, nameAlbum);
		} else {
			arrAlbumsHidden = mDbHelper.getAllAlbumVideosNameAlbum(false, nameAlbum, null);
		}
		return arrAlbumsHidden;
	}
	
	/**
	 * ItemClick, LongClick, Scroll
	 */
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saved so the result with request code 2 refreshes this row when the album view closes.
		this.position = position;
		if (!isStartActionMode) {
			// Outside action mode the album view opens with the album and current mode;
			// startActivityFromFragment sends the result for request 2 back to this fragment.
			Intent intent = new Intent(getActivity(), ActivityAlbumView.class);
			intent.putExtra("key_album_hidden", mAlbumAdapter.getItem(position));
			intent.putExtra("key_navigation_selected", navigationSelected);
			getActivity().startActivityFromFragment(this, intent, 2);
			getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			// Inside action mode a tap toggles selection and the album is not opened.
			setSelectedUnSelected(position, arrAlbums, arrAlbumsSelected, mAlbumAdapter, mActionMode);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// A new action mode is started only if none is running; later long clicks just toggle
		// selection.
		if (!isStartActionMode) {
			// Needs the host to be FragmentActivityMain for the support action mode.
			mActionMode = ((FragmentActivityMain) getActivity()).startSupportActionMode(new AnActionMode());
		}
		setSelectedUnSelected(position, arrAlbums, arrAlbumsSelected, mAlbumAdapter, mActionMode);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * The parameters shadow the fields of the same names. Flips the row's isChecked, adds or
	 * removes that object in the selection, and sets the title to the selection size; tapping one
	 * row twice goes 1 then 0 selected.
	 */
	public void setSelectedUnSelected(int position, ArrayList<ModelAlbum> arrAlbums, 
			ArrayList<ModelAlbum> arrAlbumsSelected, AlbumAdapter mAlbumAdapter, ActionMode mActionMode) {
		arrAlbums.get(position).isChecked = !arrAlbums.get(position).isChecked;
		mAlbumAdapter.notifyDataSetChanged();
		
		if (arrAlbums.get(position).isChecked) {
			arrAlbumsSelected.add(arrAlbums.get(position));
		} else {
			arrAlbumsSelected.remove(arrAlbums.get(position));
		}
		
		mActionMode.setTitle(arrAlbumsSelected.size() + " " + getString(R.string.selected));
		mAlbumAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Required by OnScrollListener; only state changes are used.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	/**
	 * During a fling the adapter is told to skip heavy work; any other state clears the flag and
	 * redraws so deferred thumbnails load.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (view.getId()) {
		case R.id.gridAlbum:
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mAlbumAdapter.setScrollState(true);
			} else {
				mAlbumAdapter.setScrollState(false);
				mAlbumAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeView(getActivity());
	}

	/**
	 * Clears the list, restarts the loader for the saved mode, and sizes cells for the current
	 * display. In grid style each cell is a square of width divided by the column count: 1080
	 * pixels over 3 columns gives 360 by 360. List style uses one column, full display width and
	 * the height from R.dimen.width_height_item_album.
	 */
	public void changeView(Activity activity) {
		arrAlbums.clear();
		
		setupHiddenGalleryFragment(IntPref.getPreference(activity, "key_position_list_navigation", 0));
		
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
		if (IntPref.getPreference(activity, "key_view_style", 1) == 1) {
			int widthAlbum = display.getWidth() / activity.getResources().getInteger(R.integer.number_columns_album);
			mAlbumAdapter.setWidthAlbum(widthAlbum);
			mAlbumAdapter.setHeightAlbum(widthAlbum);
			mGridView.setNumColumns(activity.getResources().getInteger(R.integer.number_columns_album));
			mAlbumAdapter.setViewStyle(1);
		} else {
			mGridView.setNumColumns(1);
			mAlbumAdapter.setWidthAlbum(display.getWidth());
			mAlbumAdapter.setHeightAlbum((int) activity.getResources().getDimension(R.dimen.width_height_item_album));
			mAlbumAdapter.setViewStyle(2);
		}
		
		// Re-selecting the first visible position keeps the grid at the same index after its
		// column count changes.
		mGridView.setSelection(mGridView.getFirstVisiblePosition());
		mAlbumAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Add new album
	 */
	private void showDialogAddAlbum() {
		// The dialog's EditText holds the new album name.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.add_new_album));
		final EditText editText = new EditText(getActivity());
		builder.setView(editText);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nameAlbum = editText.getText().toString();
				// An empty name is rejected, and so is a name checkExistsAlbum reports as
				// already used.
				if (TextUtils.isEmpty(editText.getText().toString())) { 
					Config.showToastShort(getActivity(), getString(R.string.please_enter_name_album)); 
				} else if(!mDbHelper.checkExistsAlbum(nameAlbum)) {
					// The storage choice is stored as a string and parsed, with "1" as default;
					// the album folder is that storage root plus the name, so Trip becomes
					// root/Trip.
					int typeStore = Integer.parseInt(StringPref.getPreference(getActivity(), "storage", "1"));
					String pathAlbum = new File(Config.getPathFinal(typeStore), nameAlbum).getAbsolutePath();
					// The id is a random long rather than one issued by the database.
					long idAlbum = new Random().nextLong();
					
					File file = new File(Config.getPathFinal(typeStore), nameAlbum);
					// The folder is created only if it does not exist already.
					if (!file.exists()) file.mkdirs();
					
					ModelAlbum item = new ModelAlbum();
					item.setNameAlbum(nameAlbum);
					item.setPathAlbum(pathAlbum);
					item.setIdAlbum(idAlbum);
					// A new album has no media, so it gets an empty preview object.
					item.setMediaOfAlbum(new ModelMediaOfAlbum());
					item.setTypeStorage(typeStore);
					
					// Added to the top of the list and redrawn before the database insert.
					arrAlbums.add(0, item);
					mAlbumAdapter.notifyDataSetChanged();
					
					mDbHelper.insertAlbum(item);
				} else {
					Config.showToastShort(getActivity(), getString(R.string.album_exists));
				}
			}
		});
		
		// No action needed; the dialog dismisses itself on either button.
		builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * Action Mode Hide
	 */
	public class AnActionMode implements ActionMode.Callback {
		/**
		 * Setting the flag here switches item clicks to selection toggling for as long as the mode
		 * is open.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.actionmode_fragment_hidden, menu);
			isStartActionMode = true;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// false tells the framework the menu was not changed.
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_check_all: 
				if (!isCheckAll) {
					// setCheckUncheckAll rebuilds the selection from scratch, so earlier single
					// selections do not double up.
					setCheckUncheckAll(true, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
					isCheckAll = true;
				} else {
					setCheckUncheckAll(false, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
					isCheckAll = false;
				}
				break;
			
			case R.id.menu_unhide:
				// Unhiding runs as a task; its callback toasts the count, broadcasts the albums,
				// drops them from the list and ends the mode. finish leads to onDestroyActionMode,
				// which clears arrAlbumsSelected, so the selection is used before finish.
				Util.UnHideMedia taskUnhide = new Util.UnHideMedia(getActivity(), null, arrAlbumsSelected, navigationSelected, true, new MInterface.onTask() {
					@Override
					public void onTaskComplete(Object object) {
						Config.showToastShort(getActivity(), String.format(getString(R.string.toast_unhide_album), arrAlbumsSelected.size()));
						sendBroadcastAlbumHidden(arrAlbumsSelected);
						arrAlbums.removeAll(arrAlbumsSelected);
						mAlbumAdapter.notifyDataSetChanged();
						mActionMode.finish();
					}
				});
				
				// From HONEYCOMB on, execute runs tasks one at a time; the thread pool lets this
				// task run alongside a loader instead of waiting for it.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) taskUnhide.execute();
				else taskUnhide.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
				break;
				
			case R.id.menu_delete:
				// Deleting asks for confirmation first; the task and its callback follow the same
				// order as unhide.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.do_you_want_delete));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.DeleteMediaHidden taskDelete = new Util.DeleteMediaHidden(getActivity(),null, arrAlbumsSelected, navigationSelected, true, new MInterface.onTask() {
							@Override
							public void onTaskComplete(Object object) {
								Config.showToastShort(getActivity(), String.format(getString(R.string.toast_delete_album), arrAlbumsSelected.size()));
								sendBroadcastAlbumHidden(arrAlbumsSelected);
								arrAlbums.removeAll(arrAlbumsSelected);
								mAlbumAdapter.notifyDataSetChanged();
								mActionMode.finish();
							}
						});
						
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) taskDelete.execute();
						else taskDelete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
				
				break;
				
			// Sharing leaves the selection and the action mode as they are.
			case R.id.menu_share:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					new Util.ShareFileHidden(getActivity(), arrAlbumsSelected, null, navigationSelected).execute();
				} else {
					new Util.ShareFileHidden(getActivity(), arrAlbumsSelected, null, navigationSelected).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			}
			// Every item is reported as handled, even an id not matched above.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the flag first makes the next item tap open an album again; then all rows
			// are unchecked and the selection emptied.
			isStartActionMode = false;
			setCheckUncheckAll(false, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
			arrAlbumsSelected.clear();
		}
	}
	
	/**
	 * Always empties the selection first, then checks every album and adds it, or unchecks every
	 * album. With 5 albums, checking all titles the mode 5 selected; unchecking, or an empty list,
	 * gives 0 selected.
	 */
	public void setCheckUncheckAll(boolean isChecked, ArrayList<ModelAlbum> arrAlbums, ArrayList<ModelAlbum> arrAlbumsSelected, ActionMode mActionMode, AlbumAdapter mAlbumAdapter) {
		if (arrAlbumsSelected.size() > 0) arrAlbumsSelected.clear();
		for (ModelAlbum item : arrAlbums) {
			if (isChecked) {
				item.setChecked(true);
				arrAlbumsSelected.add(item);
			} else {
				arrAlbumsSelected.clear();
				item.setChecked(false);
			}
		}
		
		mActionMode.setTitle(arrAlbumsSelected.size() + " " + getString(R.string.selected));
		mAlbumAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Broadcasts the given albums under action_send_arr_album_hidden_to_stock with key
	 * key_arr_album_hidden; the parameter shadows the arrAlbums field.
	 */
	public void sendBroadcastAlbumHidden(ArrayList<ModelAlbum> arrAlbums) {
		Intent intent = new Intent();
		intent.setAction("action_send_arr_album_hidden_to_stock");
		intent.putExtra("key_arr_album_hidden", arrAlbums);
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each handled request clears FragmentActivityMain.IS_START_PASSWORD before its own work.
		switch (requestCode) {
		case 2:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// Request 2 comes back from the album view; the bounds check skips a stale index, such
			// as 3 when 2 albums remain, or -1 from resultCamera.
			if (position >= 0 && position < arrAlbums.size()) {
				long idAlbum = arrAlbums.get(position).getIdAlbum();
				if (navigationSelected == 0) {
					arrAlbums.get(position).setMediaOfAlbum(mDbHelper.getMediaOfAlbum(idAlbum));
					arrAlbums.get(position).setNumberMedia(mDbHelper.getNumberPhoto(idAlbum) + mDbHelper.getNumberVideo(idAlbum));
				} else if (navigationSelected == 1) {
					arrAlbums.get(position).setMediaOfAlbum(mDbHelper.getMediaOfAlbumPhoto(idAlbum));
					arrAlbums.get(position).setNumberMedia(mDbHelper.getNumberPhoto(idAlbum));
				} else {
					arrAlbums.get(position).setMediaOfAlbum(mDbHelper.getMediaOfAlbumVideo(idAlbum));
					arrAlbums.get(position).setNumberMedia(mDbHelper.getNumberVideo(idAlbum));
				}
			
				mAlbumAdapter.notifyDataSetChanged();
			} 
			break;

		case 3:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// Request 3 comes back from the picker opened by onClickMenuAddMedia, whatever the
			// result code; the default album is refreshed if listed, otherwise looked up by name
			// and appended.
			boolean isExists = false;
			for (ModelAlbum album : arrAlbums) {
				if (getString(R.string.default_album).equals(album.getNameAlbum())) {
					isExists = true;
					setMediaOfAlbum(album);
					break;
				}
			}
			
			ModelAlbum album = new ModelAlbum();
			album.setNameAlbum(getString(R.string.default_album));
			// The id is set, but getNewAlbum looks the album up by name only.
			album.setIdAlbum(mDbHelper.getIdAlbumByNameAlbum(album.getNameAlbum()));
			
			if(!isExists) {
				ArrayList<ModelAlbum> arrAlbumsHidden = getNewAlbum(album);
				if (arrAlbumsHidden == null) arrAlbumsHidden = new ArrayList<ModelAlbum>();
				arrAlbums.addAll(arrAlbumsHidden);
			}
			mAlbumAdapter.notifyDataSetChanged();
			break;
			
		case 4:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// Request 4 is a photo capture and request 11 a video capture; both are filed only
			// when the result is RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				resultCamera(1);
			}
			break;
			
		case 11:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			if (resultCode == Activity.RESULT_OK) {
				resultCamera(2);
			}
			break;
			
		case 10:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// Request 10 ends the current action mode.
			mActionMode.finish();
			break;
		}
	}

	/**
	 * Opens the picker for the default album with id -1; the result comes back as request 3 and
	 * refreshes that album.
	 */
	public void onClickMenuAddMedia() {
		Intent intent = new Intent(getActivity(), ActivityGalleryForResult.class);
		intent.putExtra("key_name_album_hidden", getString(R.string.default_album));
		intent.putExtra("key_id_album_hidden", -1);
		startActivityForResult(intent, 3);
		getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_album:
			onClickMenuAddAlbum();
			break;
			
		case R.id.menu_camera:
			onClickMenuCamera();
			break;
		case R.id.menu_record:
			onClickMenuRecord();
			break;
		}
		// Returns the superclass result after handling the item.
		return super.onOptionsItemSelected(item);
	}
	
	public void onClickMenuAddAlbum() {
		showDialogAddAlbum();
	}
	
	public void onClickMenuCamera() {
		// A fresh Camera per capture, kept in camera so resultCamera reads its file names.
		camera = new Camera(getActivity());
		camera.startCamera(this, camera.getPathHiddenCam());
	}
	
	public void onClickMenuRecord() {
		camera = new Camera(getActivity());
		camera.startRecord(this, camera.getPathHiddenCam());
	}
	
	/**
	 * Files a finished capture. The file at getCurrentFile gets a .Glus suffix for a photo or
	 * .GlusV for a video, so IMG.jpg becomes IMG.jpg.Glus, and the camera's own copy is deleted. A
	 * media record is written under the hidden camera album, which is created in the database and
	 * at the top of the list if its name is new. Then the album view opens with request 2.
	 */
	public void resultCamera(int type) {
		String stockPath = camera.pathCamera() + camera.getNamePhoto();
		String hiddenPath = camera.getCurrentFile().getAbsolutePath();
		File fileOld = new File(hiddenPath);
		String namePhoto = camera.getNamePhoto();
		String pathAlbum = camera.getPathHiddenCam();
		String nameAlbum = getString(R.string.hidden_camera);
		// The media id is a random long and the date is the current time in milliseconds, stored
		// as text.
		long idMedia = new Random().nextLong();
		
		ModelMedia media = new ModelMedia();
		media.setPathMediaStock(stockPath);
		media.setIdMedia(idMedia);
		media.setDate(String.valueOf(System.currentTimeMillis()));
		media.setNameMedia(namePhoto);
		
		if (type == 1) {
			media.setTypeMedia(1);
			media.setVideo(false);
			camera.deleteLastPhoto();
			namePhoto += ".Glus";
			hiddenPath += ".Glus";
		} else {
			media.setTypeMedia(2);
			media.setVideo(true);
			camera.deleteLastVideo();
			namePhoto += ".GlusV";
			hiddenPath += ".GlusV";
			
		}
		File fileNew = new File(hiddenPath);
		fileOld.renameTo(fileNew);
		
		media.setPathMediaHidden(hiddenPath);
		ModelAlbum album = new ModelAlbum();
		album.setPathAlbum(pathAlbum);
		album.setNameAlbum(nameAlbum);
		
		long idAlbum;
		// An existing album keeps its database id and list row; only a new album gets a random id,
		// a storage type, and a place in the list.
		if (mDbHelper.checkExistsAlbum(nameAlbum)) {
			idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
			album.setIdAlbum(idAlbum);
		} else {
			idAlbum = new Random().nextLong();
			album.setIdAlbum(idAlbum);
			int typeStore = Integer.parseInt(StringPref.getPreference(getActivity(), "storage", "1"));
			album.setTypeStorage(typeStore);
			album.setMediaOfAlbum(mDbHelper.getMediaOfAlbum(idAlbum));
			
			mDbHelper.insertAlbum(album);
			arrAlbums.add(0, album);
		}
		
		media.setIdAlbum(idAlbum);
		// The media row is written after the album id is settled, so it always points at an
		// existing or just-inserted album.
		mDbHelper.insertMedia(media);
		mAlbumAdapter.notifyDataSetChanged();
		// The album view's result refreshes the camera album's row, wherever it is listed.
		position = -1;
		// No break, so the last matching index wins; if the album is not listed, position stays -1
		// and request 2 skips the refresh.
		for (int i = 0; i < arrAlbums.size(); i++)
			if (arrAlbums.get(i).getIdAlbum() == idAlbum) position = i;
		
		Intent intent = new Intent(getActivity(), ActivityAlbumView.class);
		intent.putExtra("key_navigation_selected", navigationSelected);
		intent.putExtra("key_album_hidden", album);
		// startActivityForResult on the fragment routes the result to onActivityResult as request
		// 2.
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		// The add button is the only view given this listener, so every click opens the picker for
		// the default album.
		onClickMenuAddMedia();
	}
}
