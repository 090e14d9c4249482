/*
 * Drives the hidden and stock gallery pages of the main screen. The device's media come from files
 * written under the external storage directory, and the hidden store is the folder
 * Config.getPathFinal(1) returns. setUp empties the database, clears the static DbProvider and
 * MLoadMedia instances and stores a password. hiddenAlbum and file seed the store and the device,
 * startMain opens and unlocks the main screen, and select, act and click drive the grids and their
 * action modes. Results of screens the main screen started return through back, which pauses and
 * resumes main around the result and checks no lock came back, and labels reads what each album
 * cell shows.
 */
package com.teltato.gallery;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.model.ModelMediaOfAlbum;
import com.teltato.gallery.preference.BooleanPref;
import com.teltato.gallery.preference.IntPref;
import com.teltato.gallery.stub.MediaStoreProvider;
import com.teltato.gallery.util.MLoadMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The hidden and stock galleries as a user meets them: the main screen opened and unlocked with
 * the pattern, over a device whose media store lists real files (MediaStoreProvider). Background
 * tasks run at once; their results land when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GalleriesTest.ShadowBinderBroadcast.class)
public class GalleriesTest {
	/** As on a device, a broadcast is copied when sent: receivers do not see later changes to its extras. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ShadowBinderBroadcast extends ShadowContextImpl {
		@Implementation
		@Override
		protected void sendBroadcast(Intent intent) {
			// Writing the intent to a parcel and reading a new one from it gives receivers a
			// separate copy.
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// Rewinds to the start, so createFromParcel reads what was just written.
			parcel.setDataPosition(0);
			super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
			// The parcel goes back to the pool once the copy exists.
			parcel.recycle();
		}
	}

	/**
	 * The external storage root; device media written by file live under it.
	 */
	private File mRoot;
	/**
	 * The hidden store folder for storage type 1; each hidden album is a subfolder of it.
	 */
	private File mStore;
	private DbHelper mDb;
	/**
	 * Kept so that back can pause and resume the main screen, and so a test can destroy it before
	 * starting another.
	 */
	private ActivityController<FragmentActivityMain> mController;
	/**
	 * The current main screen; each startMain replaces it.
	 */
	private FragmentActivityMain mMain;

	@Before
	public void setUp() {
		TestApp.freshDatabase();
		// Clears the instance DbProvider holds statically, so the next use builds one for this
		// test.
		ReflectionHelpers.setStaticField(DbProvider.class, "mDbProvider", null);
		// Likewise clears the static loader instance.
		MLoadMedia.mLoadMedia = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaStoreProvider under the media store authority, so queries of MediaStore
		// URIs reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		mRoot = Environment.getExternalStorageDirectory();
		mStore = com.teltato.gallery.util.Config.getPathFinal(1);
		mDb = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		// A stored password of type 1 is in place before the main screen starts; startMain expects
		// the pattern lock screen.
		mDb.insertValuePassword(DbHelper.KEY_PASSWORD, "0125", 1);
	}

	@Test
	public void hiddenGalleryListsItsAlbumsForEachNavigationChoice() throws IOException {
		// Beach holds two photos and a video and Clips one video, with dates 1000, 1001 and 1002
		// for a.jpg, b.jpg and c.mp4.
		hiddenAlbum(1, "Beach", "a.jpg", "b.jpg", "c.mp4");
		hiddenAlbum(2, "Clips", "d.mp4");
		GridView grid = startMain(HiddenGalleryFragment.class).mGridView;

		assertEquals(asList("Beach | 3", "Clips | 1"), labels(grid));
		// c.mp4, the newest, fills slot 2 with its video flag, while b.jpg fills slot 4 and a.jpg
		// slot 3.
		ModelMediaOfAlbum cover = album(grid, 0).getMediaOfAlbum();
		assertTrue(cover.getPathMediaHidden4().endsWith("b.jpg.Glus"));
		assertTrue(cover.getPathMediaHidden3().endsWith("a.jpg.Glus"));
		assertTrue(cover.getPathMediaHidden2().endsWith("c.mp4.GlusV") && cover.isVideo2());

		// Navigation item 1 lists photos only: Clips drops out and Beach counts its two photos.
		mMain.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(asList("Beach | 2"), labels(grid));
		// An empty cover slot holds the text NONE.
		assertEquals("NONE", album(grid, 0).getMediaOfAlbum().getPathMediaHidden2());

		// Item 2 lists videos only, one in each album.
		mMain.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertEquals(asList("Beach | 1", "Clips | 1"), labels(grid));
		assertTrue(album(grid, 0).getMediaOfAlbum().getPathMediaHidden4().endsWith("c.mp4.GlusV"));
	}

