/*
 * Tests DbHelper under Robolectric, with every test starting on an empty database. setUp clears
 * the stored helper and database through TestApp, then gets a new helper. The album and media
 * helpers insert rows with fields derived from their arguments, and the tests read them back
 * through DbHelper's queries. The tests cover counts, deletes, which media fill an album's four
 * preview slots, and the order rules for profile values and the password.
 */
package com.teltato.gallery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltato.gallery.TestApp;
import com.teltato.gallery.model.ModelAlbum;
import com.teltato.gallery.model.ModelMedia;
import com.teltato.gallery.model.ModelMediaOfAlbum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
	/**
	 * Replaced in every setUp, so no helper carries over from one test to the next.
	 */
	private DbHelper mDbHelper;

	@Before
	public void setUp() {
		// Must run before getInstance: it nulls the singleton field and mDB, so getInstance builds
		// a new helper on an empty database instead of returning the previous test's one.
		TestApp.freshDatabase();
		mDbHelper = DbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Inserts the album at once, with path "/store/" plus the name and storage type 1.
	 */
	private ModelAlbum album(long id, String name) {
		ModelAlbum album = new ModelAlbum();
		album.setIdAlbum(id);
		album.setNameAlbum(name);
		album.setPathAlbum("/store/" + name);
		album.setTypeStorage(1);
		mDbHelper.insertAlbum(album);
		return album;
	}

	/**
	 * Name and both paths come from the id: id 71 gives "m71", "/store/m71" and "/dcim/m71", which
	 * the read-back below checks. The counts show type 1 is counted as a photo and type 2 as a
	 * video.
	 */
	private void media(long id, long idAlbum, int type, String date) {
		ModelMedia media = new ModelMedia();
		media.setIdMedia(id);
		media.setIdAlbum(idAlbum);
		media.setTypeMedia(type);
		media.setDate(date);
		media.setNameMedia("m" + id);
		media.setPathMediaHidden("/store/m" + id);
		media.setPathMediaStock("/dcim/m" + id);
		mDbHelper.insertMedia(media);
	}

	@Test
	public void albumsAndMediaAreStoredAndReadBack() {
		album(7, "Trips");
		media(70, 7, 1, "2024-01-01");
		media(71, 7, 2, "2024-01-02");

		assertTrue(mDbHelper.checkExistsAlbum("Trips"));
		assertFalse(mDbHelper.checkExistsAlbum("Other"));
		assertEquals(7, mDbHelper.getIdAlbumByNameAlbum("Trips"));
		ArrayList<ModelAlbum> albums = mDbHelper.getAllAlbum();
		assertEquals(1, albums.size());
		assertEquals("Trips", albums.get(0).getNameAlbum());
		// getNumberMedia counts photos and videos together: one of each gives 2.
		assertEquals(2, albums.get(0).getNumberMedia());
		assertEquals(1, mDbHelper.getNumberPhoto(7));
		assertEquals(1, mDbHelper.getNumberVideo(7));

		ModelMedia read = mDbHelper.getMediaById(71);
		assertEquals("/store/m71", read.getPathMediaHidden());
		assertEquals("/dcim/m71", read.getPathMediaStock());
		assertEquals(2, read.getTypeMedia());
		assertTrue(mDbHelper.checkExistsMedia(71));

		// Deleting the media row first leaves the album row, which is deleted separately; only
		// then is the album list empty.
		mDbHelper.deleteMediaById(71);
		assertFalse(mDbHelper.checkExistsMedia(71));
		mDbHelper.deleteAlbumById(7);
		assertTrue(mDbHelper.getAllAlbum().isEmpty());
	}

	@Test
	public void previewSlotsTakeNewestPhotosFirstThenVideos() {
		// Photos fill slots 4 and 3 newest first: 11 (March) before 10 (January). Videos then fill
		// slots 2 and 1 newest first: 22 (April), then 21 (February). The oldest video, 20, gets
		// no slot.
		album(1, "Mixed");
		media(10, 1, 1, "2024-01-01");
		media(11, 1, 1, "2024-03-01");
		media(20, 1, 2, "2024-01-05");
		media(21, 1, 2, "2024-02-05");
		media(22, 1, 2, "2024-04-05");

		ModelMediaOfAlbum slots = mDbHelper.getMediaOfAlbum(1);
		assertEquals(11, slots.getIdMedia4());
		assertEquals(10, slots.getIdMedia3());
		assertEquals(22, slots.getIdMedia2());
		assertTrue(slots.isVideo2());
		assertEquals(21, slots.getIdMedia());
		assertTrue(slots.isVideo());

		// With no photos, the single video takes slot 4 and is flagged as a video. Unfilled slots
		// hold the path "NONE".
		album(2, "Videos only");
		media(30, 2, 2, "2024-01-01");
		slots = mDbHelper.getMediaOfAlbum(2);
		assertEquals(30, slots.getIdMedia4());
		assertTrue(slots.isVideo4());
		assertEquals("NONE", slots.getPathMediaHidden3());

		// An album with no media leaves slot 4 as "NONE" with id -1.
		album(3, "Empty");
		slots = mDbHelper.getMediaOfAlbum(3);
		assertEquals("NONE", slots.getPathMediaHidden4());
		assertEquals(-1, slots.getIdMedia4());
	}

	@Test
	public void profileValuesAndPassword() {
		assertNull(mDbHelper.getPassword());
		assertFalse(mDbHelper.checkExistsValues(DbHelper.KEY_QUESTION));

		// updateValue on a key that was never inserted stores nothing, so insertValue must come
		// before updateValue.
		mDbHelper.updateValue(DbHelper.KEY_QUESTION, "ignored");
		assertFalse(mDbHelper.checkExistsValues(DbHelper.KEY_QUESTION));
		assertNull(mDbHelper.getValue(DbHelper.KEY_QUESTION));

		mDbHelper.insertValue(DbHelper.KEY_QUESTION, "Pet?");
		mDbHelper.updateValue(DbHelper.KEY_QUESTION, "First pet?");
		assertTrue(mDbHelper.checkExistsValues(DbHelper.KEY_QUESTION));
		assertEquals("First pet?", mDbHelper.getValue(DbHelper.KEY_QUESTION));

		mDbHelper.insertValuePassword(DbHelper.KEY_PASSWORD, "abc", 2);
		assertEquals("abc", mDbHelper.getPassword().getmPassword());
		assertEquals(2, mDbHelper.getPassword().getType());
		mDbHelper.updateValuePassword(DbHelper.KEY_PASSWORD, "def", 3);
		// getTypePassWord returns the stored type as a String, so type 3 reads back as "3".
		assertEquals("3", mDbHelper.getTypePassWord());
	}
}
