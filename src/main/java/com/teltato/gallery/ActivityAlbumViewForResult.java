/*
 * Shows one stock album's media in a grid that is already in selection mode, lets the user pick
 * items and hide them into a hidden album, and returns the hidden items to the caller. onCreate
 * reads the album from the extras, loads its media through DbProvider and starts the action mode
 * at once. Item clicks toggle selection. The hide action runs Util.HiddenMediaInAlbumView, moves
 * the selected items into arrMediasToHide and drops them from the grid. Ending the action mode
 * sets the result and finishes the activity. IS_START_PASSWORD decides whether onResume asks for
 * the password.
 */
package com.teltato.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltato.gallery.adapter.AlbumViewMediaAdapter;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.interfaces.MInterface;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.PasswordManager;
import com.teltato.gallery.util.StorageHelper;
import com.teltato.gallery.util.Util;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.util.ArrayList;

public class ActivityAlbumViewForResult extends ActionBarActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ModelAlbum	mAlbum;
	/**
	 * -1 means no album was supplied; in that case no adapter or action mode is created.
	 */
	private long		idAlbum				= -1;
	private long		idAlbumHidden		= -1;
	private String		nameAlbum;
	private String		nameAlbumHidden		= null;
	private GridView	mGridView;
	private DbHelper	mDbHelper;
	private TextView	mTextViewEmpty;
	private AlbumViewMediaAdapter	mMediaAdapter;
	private ArrayList<ModelMedia>	arrMedias;
	private ActionBar	mActionBar;
	public  PasswordManager	mPasswordManager;
	private DbProvider	mDbProvider;
	private ActionMode	mActionMode          = null;
	private boolean 	isStartActionMode 	 = false;
	private boolean 	isCheckAll 			 = false;
	private StorageHelper 	mStorageHelper;
	/**
	 * Holds the same objects as arrMedias; each item's isChecked flag mirrors whether it is in
	 * this list.
	 */
	private ArrayList<ModelMedia>	arrMediasSelected    = new ArrayList<ModelMedia>();
	/**
	 * Collects items across several hide actions until the action mode ends and they are returned.
	 */
	private ArrayList<ModelMedia>	arrMediasToHide = new ArrayList<ModelMedia>();
	private boolean 	IS_START_PASSWORD 	 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		// The theme must be set before super.onCreate so that the inflated layout uses it.
		setTheme(Util.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_view);

		mTextViewEmpty = (TextView) findViewById(R.id.textEmpty);	
		mGridView = (GridView)findViewById(R.id.gridView);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setEmptyView(mTextViewEmpty);
		
		mStorageHelper = new StorageHelper();
		
		IS_START_PASSWORD = true;
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		Util.setColorStatusBar(this, Util.getColorTheme(getApplicationContext()));
		// Without writable external storage nothing is loaded, and ActivityNoSdCard is opened with
		// request code 9.
		if(mStorageHelper.isExternalStorageAvailableAndWriteable()){

			mDbHelper = DbHelper.getInstance(getApplicationContext());
			mDbProvider = DbProvider.getinstance(getApplicationContext());
			mPasswordManager = new PasswordManager(this);
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
				// A launch with extras skips the password on the first onResume, which follows
				// onCreate.
				IS_START_PASSWORD = false;
				mAlbum = intent.getExtras().getParcelable("key_album_stock");
				if(mAlbum != null){
					idAlbum = mAlbum.getIdAlbum();
					nameAlbum = mAlbum.getNameAlbum();
					// getLong gives 0, not -1, if the caller omitted this key.
					idAlbumHidden 	 = intent.getExtras().getLong("key_id_album_hidden");
					nameAlbumHidden  = intent.getExtras().getString("key_name_album_hidden");
					if(idAlbum != -1){
						arrMedias 		 = mDbProvider.getAllMedias(idAlbum);
						mMediaAdapter 	 = new AlbumViewMediaAdapter(ActivityAlbumViewForResult.this, arrMedias,true);
						mGridView.setAdapter(mMediaAdapter);
						// Selection mode starts immediately, and closing it finishes the activity
						// through onDestroyActionMode.
						mActionMode = startSupportActionMode(new AnActionMode());
						mActionMode.setTitle(getString(R.string.tap_to_select));
					}
					mActionBar.setTitle(nameAlbum);
				}
			}
			
		}else{
			startActivityForResult(new Intent(this, ActivityNoSdCard.class), 9);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Config.setLanguage(getApplicationContext());
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();		
		// Each cell is the screen width divided by the column count, minus 10; for example, 1080/3
		// − 10 = 350. mMediaAdapter exists only when an album was loaded.
		int widthAlbum = (display.getWidth()/getResources().getInteger(R.integer.number_columns_album_view)) - 10;
		mMediaAdapter.setWidthAlbum(widthAlbum);
		// Saving the first visible position lets the grid return to the same item after the column
		// count changes.
		final int savepos = mGridView.getFirstVisiblePosition();
		mGridView.setNumColumns(getResources().getInteger(R.integer.number_columns_album_view));
		mGridView.setSelection(savepos);
		mMediaAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:			finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		break;

		default:break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause(){
		super.onPause();
		// Any pause makes the next resume ask for the password unless onActivityResult clears the
		// flag in between.
		IS_START_PASSWORD = true;
	}

	@Override
	public void onResume(){
		super.onResume();
		if(mStorageHelper.isExternalStorageAvailableAndWriteable()){
			if(mPasswordManager == null)
				mPasswordManager = new PasswordManager(this);
			if(mDbHelper == null)
				mDbHelper = DbHelper.getInstance(getApplicationContext());
			// The password check is skipped when the stored protect value equals the fixed string
			// literal.
			if (IS_START_PASSWORD && !"9ccc544282c0bcb5e4cd1a341e36983b".equals(mDbHelper.getValueProtect())) {
				mPasswordManager.checkSetupOrUnlockPass();
			}
		}else{
			startActivityForResult(new Intent(this, ActivityNoSdCard.class), 9);
		}
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(view.getId() == R.id.gridView){
			// Flinging tells the adapter the grid is scrolling; any other state clears that and
			// redraws the visible cells.
			if(scrollState == SCROLL_STATE_FLING)
				mMediaAdapter.setScrollState(true);
			else{
				mMediaAdapter.setScrollState(false);
				mMediaAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void setSelectedUnSelected(int position){
		
		// Toggles the flag first, then adds the item to or removes it from arrMediasSelected so
		// the list matches; the title shows, for example, "3 selected".
		arrMedias.get(position).isChecked = !arrMedias.get(position).isChecked;
		mMediaAdapter.notifyDataSetChanged();
		
		if(arrMedias.get(position).isChecked){
			arrMediasSelected.add(arrMedias.get(position));
		}else{
			arrMediasSelected.remove(arrMedias.get(position));
		}
		mActionMode.setTitle(arrMediasSelected.size()+" "+getString(R.string.selected));
		mMediaAdapter.notifyDataSetChanged();
	}
	
	private void setCheckUncheckAll(boolean ischeck){
		// Checking all adds only the items not already selected, so nothing is duplicated;
		// unchecking clears the whole list.
		for(ModelMedia media : arrMedias){
			if(ischeck){
				media.setChecked(true);
				if(!arrMediasSelected.contains(media))
					arrMediasSelected.add(media);
			}else{
				arrMediasSelected.clear();
				media.setChecked(false);
			}
		}
		mActionMode.setTitle(arrMediasSelected.size()+" "+getString(R.string.selected));
		mMediaAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelectedUnSelected(position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		// For requests 7, 8 and 26, an OK result keeps the password off at the following onResume,
		// because onActivityResult runs before it.
		case 7:
			if(resultCode == RESULT_OK)
				IS_START_PASSWORD = false;
			break;
			
		case 8:
			if(resultCode == RESULT_OK)
				IS_START_PASSWORD = false;
			break;
			
		case 26:
			if(resultCode == RESULT_OK)
				IS_START_PASSWORD = false;
			break;
			
		default:break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back finishes the activity with the right-push animation and still passes the key to
			// super.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class AnActionMode implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getMenuInflater().inflate(R.menu.actionmode_album_view_stock, menu);
			isStartActionMode 	= true;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false means the menu needs no update on prepare.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_check_all:
				// isCheckAll makes this one menu item alternate between select-all and clear-all.
				if(!isCheckAll)	{
					setCheckUncheckAll(true);
					isCheckAll = true;
				}
				else {
					setCheckUncheckAll(false);
					isCheckAll = false;
				}
				break;

			case R.id.menu_hide:
				// Falls back to the default album name when the caller gave no hidden-album name.
				if (TextUtils.isEmpty(nameAlbumHidden))
					nameAlbumHidden = getString(R.string.default_album);
				new Util.HiddenMediaInAlbumView(ActivityAlbumViewForResult.this, idAlbumHidden, nameAlbumHidden, arrMediasSelected,true, new MInterface.onTask(){

					@Override
					public void onTaskComplete(Object object) {
						// This runs after the task completes; the toast counts the selection
						// before it is cleared below.
						Toast.makeText(getApplicationContext(), 
								String.format(getString(R.string.toast_hide),arrMediasSelected.size()), Toast.LENGTH_SHORT).show();
						arrMediasToHide.addAll(arrMediasSelected);
						// Moves the hidden items out of the grid's list so that they disappear
						// from view.
						arrMedias.removeAll(arrMediasSelected);
						mMediaAdapter.notifyDataSetChanged();
						arrMediasSelected.clear();
						setTitleActionMode();
					}
				}).execute();
				break;
			}
			return true;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// RESULT_OK with the list is sent only when at least one item was hidden; otherwise
			// the result is RESULT_CANCELED.
			Intent intent = new Intent(ActivityAlbumViewForResult.this,ActivityGalleryForResult.class);
			intent.putParcelableArrayListExtra("key_request_arr_media_to_hide", arrMediasToHide);
			if(arrMediasToHide != null  && arrMediasToHide.size()>0)
				setResult(RESULT_OK,intent);
			else
				setResult(RESULT_CANCELED);
			finish();
			// This state is reset after finish() is called: the lists are cleared and every item
			// is unchecked.
			arrMediasToHide.clear();
			isStartActionMode = false;
			setCheckUncheckAll(false);
			arrMediasSelected.clear();
		}
	}
	
	private void setTitleActionMode(){
		mActionMode.setTitle(arrMediasSelected.size()+" "+getString(R.string.selected));
	}
}
