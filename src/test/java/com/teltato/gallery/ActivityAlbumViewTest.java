package com.teltato.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;

import com.teltato.gallery.adapter.ViewMediaAdapter;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.db.DbProvider;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.stub.MediaStoreProvider;
import com.teltato.gallery.util.Config;
import com.teltato.gallery.util.MLoadMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

/**
 * An album's own screen and the media viewer, opened from the main screen's galleries as the user
 * opens them, over real small files and a media store that lists them (MediaStoreProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAlbumViewTest {
	private DbHelper mDbHelper;
	private Activity mMain;
	/** The screen started last. */
	private ActivityController<? extends Activity> mLast;

	@Before
	public void setUp() {
		TestApp.freshDatabase();
		ReflectionHelpers.setStaticField(DbProvider.class, "mDbProvider", null);
		MLoadMedia.mLoadMedia = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// AsyncTasks run at once on the calling thread; their results come with the next idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mDbHelper = DbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void png(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A hidden album as hiding left it: its files in the hidden store, one row each, newest first. */
	private void hiddenAlbum(long id, String name, String... files) throws IOException {
		File dir = new File(Config.getPathFinal(1), name);
		dir.mkdirs();
		ModelAlbum album = new ModelAlbum();
		album.setIdAlbum(id);
		album.setNameAlbum(name);
		album.setPathAlbum(dir.getAbsolutePath());
		album.setTypeStorage(1);
		mDbHelper.insertAlbum(album);
		for (int i = 0; i < files.length; i++) {
			ModelMedia media = new ModelMedia();
			media.setIdMedia(id * 10 + i);
			media.setIdAlbum(id);
			media.setTypeMedia(1);
			media.setDate(String.valueOf(900 - i));
			media.setNameMedia(files[i]);
			media.setPathMediaStock(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + "/" + files[i]).getAbsolutePath());
			media.setPathMediaHidden(new File(dir, files[i] + ".Glus").getAbsolutePath());
			png(new File(media.getPathMediaHidden()));
			mDbHelper.insertMedia(media);
		}
	}

	/** Opens the main screen and taps the first album of one of its galleries. */
	private <T extends Fragment> ActivityAlbumView openAlbum(Class<T> page) {
		mMain = Robolectric.buildActivity(FragmentActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		GridView grid = ReflectionHelpers.getField(fragment(page), "mGridView");
		grid.performItemClick(null, 0, 0);
		return (ActivityAlbumView) started(mMain, ActivityAlbumView.class);
	}

	private <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment fragment : ((FragmentActivityMain) mMain).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Opens the screen of the given class that the activity started last (the lock is passed by). */
	private Activity started(Activity from, Class<? extends Activity> type) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(type.getName()));
		mLast = Robolectric.buildActivity(type, intent).setup();
		ShadowLooper.idleMainLooper();
		return mLast.get();
	}

	/** Long-presses the first cell, then picks the action from the selection bar. */
	private static void selectFirstAnd(ActivityAlbumView view, int action) {
		GridView grid = (GridView) view.findViewById(R.id.gridView);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		view.mActionMode.getMenu().performIdentifierAction(action, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Answers OK in the dialog shown last. */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static GridView grid(Activity view) {
		ShadowLooper.idleMainLooper();
		return (GridView) view.findViewById(R.id.gridView);
	}

	@Test
	public void hiddenAlbumUnhidesDeletesAndMovesSelectedMedia() throws IOException {
		hiddenAlbum(1, "Trip", "a.png", "b.png", "c.png");
		hiddenAlbum(2, "Work");
		// "Work" is empty, so "Trip" is the only album listed
		ActivityAlbumView view = openAlbum(HiddenGalleryFragment.class);
		assertEquals(3, grid(view).getCount());

		ModelMedia a = mDbHelper.getAllMedia(1).get(0);
		selectFirstAnd(view, R.id.menu_unhide);
		assertEquals(2, grid(view).getCount());
		assertTrue(new File(a.getPathMediaStock()).exists());
		assertFalse(new File(a.getPathMediaHidden()).exists());

		ModelMedia b = mDbHelper.getAllMedia(1).get(0);
		selectFirstAnd(view, R.id.menu_delete);
		confirm();
		assertEquals(1, grid(view).getCount());
		assertFalse(new File(b.getPathMediaHidden()).exists());

		// the last one goes to "Work", chosen in the album chooser
		selectFirstAnd(view, R.id.menu_move);
		Intent choose = shadowOf(view).peekNextStartedActivity();
		Activity chooser = started(view, ActivityGalleryForResult.class);
		((GridView) chooser.findViewById(R.id.gridAlbum)).performItemClick(null, 0, 0);
		confirm();
		shadowOf(view).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(0, grid(view).getCount());
		assertEquals("c.png", mDbHelper.getAllMedia(2).get(0).getNameMedia());
	}

	@Test
	public void mediaUnhiddenFromTheAlbumShowInTheStockGallery() throws IOException {
		// hidden from DCIM/Concert, so the album keeps that folder's bucket id
		String folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Concert").getAbsolutePath();
		hiddenAlbum(folder.toLowerCase(Locale.ROOT).hashCode(), "Concert", "stage.png");
		ActivityAlbumView view = openAlbum(HiddenGalleryFragment.class);
		GridView stock = fragment(StockGalleryFragment.class).mGridView;
		assertEquals(0, stock.getCount());
		selectFirstAnd(view, R.id.menu_unhide);
		assertEquals(1, stock.getCount());
		assertEquals("Concert", ((ModelAlbum) stock.getAdapter().getItem(0)).getNameAlbum());
	}

	@Test
	public void hiddenAlbumAddsMediaChosenInTheStockGallery() throws IOException {
		hiddenAlbum(1, "Trip", "a.png");
		png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/x.png"));
		ActivityAlbumView view = openAlbum(HiddenGalleryFragment.class);
		shadowOf(view).clickMenuItem(R.id.menu_add_media);
		Intent add = shadowOf(view).peekNextStartedActivity();
		Activity albums = started(view, ActivityGalleryForResult.class);
		((GridView) albums.findViewById(R.id.gridAlbum)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(albums).peekNextStartedActivity();
		Activity medias = started(albums, ActivityAlbumViewForResult.class);
		grid(medias).performItemClick(null, 0, 0);
		ActionMode mode = ReflectionHelpers.getField(medias, "mActionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_hide, 0);
		ShadowLooper.idleMainLooper();
		mode.finish();
		shadowOf(albums).receiveResult(pick, shadowOf(medias).getResultCode(), shadowOf(medias).getResultIntent());
		shadowOf(view).receiveResult(add, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		assertEquals(2, grid(view).getCount());
		assertTrue(new File(Config.getPathFinal(1), "Trip/x.png.Glus").exists());
	}

	@Test
	public void albumAsksForTheLockWhenTheUserComesBackButNotFromItsOwnScreens() throws IOException {
		hiddenAlbum(1, "Trip", "a.png");
		ActivityAlbumView view = openAlbum(HiddenGalleryFragment.class);
		ActivityController<? extends Activity> album = mLast;
		grid(view).performItemClick(null, 0, 0);
		Intent viewer = shadowOf(view).getNextStartedActivity();
		shadowOf(view).clearNextStartedActivities();
		album.pause();
		shadowOf(view).receiveResult(viewer, Activity.RESULT_CANCELED, null);
		album.resume();
		assertNull(shadowOf(view).getNextStartedActivity());

		album.pause().resume();
		assertEquals(ActivityLockPattern.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stockAlbumHidesSelectedMedia() throws IOException {
		png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"));
		png(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/b.png"));
		ActivityAlbumView view = openAlbum(StockGalleryFragment.class);
		assertEquals(2, grid(view).getCount());

		ModelMedia first = (ModelMedia) grid(view).getAdapter().getItem(0);
		selectFirstAnd(view, R.id.menu_hide);
		assertEquals(1, grid(view).getCount());
		assertFalse(new File(first.getPathMediaStock()).exists());
		File hidden = new File(Config.getPathFinal(1), "Camera/" + first.getNameMedia() + ".Glus");
		assertTrue(hidden.exists());
		long idAlbum = mDbHelper.getIdAlbumByNameAlbum("Camera");
		assertEquals(hidden.getAbsolutePath(), mDbHelper.getAllMedia(idAlbum).get(0).getPathMediaHidden());
		// the hidden gallery was told and lists the album now
		assertEquals(1, fragment(HiddenGalleryFragment.class).mGridView.getCount());
	}

	@Test
	public void viewerOpensAtTheTappedMediaAndTurnsToTheNext() throws IOException {
		hiddenAlbum(1, "Trip", "a.png", "b.png", "c.gif");
		ActivityAlbumView album = openAlbum(HiddenGalleryFragment.class);
		grid(album).performItemClick(null, 1, 1);
		ActivityViewMedia viewer = (ActivityViewMedia) started(album, ActivityViewMedia.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("b.png", viewer.getSupportActionBar().getTitle());

		// a tap on the photo shows the strip, a tap in the strip turns to that media
		((ViewMediaAdapter) pager.getAdapter()).onViewTap(pager, 0, 0);
		Gallery strip = (Gallery) viewer.findViewById(R.id.gallery);
		assertEquals(View.VISIBLE, strip.getVisibility());
		strip.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("c.gif", viewer.getSupportActionBar().getTitle());

		// the gif plays in its own screen
		View play = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(R.id.imagePlay);
			if (page.getVisibility() == View.VISIBLE) {
				play = page;
			}
		}
		play.performClick();
		Activity gif = started(viewer, ActivityViewGif.class);
		WebView web = (WebView) ((ViewGroup) gif.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Trip/c.gif.Glus"));
	}
}
