/*
 * Shows the device's stock media albums in a grid and lets the user open, hide, delete or share
 * them, filtered by a navigation mode held in navigationSelected (0 all media, 1 photos, anything
 * else videos). setupGalleryFragment cancels the running loader tasks and starts one AsyncTask for
 * the current mode. That task clears arrAlbums on the UI thread, reads album rows from DbProvider
 * cursors in the background, and publishes each album back so it is appended and the AlbumAdapter
 * refreshed. A long press starts a support action mode whose callback keeps the selection in
 * arrAlbumsSelected and runs Util tasks; when a task completes, its albums are broadcast and
 * removed. A receiver registered in onCreate and unregistered in onDestroy merges albums sent from
 * other screens and switches the mode. Camera captures are renamed, stored through DbHelper under
 * a hidden camera album and opened in ActivityAlbumView.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltato.gallery.adapter.AlbumAdapter;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.interfaces.MInterface;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.preference.StringPref;
import com.teltato.gallery.util.Camera;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class StockGalleryFragment extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener {
	public GridView mGridView;
	private ArrayList<ModelAlbum> arrAlbums = new ArrayList<ModelAlbum>();
	/**
	 * Holds the ModelAlbum objects taken from arrAlbums that are currently checked, kept in step
	 * with each item's isChecked flag, so removeAll on arrAlbums can drop exactly the selected
	 * albums.
	 */
	private ArrayList<ModelAlbum> arrAlbumsSelected = new ArrayList<ModelAlbum>();
	private AlbumAdapter mAlbumAdapter;
	/**
	 * Set true in onCreateActionMode and false in onDestroyActionMode; it decides whether a tap
	 * opens an album or toggles its selection.
	 */
	public boolean isStartActionMode = false;
	public ActionMode mActionMode;
	public DbHelper mDbHelper;
	public DbProvider mDbProvider;
	/**
	 * Index of the album last opened with request code 1, read back in onActivityResult so only
	 * that album's media and count are refreshed.
	 */
	private int position = 0;
	/**
	 * These loader fields are static, so they are shared by every instance of the fragment, and
	 * starting a load cancels a load begun by any instance.
	 */
	private static LoadAllAlbum mLoadAllAlbum;
	private static LoadAllAlbumPhotos mLoadAllAlbumPhotos;
	private static LoadAllAlbumVideos mLoadAllAlbumVideos;
	private Receiver receiver;
	private View view = null;
	private TextView textEmpty;
	/**
	 * Stays -1 until setupGalleryFragment runs; it then selects the DB queries used by loaders and
	 * refreshes and is passed to ActivityAlbumView and the Util tasks.
	 */
	private int navigationSelected = -1;
	/**
	 * Flips on each press of the check-all action item, so alternate presses select and clear
	 * everything.
	 */
	private boolean isCheckAll = false;
	public ProgressBar progressBar;
	/**
	 * Replaced on every camera or record menu click; resultCamera reads its paths, so a capture
	 * result pairs with the most recent click.
	 */
	public Camera camera;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With the instance retained, arrAlbums, camera and the registered receiver survive
		// configuration changes, and onCreate runs once for the instance rather than on each
		// rotation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mDbHelper = DbHelper.getInstance(getActivity());
		mDbProvider = DbProvider.getinstance(getActivity());
		// Registered before the first load so navigation and album broadcasts can reach this
		// instance from the start.
		registerBroadcast();
		position = 0;
		// execute runs onPreExecute at once, but progress updates are posted to the UI thread and
		// run after onCreate returns, so mAlbumAdapter exists before any row is appended.
		setupGalleryFragment(IntPref.getPreference(getActivity(), "key_position_list_navigation", 0));
		// The adapter wraps arrAlbums itself, so loaders and receivers only mutate the list and
		// call notifyDataSetChanged.
		mAlbumAdapter = new AlbumAdapter(getActivity(), arrAlbums, true, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.gallery_fragment, null);
		mGridView = (GridView) view.findViewById(R.id.gridAlbum);
		// View style 2 shows albums as a single-column list; the default style 1 keeps the column
		// count from the layout.
		if (IntPref.getPreference(getActivity(), "key_view_style", 1) == 2) {
			mGridView.setNumColumns(1);
		}
		textEmpty = (TextView) view.findViewById(R.id.textEmpty);
		textEmpty.setText(getString(R.string.empty_album));
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnScrollListener(this);
		// Reusing the adapter built in onCreate means a recreated view shows the retained album
		// list without reloading.
		mGridView.setAdapter(mAlbumAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_stock_gallery, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// onActivityResult treats request code 4 as a photo result and 11 as a video result, both
		// handed to resultCamera.
		case R.id.menu_camera:
			onClickMenuCamera();
			break;
		case R.id.menu_record:
			onClickMenuRecord();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onClickMenuCamera() {
		camera = new Camera(getActivity());
		camera.startCamera(this, camera.getPathHiddenCam());
	}

	private void onClickMenuRecord() {
		camera = new Camera(getActivity());
		camera.startRecord(this, camera.getPathHiddenCam());
	}

	/**
	 * Type 1 records a photo and any other value a video. The stock copy is deleted, the captured
	 * hidden file is renamed with a suffix, and the media row is stored under the hidden camera
	 * album before ActivityAlbumView opens with request code 24. A photo named n is stored as
	 * n.Glus, and a video named n as n.GlusV.
	 */
	public void resultCamera(int type) {
		String stockPath = camera.pathCamera() + camera.getNamePhoto();
		String hiddenPath = camera.getCurrentFile().getAbsolutePath();
		File fileOld = new File(hiddenPath);
		String namePhoto = camera.getNamePhoto();
		String pathAlbum = camera.getPathHiddenCam();
		String nameAlbum = getString(R.string.hidden_camera);
		// The media id is a random long chosen here rather than one assigned by the database.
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
			namePhoto = namePhoto + ".Glus";
			hiddenPath = hiddenPath + ".Glus";
		} else {
			media.setTypeMedia(2);
			media.setVideo(true);
			camera.deleteLastVideo();
			namePhoto = namePhoto + ".GlusV";
			hiddenPath = hiddenPath + ".GlusV";
		}
		File fileNew = new File(hiddenPath);
		// The suffixed path is stored as the hidden path below whatever renameTo returns.
		fileOld.renameTo(fileNew);
		media.setPathMediaHidden(hiddenPath);
		ModelAlbum album = new ModelAlbum();
		album.setPathAlbum(pathAlbum);
		album.setNameAlbum(nameAlbum);
		long idAlbum;
		// The album is found by its display name from resources, so every capture lands in the
		// same hidden camera album. Only a new album gets a random id and a storage type parsed as
		// an int from the "storage" string preference, with a default of "1".
		if (mDbHelper.checkExistsAlbum(nameAlbum)) {
			idAlbum = mDbHelper.getIdAlbumByNameAlbum(nameAlbum);
			album.setIdAlbum(idAlbum);
		} else {
			idAlbum = new Random().nextLong();
			album.setIdAlbum(idAlbum);
			int typeStore = Integer.parseInt(StringPref.getPreference(getActivity(), "storage", "1"));
			album.setTypeStorage(typeStore);
			mDbHelper.insertAlbum(album);
		}
		media.setIdAlbum(idAlbum);
		mDbHelper.insertMedia(media);
		Intent intent = new Intent(getActivity(), ActivityAlbumView.class);
		intent.putExtra("key_navigation_selected", navigationSelected);
		intent.putExtra("key_album_hidden", album);
		// Returning from this screen with code 24 broadcasts the hidden camera album name.
		startActivityForResult(intent, 24);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("arrAlbums", arrAlbums);
	}

	/**
	 * Reloads albums for the saved navigation mode and resizes tiles for the current display. In
	 * grid style, a 1080-pixel-wide display with number_columns_album of 3 gives 360x360 tiles.
	 * List style uses one column at full width with a fixed item height.
	 */
	public void changeView(Activity activity) {
		arrAlbums.clear();
		setupGalleryFragment(IntPref.getPreference(activity, "key_position_list_navigation", 0));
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
		// Reapplying the first visible position keeps the user's place after the column count
		// changes.
		mGridView.setSelection(mGridView.getFirstVisiblePosition());
		mAlbumAdapter.notifyDataSetChanged();
	}

	/**
	 * Cancels all three loaders before starting the one for type_media, so only the chosen loader
	 * keeps publishing rows. A cancelled AsyncTask neither delivers further progress nor reaches
	 * onPostExecute. Values other than 0 and 1, including -1, select videos.
	 */
	public void setupGalleryFragment(int type_media) {
		if (type_media == 0) {
			navigationSelected = 0;
			if (mLoadAllAlbumPhotos != null) {
				mLoadAllAlbumPhotos.cancel(true);
			}
			if (mLoadAllAlbumVideos != null) {
				mLoadAllAlbumVideos.cancel(true);
			}
			if (mLoadAllAlbum != null) {
				mLoadAllAlbum.cancel(true);
			}
			mLoadAllAlbum = new LoadAllAlbum();
			mLoadAllAlbum.execute();
		} else if (type_media == 1) {
			navigationSelected = 1;
			if (mLoadAllAlbum != null) {
				mLoadAllAlbum.cancel(true);
			}
			if (mLoadAllAlbumVideos != null) {
				mLoadAllAlbumVideos.cancel(true);
			}
			if (mLoadAllAlbumPhotos != null) {
				mLoadAllAlbumPhotos.cancel(true);
			}
			mLoadAllAlbumPhotos = new LoadAllAlbumPhotos();
			mLoadAllAlbumPhotos.execute();
		} else {
			navigationSelected = 2;
			if (mLoadAllAlbum != null) {
				mLoadAllAlbum.cancel(true);
			}
			if (mLoadAllAlbumPhotos != null) {
				mLoadAllAlbumPhotos.cancel(true);
			}
			if (mLoadAllAlbumVideos != null) {
				mLoadAllAlbumVideos.cancel(true);
			}
			mLoadAllAlbumVideos = new LoadAllAlbumVideos();
			mLoadAllAlbumVideos.execute();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		// Outside action mode a tap opens the album with request code 1 and remembers its index;
		// inside action mode it only toggles selection.
		if (!isStartActionMode) {
			this.position = position;
			Intent intent = new Intent(getActivity(), ActivityAlbumView.class);
			intent.putExtra("key_album_stock", mAlbumAdapter.getItem(position));
			intent.putExtra("key_navigation_selected", navigationSelected);
			startActivityForResult(intent, 1);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			setSelectedUnSelected(position, arrAlbums, arrAlbumsSelected, mAlbumAdapter, mActionMode);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long id) {
		// A new action mode starts only when none is active. A long press always toggles the
		// pressed album and returns true, so no click follows it.
		if (!isStartActionMode) {
			mActionMode = ((FragmentActivityMain) getActivity())
					.startSupportActionMode(new AnActionMode());
		}
		setSelectedUnSelected(position, arrAlbums, arrAlbumsSelected, mAlbumAdapter, mActionMode);
		return true;
	}

	private void registerBroadcast() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_send_type_media");
			filter.addAction("action_send_arr_album_hidden_to_stock");
			filter.addAction("action_send_id_album_to_stock");
			filter.addAction("action_navigation");
			receiver = new Receiver();
			// From API 33, dynamically registered receivers must declare export;
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the senders
			// below set this package.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(receiver, filter);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Pairs with the registration in onCreate; the catch lets this run even if
			// registration failed or the receiver is already gone.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter's scroll flag is true only while flinging; any other state clears it and
		// redraws all rows.
		if (view.getId() == R.id.gridAlbum) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mAlbumAdapter.setScrollState(true);
			} else {
				mAlbumAdapter.setScrollState(false);
				mAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes column count and tile size for the new display width and reloads the list.
		changeView(getActivity());
	}

	/**
	 * Flips the album's check flag, adds or removes it from the selection, and sets the action
	 * mode title to the count, so checking a third album shows "3 selected". The parameters shadow
	 * the fields, and callers pass the fields; mActionMode must already be started.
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
	 * Clears the selection first. It then either checks every album and adds each one, or unchecks
	 * each one and leaves the selection empty, so the title ends as the full count or 0.
	 */
	public void setCheckUncheckAll(boolean isChecked, ArrayList<ModelAlbum> arrAlbums,
			ArrayList<ModelAlbum> arrAlbumsSelected, ActionMode mActionMode, AlbumAdapter mAlbumAdapter) {
		if (arrAlbumsSelected.size() > 0) {
			arrAlbumsSelected.clear();
		}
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

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Any preparation of the options menu ends an active action mode, which clears the
		// selection.
		if (isStartActionMode) {
			mActionMode.finish();
		}
	}

	public class AnActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.actionmode_fragment_stock, menu);
			isStartActionMode = true;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false reports that the action menu needs no changes on prepare.
			return false;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_hide:
				// On completion the toast and broadcast read arrAlbumsSelected before
				// mActionMode.finish, because onDestroyActionMode clears the selection.
				Util.HiddenMedia taskHiddenFolder = new Util.HiddenMedia(getActivity(), null, arrAlbumsSelected,
						navigationSelected, true, new MInterface.onTask() {

							@Override
							public void onTaskComplete(Object object) {
								Toast.makeText(getActivity(),
										String.format(getString(R.string.toast_hide_album),
												arrAlbumsSelected.size()), Toast.LENGTH_SHORT).show();
								sendBroadcastAlbumStock(arrAlbumsSelected);
								arrAlbums.removeAll(arrAlbumsSelected);
								mAlbumAdapter.notifyDataSetChanged();
								mActionMode.finish();
							}
						});
				// Below API 11 execute is the only option. Later versions make plain execute
				// serial, so the thread pool keeps this task from waiting behind a running album
				// loader.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					taskHiddenFolder.execute();
				} else {
					taskHiddenFolder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case R.id.menu_check_all:
				if (!isCheckAll) {
					setCheckUncheckAll(true, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
					isCheckAll = true;
				} else {
					setCheckUncheckAll(false, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
					isCheckAll = false;
				}
				break;
			case R.id.menu_delete:
				// Only the positive button starts the delete task; cancel closes the dialog and
				// keeps the action mode and selection.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getString(R.string.do_you_want_delete));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.DeleteMediaStock taskDeleteStock = new Util.DeleteMediaStock(getActivity(), null,
								arrAlbumsSelected, navigationSelected, true, new MInterface.onTask() {

									@Override
									public void onTaskComplete(Object object) {
										Toast.makeText(getActivity(),
												String.format(getString(R.string.toast_delete_album),
														arrAlbumsSelected.size()), Toast.LENGTH_SHORT).show();
										sendBroadcastAlbumStock(arrAlbumsSelected);
										arrAlbums.removeAll(arrAlbumsSelected);
										mAlbumAdapter.notifyDataSetChanged();
										mActionMode.finish();
									}
								});
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
							taskDeleteStock.execute();
						} else {
							taskDeleteStock.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), null);
				builder.show();
				break;
			case R.id.menu_share:
				// Sharing leaves the action mode open, so the selection stays after the share
				// starts.
				Util.ShareFileStock mShareFileStock = new Util.ShareFileStock(getActivity(), arrAlbumsSelected, null,
						navigationSelected);
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					mShareFileStock.execute();
				} else {
					mShareFileStock.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// mActionMode still points at the ending mode here, so setCheckUncheckAll can set its
			// title while unchecking every album.
			isStartActionMode = false;
			setCheckUncheckAll(false, arrAlbums, arrAlbumsSelected, mActionMode, mAlbumAdapter);
			arrAlbumsSelected.clear();
		}
	}

	/**
	 * setPackage restricts delivery to components of this app; callers pass the selected albums
	 * that were just hidden or deleted.
	 */
	public void sendBroadcastAlbumStock(ArrayList<ModelAlbum> arrAlbums) {
		Intent intent = new Intent();
		intent.setAction("action_send_arr_album_stock");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("key_arr_album_stock", arrAlbums);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Sends the hidden album's name within this app's package after the camera album screen
	 * returns.
	 */
	private void sendBroadcastNameAlbumHidden(String nameAlbum) {
		Intent intent = new Intent();
		intent.setAction("action_send_name_album_to_hidden");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("key_name_album_hidden", nameAlbum);
		getActivity().sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each handled request code clears the host activity's IS_START_PASSWORD flag before
		// acting on the result.
		switch (requestCode) {
		case 2:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			if (arrAlbumsSelected != null && arrAlbumsSelected.size() > 0) {
				arrAlbumsSelected.clear();
			}
			break;
		case 1:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// The list may have been cleared or reloaded while the album was open; for example, a
			// saved position of 5 with only 3 albums loaded skips the refresh.
			if (position < 0 || position >= arrAlbums.size())
				break;
			// The count mirrors the loaders: mode 0 adds photos and videos, mode 1 counts photos
			// and other modes count videos.
			if (navigationSelected == 0) {
				arrAlbums.get(position).setMediaOfAlbum(
						mDbProvider.getMediaOfAlbum(arrAlbums.get(position).getIdAlbum()));
				arrAlbums.get(position).setNumberMedia(
						mDbProvider.numberPhoto(arrAlbums.get(position).getIdAlbum())
								+ mDbProvider.numberVideo(arrAlbums.get(position).getIdAlbum()));
			} else if (navigationSelected == 1) {
				arrAlbums.get(position).setMediaOfAlbum(
						mDbProvider.getMediaOfAlbumPhoto(arrAlbums.get(position).getIdAlbum()));
				arrAlbums.get(position).setNumberMedia(
						mDbProvider.numberPhoto(arrAlbums.get(position).getIdAlbum()));
			} else {
				arrAlbums.get(position).setMediaOfAlbum(
						mDbProvider.getMediaOfAlbumVideo(arrAlbums.get(position).getIdAlbum()));
				arrAlbums.get(position).setNumberMedia(
						mDbProvider.numberVideo(arrAlbums.get(position).getIdAlbum()));
			}
			mAlbumAdapter.notifyDataSetChanged();
			break;
		case 10:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			// Code 10 ends the action mode, which requires mActionMode to have been started.
			mActionMode.finish();
			break;
		case 4:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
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
		case 24:
			((FragmentActivityMain) getActivity()).IS_START_PASSWORD = false;
			this.sendBroadcastNameAlbumHidden(getString(R.string.hidden_camera));
			break;
		default:
			break;
		}
	}

	/**
	 * Handles album updates from other screens and mode switches, matched by action string.
	 */
	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_send_arr_album_hidden_to_stock")) {
				if (intent.getExtras() != null) {
					ArrayList<ModelAlbum> arrAlbumsHidden = intent
							.getParcelableArrayListExtra("key_arr_album_hidden");
					// Each returned album already listed by id has its media and count refreshed.
					// Any other album is queried for the current mode and appended, with a null
					// result treated as empty. Appended albums are not re-sorted.
					for (ModelAlbum album : arrAlbumsHidden) {
						boolean isExists = false;
						for (ModelAlbum albumStock : arrAlbums) {
							if (album.getIdAlbum() == albumStock.getIdAlbum()) {
								isExists = true;
								setMediaOfAlbum(albumStock);
							}
						}
						if (!isExists) {
							ArrayList<ModelAlbum> arrAlbumsStock = getNewAlbum(album);
							if (arrAlbumsStock == null) {
								arrAlbumsStock = new ArrayList<ModelAlbum>();
							}
							arrAlbums.addAll(arrAlbumsStock);
						}
					}
					if (mAlbumAdapter != null) {
						mAlbumAdapter.notifyDataSetChanged();
					}
				}
			} else if (intent.getAction().equals("action_send_id_album_to_stock")) {
				if (intent.getExtras() != null) {
					// Bundle.getLong yields 0 when the key is absent, so that id is then looked
					// up.
					long idAlbum = intent.getExtras().getLong("key_id_album_stock");
					boolean isExists = false;
					for (ModelAlbum albumStock : arrAlbums) {
						if (idAlbum == albumStock.getIdAlbum()) {
							isExists = true;
							setMediaOfAlbum(albumStock);
						}
					}
					if (!isExists) {
						ArrayList<ModelAlbum> arrAlbumsStock = getNewAlbumById(idAlbum);
						arrAlbums.addAll(arrAlbumsStock);
					}
					if (mAlbumAdapter != null) {
						mAlbumAdapter.notifyDataSetChanged();
					}
				}
			} else if ("action_navigation".equals(intent.getAction())) {
				if (intent.getExtras() != null) {
					int navigation = intent.getExtras().getInt("key_navigation_selected");
					// Restarts loading so the grid matches the mode chosen elsewhere.
					setupGalleryFragment(navigation);
				}
			}
		}
	}

	/**
	 * Refreshes an album's media and count from the database for the current mode; in mode 0 the
	 * count is photos plus videos.
	 */
	private void setMediaOfAlbum(ModelAlbum albumStock) {
		if (navigationSelected == 0) {
			albumStock.setMediaOfAlbum(mDbProvider.getMediaOfAlbum(albumStock.getIdAlbum()));
			albumStock.setNumberMedia(mDbProvider.numberPhoto(albumStock.getIdAlbum())
					+ mDbProvider.numberVideo(albumStock.getIdAlbum()));
		} else if (navigationSelected == 1) {
			albumStock.setMediaOfAlbum(mDbProvider.getMediaOfAlbumPhoto(albumStock.getIdAlbum()));
			albumStock.setNumberMedia(mDbProvider.numberPhoto(albumStock.getIdAlbum()));
		} else {
			albumStock.setMediaOfAlbum(mDbProvider.getMediaOfAlbumVideo(albumStock.getIdAlbum()));
			albumStock.setNumberMedia(mDbProvider.numberVideo(albumStock.getIdAlbum()));
		}
	}

	/**
	 * Returns whatever the mode-specific query yields for the album's id, replacing the initial
	 * empty list, so the result may be null.
	 */
	private ArrayList<ModelAlbum> getNewAlbum(ModelAlbum album) {
		ArrayList<ModelAlbum> arrAlbumsStock = new ArrayList<ModelAlbum>();
		if (navigationSelected == 0) {
			arrAlbumsStock = mDbProvider.getAllAlbumByNameAlbum(album.getIdAlbum());
		} else if (navigationSelected == 1) {
			arrAlbumsStock = mDbProvider.getAllAlbumPhotosByNameAlbum(false, album.getIdAlbum());
		} else {
			arrAlbumsStock = mDbProvider.getAllAlbumVideosByNameAlbum(false, album.getIdAlbum(), null);
		}
		return arrAlbumsStock;
	}

	private ArrayList<ModelAlbum> getNewAlbumById(long idAlbum) {
		ArrayList<ModelAlbum> arrAlbumsStock = new ArrayList<ModelAlbum>();
		if (navigationSelected == 0) {
			arrAlbumsStock = mDbProvider.getAllAlbumByNameAlbum(idAlbum);
		} else if (navigationSelected == 1) {
			arrAlbumsStock = mDbProvider.getAllAlbumPhotosByNameAlbum(false, idAlbum);
		} else {
			arrAlbumsStock = mDbProvider.getAllAlbumVideosByNameAlbum(false, idAlbum, null);
		}
		return arrAlbumsStock;
	}

	/**
	 * Loads photo albums: rows arrive on a background thread and are appended on the UI thread one
	 * at a time.
	 */
	private class LoadAllAlbumPhotos extends AsyncTask<Void, ModelAlbum, ModelAlbum> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing in onPreExecute runs on the UI thread before the background work, so rows
			// from this load never mix with the previous list.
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
			// The empty text can appear only after a load finishes, and rows arrive in cursor
			// order and are sorted only here.
			mGridView.setEmptyView(textEmpty);
			Util.SortAZAlbum(arrAlbums);
		}

		private void loadAllAlbumPhotos() {
			Cursor cursorAlbumPhotos = null;
			cursorAlbumPhotos = mDbProvider.getCursorAlbumPhotos();
			// Column 0 is read as the album name and column 1 as its id; a null or empty cursor
			// yields no albums.
			if (cursorAlbumPhotos != null && cursorAlbumPhotos.getCount() > 0) {
				while (cursorAlbumPhotos.moveToNext()) {
					// Once cancelled, the loop still walks the remaining rows but builds and
					// publishes nothing.
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						String nameAlbum = cursorAlbumPhotos.getString(0);
						nameAlbum = Util.checkAndReturnNameCamera(getActivity(), nameAlbum);
						item.setNameAlbum(nameAlbum);
						item.setIdAlbum(cursorAlbumPhotos.getLong(1));
						item.setMediaOfAlbum(mDbProvider.getMediaOfAlbumPhoto(cursorAlbumPhotos.getLong(1)));
						item.setNumberMedia(mDbProvider.numberPhoto(cursorAlbumPhotos.getLong(1)));
						publishProgress(item);
					}
				}
			}
			mDbProvider.tryClose(cursorAlbumPhotos);

		}
	}

	/**
	 * Same flow as the photo loader, using the video cursor, video media and video counts.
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
			mGridView.setEmptyView(textEmpty);
			Util.SortAZAlbum(arrAlbums);
		}

		private void loadAllAlbumVideos() {
			Cursor cursorAlbumVideos = null;
			cursorAlbumVideos = mDbProvider.getCursorAlbumVideos(true);
			if (cursorAlbumVideos != null && cursorAlbumVideos.getCount() > 0) {
				while (cursorAlbumVideos.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						String nameAlbum = cursorAlbumVideos.getString(0);
						nameAlbum = Util.checkAndReturnNameCamera(getActivity(), nameAlbum);
						item.setNameAlbum(nameAlbum);
						item.setIdAlbum(cursorAlbumVideos.getLong(1));
						item.setMediaOfAlbum(mDbProvider.getMediaOfAlbumVideo(cursorAlbumVideos.getLong(1)));
						item.setNumberMedia(mDbProvider.numberVideo(cursorAlbumVideos.getLong(1)));
						publishProgress(item);
					}
				}
			}
			mDbProvider.tryClose(cursorAlbumVideos);
		}
	}

	/**
	 * Loads all albums in one pass: photo albums first, then video albums not already listed. In
	 * this mode each count is photos plus videos.
	 */
	private class LoadAllAlbum extends AsyncTask<Void, ModelAlbum, ModelAlbum> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			arrAlbums.clear();
		}

		@Override
		protected ModelAlbum doInBackground(Void... params) {
			// Passing true makes each published count the sum of photo and video counts.
			loadAllAlbumPhotos(true);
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
			mGridView.setEmptyView(textEmpty);
			Util.SortAZAlbum(arrAlbums);
		}

		private void loadAllAlbumPhotos(boolean isAllAlbum) {
			Cursor cursorAlbumPhotos = null;
			cursorAlbumPhotos = mDbProvider.getCursorAlbumPhotos();
			ArrayList<ModelAlbum> arrAlbumsPhotos = new ArrayList<ModelAlbum>();
			if (cursorAlbumPhotos != null && cursorAlbumPhotos.getCount() > 0) {
				while (cursorAlbumPhotos.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						String nameAlbum = cursorAlbumPhotos.getString(0);
						nameAlbum = Util.checkAndReturnNameCamera(getActivity(), nameAlbum);
						item.setNameAlbum(nameAlbum);
						item.setIdAlbum(cursorAlbumPhotos.getLong(1));
						// Photo albums take their media from getMediaOfAlbum, while video-only
						// albums added later use getMediaOfAlbumVideo.
						item.setMediaOfAlbum(mDbProvider.getMediaOfAlbum(item.getIdAlbum()));
						if (isAllAlbum) {
							item.setNumberMedia(mDbProvider.numberPhoto(item.getIdAlbum())
									+ mDbProvider.numberVideo(item.getIdAlbum()));
						} else {
							item.setNumberMedia(mDbProvider.numberPhoto(item.getIdAlbum()));
						}
						arrAlbumsPhotos.add(item);
						publishProgress(item);
					}
				}
			}
			mDbProvider.tryClose(cursorAlbumPhotos);
			// This runs only after the photo cursor is exhausted, so arrAlbumsPhotos holds every
			// photo album before any video album is checked against it.
			loadAllAlbumVideos(true, arrAlbumsPhotos);
		}

		/**
		 * An album with id 7 holding 3 photos and 2 videos is published once, from the photo pass,
		 * with count 5. A video-only album with id 9 holding 4 videos is published here with count
		 * 0 + 4.
		 */
		private void loadAllAlbumVideos(boolean isAllAlbum, ArrayList<ModelAlbum> arrAlbumsPhotos) {
			Cursor cursorAlbumVideos = null;
			cursorAlbumVideos = mDbProvider.getCursorAlbumVideos(true);
			if (cursorAlbumVideos != null && cursorAlbumVideos.getCount() > 0) {
				while (cursorAlbumVideos.moveToNext()) {
					if (!isCancelled()) {
						ModelAlbum item = new ModelAlbum();
						// Albums already published from the photo cursor are skipped
						boolean isExists = false;
						if (arrAlbumsPhotos != null) {
							for (ModelAlbum mItem : arrAlbumsPhotos) {
								// The scan does not stop at a match, so each video row compares
								// against every photo album.
								if (mItem.getIdAlbum() == cursorAlbumVideos.getLong(1)) {
									isExists = true;
								}
							}
						}
						if (!isExists) {
							String nameAlbum = cursorAlbumVideos.getString(0);
							nameAlbum = Util.checkAndReturnNameCamera(getActivity(), nameAlbum);
							item.setNameAlbum(nameAlbum);
							item.setIdAlbum(cursorAlbumVideos.getLong(1));
							item.setMediaOfAlbum(mDbProvider.getMediaOfAlbumVideo(item.getIdAlbum()));
							if (isAllAlbum) {
								item.setNumberMedia(mDbProvider.numberPhoto(item.getIdAlbum())
										+ mDbProvider.numberVideo(item.getIdAlbum()));
							} else {
								item.setNumberMedia(mDbProvider.numberVideo(item.getIdAlbum()));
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
