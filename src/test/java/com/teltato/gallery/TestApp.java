package com.teltato.gallery;

import com.teltato.gallery.db.DbHelper;

import java.lang.reflect.Field;

/**
 * Test helpers: each test starts on a fresh database, as a fresh install would.
 */
public class TestApp {
	public static void freshDatabase() {
		try {
			Field field = DbHelper.class.getDeclaredField("mDbHelper");
			field.setAccessible(true);
			field.set(null, null);
			DbHelper.mDB = null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
