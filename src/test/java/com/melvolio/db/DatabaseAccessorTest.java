/*
 * Checks DatabaseAccessor's queries against the table that DatabaseHelper.manageDatabase builds
 * from the bundled asset, which holds two languages, English then Bengali. Each test starts with
 * initDB, and the @After hook closes the database.
 */
package com.melvolio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessorTest {
	Context context = RuntimeEnvironment.getApplication();

	@After
	public void close() {
		DatabaseAccessor.closeDB();
	}

	@Test
	public void readsTheBundledNamesTable() throws Exception {
		DatabaseAccessor.initDB(context);
		DatabaseHelper.manageDatabase(context);
		assertTrue(DatabaseAccessor.doesExistsTable("names"));
		assertEquals(Arrays.asList("English", "Bengali"), DatabaseAccessor.getAllLanguages());
		assertEquals(Arrays.asList("en", "bn"), DatabaseAccessor.getAllCodes());
		assertEquals(2, DatabaseAccessor.getAllInfo().size());
		assertEquals("Bengali", DatabaseAccessor.getItemByLang("Bengali").get(0).getLanguage());
		// An unknown language yields an empty list, not null.
		assertTrue(DatabaseAccessor.getItemByLang("Latin").isEmpty());
	}

	@Test
	public void missingTableAndReopening() throws Exception {
		DatabaseAccessor.initDB(context);
		assertFalse(DatabaseAccessor.doesExistsTable("names"));
		// Before the table exists, the language query gives null rather than an empty list.
		assertNull(DatabaseAccessor.getAllLanguages());
		DatabaseHelper.manageDatabase(context);
		DatabaseAccessor.closeDB();
		// After closeDB the check reports false; the second initDB finds the committed table, and
		// a count of two shows that no rows were added twice.
		assertFalse(DatabaseAccessor.doesExistsTable("names"));
		DatabaseAccessor.initDB(context);
		DatabaseHelper.manageDatabase(context);
		assertEquals(2, DatabaseAccessor.getAllLanguages().size());
	}
}
