/*
 * Runs the Backup screen end to end, with a temporary folder as the Dropbox root: a backup run
 * becomes one subfolder there, and a restore reads its album folders and media files back. setUp
 * gives each test an empty database and drops the statically held Dropbox client. It points the
 * system property dropbox.root at the folder and runs background work inline. hide seeds the
 * hidden store with a file plus its album and media rows, and linkedBackupScreen opens the screen
 * from the drawer and links it. Each test then taps Backup or Restore, confirms the dialog and
 * checks the folder, the database and the files.
 */
package com.teltato.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.teltato.gallery.backup.DropboxAPICore;
import com.teltato.gallery.db.DbHelper;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import solreNia.HiddenPhotoCalculator.CalculatorHider.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Backup to and restore from Dropbox, whose part a temporary folder plays.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
	/**
	 * JUnit makes a new directory for each test and deletes it afterwards, so no backup carries
	 * over from one test to the next.
	 */
	@Rule
	public TemporaryFolder mDropbox = new TemporaryFolder();

	@Before
	public void setUp() {
		TestApp.freshDatabase();
		// Clears the client an earlier test may have left in this static field.
		DropboxAPICore.dropboxAPICore = null;
		// Every backup and restore in the test works under this path, and tearDown removes the
		// property again.
		System.setProperty("dropbox.root", mDropbox.getRoot().getPath());
		// backup, listing and restore run their work at once, on this thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		System.clearProperty("dropbox.root");
	}

	/** Puts a media file into the album folder of the hidden store, as hiding it does. */
	static File hide(DbHelper db, File album, int type, long id, String name, boolean video, String content) throws Exception {
		// Creates the album folder and its parents so the write below has a directory to land in.
		album.mkdirs();
		// Videos get the .GlusV suffix and photos .Glus, so for the name beach a photo becomes
		// beach.Glus inside the album folder.
		File file = new File(album, name + (video ? ".GlusV" : ".Glus"));
		Files.write(file.toPath(), content.getBytes());
		// One album row per folder name: a second hide into the same folder adds only a media row,
		// as the first test does for beach and waves.
		if (!db.checkExistsAlbum(album.getName())) {
			ModelAlbum row = new ModelAlbum();
			// Every album seeded here gets id 5, and every media row points at 5, so one test
			// holds one album; the storage test reads getAllMedia(5).
			row.setIdAlbum(5);
			row.setNameAlbum(album.getName());
			row.setPathAlbum(album.getPath());
			row.setTypeStorage(type);
			db.insertAlbum(row);
		}
		ModelMedia media = new ModelMedia();
		media.setIdMedia(id);
		media.setIdAlbum(5);
		media.setNameMedia(name);
		media.setVideo(video);
		// Type 2 goes with the video flag and 1 with a photo.
		media.setTypeMedia(video ? 2 : 1);
		media.setPathMediaHidden(file.getPath());
		media.setPathMediaStock("/DCIM/" + name);
		media.setDate("1");
		db.insertMedia(media);
		// The file is returned so a caller can delete it and leave a media row whose file is gone.
		return file;
	}

	@Test
	public void backupThenRestoreIntoAnEmptiedStoreBringsTheMediaBack() throws Exception {
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		File trips = new File(Config.getPathFinal(1), "Trips");
		// Two media in one album: the photo with id 11 and the video with id 12.
		hide(db, trips, 1, 11, "beach", false, "photo bytes");
		hide(db, trips, 1, 12, "waves", true, "video bytes");
		ActivityBackup backup = linkedBackupScreen(DrawerScreensTest.startMain().get(), R.id.linearBackup);
		assertTrue(DropboxAPICore.getInstance(backup).checkIsAuthentication());

		backup.findViewById(R.id.linearBackup).performClick();
		// With the executor run inline, the upload has finished by the time ok has confirmed and
		// idled.
		DrawerScreensTest.ok();
		File[] backups = mDropbox.getRoot().listFiles();
		// One backup run makes exactly one top-level folder in the fake Dropbox root.
		assertEquals(1, backups.length);
		// an entry whose name lost its id is skipped alone
		Files.write(new File(backups[0], "Trips/sand.Glus@gplus@lost").toPath(), "x".getBytes());

		// Both the database and the hidden store folder are emptied, so the restore must rebuild
		// rows and files from the backup alone.
		TestApp.freshDatabase();
		deleteAll(Config.getPathFinal(1));
		backup.findViewById(R.id.linearRestore).performClick();
		// Lets the listing of backups post its result and show the choice dialog.
		ShadowLooper.idleMainLooper();
		AlertDialog choice = DrawerScreensTest.dialog();
		assertEquals(1, choice.getListView().getCount());
		assertEquals(backups[0].getName(), choice.getListView().getItemAtPosition(0));
		// Picks the only listed backup; the confirmation that follows starts the restore.
		choice.getListView().performItemClick(null, 0, 0);
		DrawerScreensTest.ok();

		db = DbHelper.getInstance(backup);
		ArrayList<ModelMedia> restored = db.getAllMedia(db.getIdAlbumByNameAlbum("Trips"));
		// Two rows, not three: the entry written above without an id is not restored.
		assertEquals(2, restored.size());
		assertEquals("beach", restored.get(0).getNameMedia());
		// The media id survives the round trip, with beach coming back as 11.
		assertEquals(11, restored.get(0).getIdMedia());
		assertTrue(restored.get(1).isVideo());
		assertArrayEquals("photo bytes".getBytes(), Files.readAllBytes(new File(restored.get(0).getPathMediaHidden()).toPath()));
		assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(restored.get(1).getPathMediaHidden()).toPath()));
		// Restored files land in the same album folder of the hidden store they were backed up
		// from.
		assertEquals(trips, new File(restored.get(0).getPathMediaHidden()).getParentFile());
		assertFalse(new File(trips, "sand.Glus").exists());
	}

	@Test
	public void aBackupStopsAtTheFirstFileItCannotUpload() throws Exception {
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
		File trips = new File(Config.getPathFinal(1), "Trips");
		// The photo keeps its row but loses its file, so its upload cannot succeed.
		hide(db, trips, 1, 11, "beach", false, "photo bytes").delete();
		hide(db, trips, 1, 12, "waves", true, "video bytes");
		ActivityBackup backup = linkedBackupScreen(DrawerScreensTest.startMain().get(), R.id.linearBackup);

		backup.findViewById(R.id.linearBackup).performClick();
		DrawerScreensTest.ok();
		// Nothing reaches the backup root, not even the video whose file is present.
		assertEquals(0, mDropbox.getRoot().listFiles().length);
	}

	@Test
	public void restoringAnAlbumCountsItsMediaInTheOpenHiddenGallery() throws Exception {
		// Lays out a backup by hand: folder b1 holding the album Concert, with one video entry and
		// one photo entry.
		File concert = new File(mDropbox.getRoot(), "b1/Concert");
		concert.mkdirs();
		Files.write(new File(concert, "encore.GlusV@gplus@30201").toPath(), "video bytes".getBytes());
		Files.write(new File(concert, "intro.Glus@gplus@30202").toPath(), "photo bytes".getBytes());
		FragmentActivityMain main = DrawerScreensTest.startMain().get();
		// This time the Restore button does the linking tap, and the later tap opens the list.
		ActivityBackup backup = linkedBackupScreen(main, R.id.linearRestore);

		backup.findViewById(R.id.linearRestore).performClick();
		ShadowLooper.idleMainLooper();
		// b1 is the only backup, so it sits at position 0.
		DrawerScreensTest.dialog().getListView().performItemClick(null, 0, 0);
		DrawerScreensTest.ok();

		// The hidden gallery page already shown in main counts both restored media, without the
		// main screen being reopened.
		assertEquals(Arrays.asList("Concert | 2"),
				GalleriesTest.labels(GalleriesTest.page(main, HiddenGalleryFragment.class).mGridView));
	}

	/** Opens the Backup screen from the drawer; the first tap on button links the account, stored on coming back. */
	private static ActivityBackup linkedBackupScreen(FragmentActivityMain main, int button) {
		// Drawer row 5 asks for the Backup screen; setup takes it through create, start and
		// resume.
		ActivityController<ActivityBackup> controller = Robolectric.buildActivity(ActivityBackup.class,
				DrawerScreensTest.openRow(main, 5)).setup();
		controller.get().findViewById(button).performClick();
		// Pausing and resuming the same controller plays the return to this screen after linking.
		controller.pause().resume();
		return controller.get();
	}

	private static void deleteAll(File file) {
		// Deletes depth first, because File.delete removes a directory only once it is empty;
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