	@Test
	public void viewStyleSwitchesBothGalleriesAndTheHiddenGalleryCanBeHidden() throws IOException {
		hiddenAlbum(1, "Beach", "a.jpg");
		GridView grid = startMain(HiddenGalleryFragment.class).mGridView;
		// Menu item 1 toggles the view style: the first press stores style 2 and shows one column,
		// the second goes back to the resource's column count.
		shadowOf(mMain).clickMenuItem(1);
		idle();
		assertEquals(1, grid.getNumColumns());
		assertEquals(2, IntPref.getPreference(mMain, "key_view_style", 1));
		shadowOf(mMain).clickMenuItem(1);
		idle();
		assertEquals(mMain.getResources().getInteger(R.integer.number_columns_album), grid.getNumColumns());

		// With hideHiddenGallery set, a new main screen's pager holds only the stock page.
		BooleanPref.setPreference(mMain, "hideHiddenGallery", true);
		mController.pause().stop().destroy();
		startMain(StockGalleryFragment.class);
		assertEquals(1, ((ViewPager) mMain.findViewById(R.id.pager)).getAdapter().getCount());
	}

	@Test
	public void newAlbumNeedsANameNotYetTaken() throws IOException {
		hiddenAlbum(1, "Beach", "a.jpg");
		GridView grid = startMain(HiddenGalleryFragment.class).mGridView;

		// newAlbum returns the latest toast: an empty name and a taken name are both refused, and
		// the grid keeps its one album.
		assertEquals(mMain.getString(R.string.please_enter_name_album), newAlbum(""));
		assertEquals(mMain.getString(R.string.album_exists), newAlbum("Beach"));
		assertEquals(asList("Beach | 1"), labels(grid));

		newAlbum("Trips");
		// The new album is listed first with count 0, ahead of Beach, and its folder is created in
		// the hidden store.
		assertEquals(asList("Trips | 0", "Beach | 1"), labels(grid));
		File folder = new File(mStore, "Trips");
		assertTrue(folder.isDirectory());
		assertEquals(folder.getAbsolutePath(), album(grid, 0).getPathAlbum());
	}

	@Test
	public void selectedAlbumsAreSharedUnhiddenAndDeleted() throws IOException {
		hiddenAlbum(1, "Beach", "a.jpg");
		hiddenAlbum(2, "Clips", "d.mp4");
		HiddenGalleryFragment hidden = startMain(HiddenGalleryFragment.class);

		// The long press starts the fragment's action mode over the selected album.
		select(hidden.mGridView, 0);
		act(hidden.mActionMode, R.id.menu_share);
		Intent chooser = shadowOf(mMain).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file still holds what file() wrote, its own path relative to the storage
		// root, which shows the URI points at the hidden file.
		assertEquals(".Glus/Beach/a.jpg.Glus", new String(Files.readAllBytes(new File(shared.getPath()).toPath())));
		// Returning from the chooser ends the action mode.
		back(chooser, Activity.RESULT_OK, null);
		assertFalse(hidden.isStartActionMode);

		select(hidden.mGridView, 0);
		act(hidden.mActionMode, R.id.menu_unhide);
		// Unhiding puts a.jpg back at its stock path under DCIM/Beach, removes the emptied album
		// folder and registers the photo once in the media store.
		File photo = new File(mRoot, "DCIM/Beach/a.jpg");
		assertTrue(photo.exists());
		assertFalse(new File(mStore, "Beach").exists());
		assertEquals(1, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo));
		assertEquals(asList("Clips | 1"), labels(hidden.mGridView));

		select(hidden.mGridView, 0);
		act(hidden.mActionMode, R.id.menu_delete);
		// Deleting asks for confirmation; after it the album's folder and row are gone and the
		// grid is empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(mStore, "Clips").exists());
		assertTrue(mDb.getAllAlbum().isEmpty());
		assertEquals(asList(), labels(hidden.mGridView));

		// deleting an album's photos leaves the album with its videos
		hiddenAlbum(3, "Mixed", "f.jpg", "g.mp4");
		// In the photo view the delete removes only f.jpg, so the video view still lists Mixed
		// with its video.
		mMain.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		select(hidden.mGridView, 0);
		act(hidden.mActionMode, R.id.menu_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		mMain.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertEquals(asList("Mixed | 1"), labels(hidden.mGridView));
	}

