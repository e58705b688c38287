/*
 * Wraps names.db at schema version 1, and onCreate and onUpgrade do nothing, so opening never
 * builds the schema. The table comes only from the static manageDatabase, which writes through
 * DatabaseAccessor's shared handle wdb rather than this helper's own database.
 * DatabaseAccessor.initDB must therefore run before manageDatabase.
 */
package com.melvolio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the app's database. The names table is filled once, by manageDatabase, from the
 * tab-separated rows in assets/names.tsv (id, code, language, meaning, info).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "names.db";
	private static final String TABLE = "names";
	private static final String DATA = "names.tsv";

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public void openDataBase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table is made and filled by manageDatabase.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Needs DatabaseAccessor.initDB first. A database that already has the table is kept as it is.
	 */
	public static void manageDatabase(Context context) throws IOException {
		// Returning early keeps the CREATE TABLE below from running on an existing table.
		if (DatabaseAccessor.doesExistsTable(TABLE))
			return;
		SQLiteDatabase db = DatabaseAccessor.wdb;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(DATA), "UTF-8"));
		// The CREATE and all inserts commit together: if a read or an insert throws,
		// endTransaction without setTransactionSuccessful rolls back, so no half-filled table
		// stays and the next call starts over.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, "
					+ "code TEXT, language TEXT, meaning TEXT, info TEXT)");
			String line;
			while ((line = reader.readLine()) != null) {
				// Empty lines are skipped; limit -1 keeps trailing empty fields, so a row with an
				// empty info still gives five values.
				if (line.length() > 0)
					db.execSQL("INSERT INTO " + TABLE + " VALUES (?, ?, ?, ?, ?)",
							line.split("\t", -1));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}
}