	@Test
	public void hidingAStockAlbumMovesItIntoTheHiddenGallery() throws IOException {
		file("DCIM/Trip/a.jpg");
		file("DCIM/Trip/b.mp4");
		file("Pictures/Party/p.png");
		StockGalleryFragment stock = startMain(StockGalleryFragment.class);
		((ViewPager) mMain.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager is the stock gallery; idling lets it load its albums.
		idle();
		// Party comes first, so Trip sits at position 1.
		assertEquals(asList("Party | 1", "Trip | 2"), labels(stock.mGridView));

		select(stock.mGridView, 1);
		// Hiding moves both Trip files into the hidden store with their type suffixes and the
		// album over to the hidden page.
		act(stock.mActionMode, R.id.menu_hide);
		assertEquals(asList("Party | 1"), labels(stock.mGridView));
		assertFalse(new File(mRoot, "DCIM/Trip/a.jpg").exists());
		assertTrue(new File(mStore, "Trip/a.jpg.Glus").exists());
		assertTrue(new File(mStore, "Trip/b.mp4.GlusV").exists());
		assertEquals(asList("Trip | 2"), labels(page(HiddenGalleryFragment.class).mGridView));
	}

	@Test
	public void tabStripStartsBelowTheActionBarAndPagesBelowTheStrip() {
		GridView grid = startMain(HiddenGalleryFragment.class).mGridView;
		View strip = ((ViewPager) mMain.findViewById(R.id.pager)).getChildAt(0); // the PagerTabStrip
		// The strip's top is at least the action bar's top plus its height, and the grid begins
		// where the strip ends.
		assertTrue(top(strip) >= top(mMain.findViewById(android.support.v7.appcompat.R.id.action_bar))
				+ mMain.getSupportActionBar().getHeight());
		assertEquals(top(strip) + strip.getHeight(), top(grid));
	}

	@Test
	public void stockShareSendsTheSelectedAlbumOnly() throws IOException {
		file("DCIM/Trip/a.jpg");
		file("DCIM/Trip/b.jpg");
		file("Pictures/Party/p.png");
		StockGalleryFragment stock = startMain(StockGalleryFragment.class);
		// Position 1 is Trip, so the share holds its two files and nothing from Party.
		select(stock.mGridView, 1);
		act(stock.mActionMode, R.id.menu_share);
		Intent send = shadowOf(mMain).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		List<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, shared.size());
		for (Uri uri : shared) {
			assertEquals("Trip", new File(uri.getPath()).getParentFile().getName());
		}
	}

	@Test
	public void deviceAlbumHiddenUnderATakenNameJoinsThatAlbum() throws IOException {
		hiddenAlbum(1, "Trip", "x.jpg");
		file("DCIM/Trip/a.jpg");
		StockGalleryFragment stock = startMain(StockGalleryFragment.class);
		// Trip is the only stock album, at position 0.
		select(stock.mGridView, 0);
		act(stock.mActionMode, R.id.menu_hide);
		// Its file joins the hidden Trip album rather than making a second one, so the count is 2.
		assertEquals(asList("Trip | 2"), labels(page(HiddenGalleryFragment.class).mGridView));
	}

	@Test
	public void pickerListsAVideoOnlyAlbum() throws IOException {
		file("Movies/Reels/reel1.mp4");
		// The add button starts the picker for a result, and the picker is built from that intent.
		startMain(HiddenGalleryFragment.class).getView().findViewById(R.id.btnAdd).performClick();
		Intent pick = shadowOf(mMain).getNextStartedActivityForResult().intent;
		ActivityGalleryForResult gallery = Robolectric.buildActivity(ActivityGalleryForResult.class, pick).setup().get();
		idle();
		// An album holding only a video is listed, counted as 1.
		assertEquals(asList("Reels | 1"), labels(gallery.mGridView));
	}

	@Test
	public void addButtonHidesTheChosenMediaInTheDefaultAlbum() throws IOException {
		file("DCIM/Trip/a.jpg");
		file("DCIM/Trip/b.jpg").setLastModified(0); // older, so listed after a.jpg
		HiddenGalleryFragment hidden = startMain(HiddenGalleryFragment.class);

		hidden.getView().findViewById(R.id.btnAdd).performClick();
		Intent pick = shadowOf(mMain).getNextStartedActivityForResult().intent;
		ActivityGalleryForResult gallery = Robolectric.buildActivity(ActivityGalleryForResult.class, pick).setup().get();
		idle();
		assertEquals(asList("Trip | 2"), labels(gallery.mGridView));
		// Opening Trip starts the album view for a result.
		click(gallery.mGridView, 0);
		Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
		ActivityAlbumViewForResult album = Robolectric.buildActivity(ActivityAlbumViewForResult.class, open).setup().get();
		// a.jpg is the first cell because b.jpg was made older.
		click((GridView) album.findViewById(R.id.gridView), 0);
		ActionMode mode = ReflectionHelpers.getField(album, "mActionMode");
		act(mode, R.id.menu_hide);
		mode.finish();

		// Passes the album view's result to the picker, which finishes; its own result then goes
		// back to the main screen.
		shadowOf(gallery).receiveResult(open, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		assertTrue(gallery.isFinishing());
		back(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		String name = mMain.getString(R.string.default_album);
		// Only a.jpg is hidden, into the default album, and b.jpg stays on the device.
		assertEquals(asList(name + " | 1"), labels(hidden.mGridView));
		assertTrue(new File(mStore, name + "/a.jpg.Glus").exists());
		assertFalse(new File(mRoot, "DCIM/Trip/a.jpg").exists());
		assertTrue(new File(mRoot, "DCIM/Trip/b.jpg").exists());
	}

	@Test
	public void cameraPhotoAndVideoLandInTheHiddenCameraAlbum() throws IOException {
		hiddenAlbum(1, "Beach", "a.jpg");
		hiddenAlbum(2, "Trips", "b.jpg");
		GridView grid = startMain(HiddenGalleryFragment.class).mGridView;
		String name = mMain.getString(R.string.hidden_camera);
		click(grid, 1); // an album opened and left before the camera's does not take its refresh
		back(shadowOf(mMain).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		// Each capture adds to the hidden camera album, which is listed first.
		capture(R.id.menu_camera);
		assertEquals(asList(name + " | 1", "Beach | 1", "Trips | 1"), labels(grid));
		capture(R.id.menu_record);
		assertEquals(asList(name + " | 2", "Beach | 1", "Trips | 1"), labels(grid));
		long id = mDb.getIdAlbumByNameAlbum(name);
		// The photo is stored as .jpg.Glus and the video as .mp4.GlusV, and both files exist.
		assertTrue(new File(mDb.getAllPhotos(id).get(0).getPathMediaHidden()).exists());
		assertTrue(mDb.getAllPhotos(id).get(0).getPathMediaHidden().endsWith(".jpg.Glus"));
		assertTrue(new File(mDb.getAllVideos(id).get(0).getPathMediaHidden()).exists());
		assertTrue(mDb.getAllVideos(id).get(0).getPathMediaHidden().endsWith(".mp4.GlusV"));
	}

	@Test
	public void quickCaptureStoresThePhotoInTheHiddenCameraAlbum() throws IOException {
		// setup alone makes QuickCapture start the camera for a result.
		ActivityController<QuickCapture> controller = Robolectric.buildActivity(QuickCapture.class).setup();
		QuickCapture quick = controller.get();
		Intent camera = shadowOf(quick).getNextStartedActivityForResult().intent;
		// Writes the intent's action string as the captured file's content.
		playCamera(camera);
		// a camera app that also keeps a fuller copy of its own, which the hidden file takes
		byte[] full = new byte[500];
		Files.write(file("DCIM/Camera/IMG_1.jpg").toPath(), full);
		controller.pause().stop().restart(); // the camera covered it; closing brings it back first
		shadowOf(quick).receiveResult(camera, Activity.RESULT_OK, null);
		idle();

		// Nothing more is started and the activity finishes; its one hidden photo holds the 500
		// bytes of the camera's own copy, not the text playCamera wrote.
		assertNull(shadowOf(quick).getNextStartedActivityForResult());
		assertTrue(quick.isFinishing());
		ArrayList<ModelMedia> photos = mDb.getAllPhotos(mDb.getIdAlbumByNameAlbum(quick.getString(R.string.hidden_camera)));
		assertEquals(1, photos.size());
		assertArrayEquals(full, Files.readAllBytes(new File(photos.get(0).getPathMediaHidden()).toPath()));
	}

	/** Opens the main screen, unlocks it with the pattern and returns the page of that type. */
	private <T extends Fragment> T startMain(Class<T> type) {
		mController = Robolectric.buildActivity(FragmentActivityMain.class).setup();
		mMain = mController.get();
		// Idling lets the lock request be posted and started.
		idle();
		Intent lock = shadowOf(mMain).getNextStartedActivityForResult().intent;
		// A started main screen must ask for the pattern lock, to which back returns OK.
		assertEquals(ActivityLockPattern.class.getName(), lock.getComponent().getClassName());
		back(lock, Activity.RESULT_OK, null);
		return page(type);
	}

	private <T extends Fragment> T page(Class<T> type) {
		return page(mMain, type);
	}

	static <T extends Fragment> T page(FragmentActivityMain main, Class<T> type) {
		// Searches the fragments the manager holds, in its order, and returns the first one of the
		// type.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		// Fails the test when no page of the type is held.
		throw new AssertionError(type + " not shown");
	}

	/** The main screen is covered by a screen it started until that screen returns; no lock after. */
	private void back(Intent started, int resultCode, Intent data) {
		// The result arrives between pause and resume; idling lets its work land before the lock
		// check.
		mController.pause();
		shadowOf(mMain).receiveResult(started, resultCode, data);
		mController.resume();
		idle();
		assertFalse("the lock came back", mMain.IS_START_PASSWORD);
	}

	/** Plays the camera app: writes the media where it was asked, returns OK, then the album is left. */
	private void capture(int menu) throws IOException {
		shadowOf(mMain).clickMenuItem(menu);
		Intent camera = shadowOf(mMain).getNextStartedActivityForResult().intent;
		playCamera(camera);
		back(camera, Activity.RESULT_OK, null);
		// After the capture the main screen opens the album view, which is then left with
		// RESULT_CANCELED.
		Intent album = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(ActivityAlbumView.class.getName(), album.getComponent().getClassName());
		back(album, Activity.RESULT_CANCELED, null);
	}

	private static void playCamera(Intent camera) throws IOException {
		// EXTRA_OUTPUT carries the file URI the caller chose for the capture.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), camera.getAction().getBytes());
	}

	private String newAlbum(String name) {
		shadowOf(mMain).clickMenuItem(R.id.menu_new_album);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The positive button submits the name; a refused name shows a toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The latest toast may come from an earlier action when this one shows none.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void select(GridView grid, int position) {
		// Calls the long-click listener directly with a null view, passing the position as the id
		// too.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
	}

	private static void click(GridView grid, int position) {
		grid.performItemClick(null, position, position);
	}

	private static void act(ActionMode mode, int item) {
		// Runs the menu item's action as a tap would, then idles so task results land.
		mode.getMenu().performIdentifierAction(item, 0);
		idle();
	}

	private static ModelAlbum album(GridView grid, int position) {
		return (ModelAlbum) grid.getAdapter().getItem(position);
	}

	/** The "name | count" label of each album cell, as the grid shows them. */
	static List<String> labels(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is built fresh by the adapter, so labels are read even for cells the grid
			// has not laid out.
			labels.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.textNameAlbum)).getText().toString());
		}
		return labels;
	}

	private static int count(Uri uri, File file) {
		// Counts media store rows whose DATA column equals the file's absolute path; 1 means it
		// was registered exactly once.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
				MediaStore.MediaColumns.DATA + " = ?", new String[] { file.getAbsolutePath() }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private static int top(View view) {
		int[] location = new int[2];
		// getLocationInWindow fills x then y, so index 1 is the top.
		view.getLocationInWindow(location);
		return location[1];
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private File file(String path) throws IOException {
		File file = new File(mRoot, path);
		// Parent folders are created first; the content written is the relative path itself, for
		// example DCIM/Trip/a.jpg.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), path.getBytes());
		return file;
	}

	/** An album of the hidden store; a media's date orders it after the ones named before it. */
	private void hiddenAlbum(long id, String name, String... medias) throws IOException {
		ModelAlbum album = new ModelAlbum();
		album.setIdAlbum(id);
		album.setNameAlbum(name);
		// The album path is its folder in the hidden store; file creates that folder only when a
		// media is written, so an album with no media has none.
		album.setPathAlbum(new File(mStore, name).getAbsolutePath());
		album.setTypeStorage(1);
		mDb.insertAlbum(album);
		for (int i = 0; i < medias.length; i++) {
			boolean video = medias[i].endsWith(".mp4");
			ModelMedia media = new ModelMedia();
			// Media ids are id * 10 + index, so album 1 gets 10, 11 and 12 and album 2 gets 20;
			// they stay distinct while an album holds ten media or fewer.
			media.setIdMedia(id * 10 + i);
			media.setIdAlbum(id);
			media.setTypeMedia(video ? 2 : 1);
			// Dates are the strings 1000, 1001 and so on for index 0, 1 and so on.
			media.setDate("100" + i);
			media.setNameMedia(medias[i]);
			// The stock path is DCIM/<album>/<name> under the storage root, where unhiding puts
			// the file back.
			media.setPathMediaStock(new File(mRoot, "DCIM/" + name + "/" + medias[i]).getAbsolutePath());
			// Hidden files go into .Glus/<album>/, with .GlusV for names ending .mp4 and .Glus
			// otherwise; only .mp4 counts as a video.
			media.setPathMediaHidden(file(".Glus/" + name + "/" + medias[i] + (video ? ".GlusV" : ".Glus")).getAbsolutePath());
			mDb.insertMedia(media);
		}
	}
}
