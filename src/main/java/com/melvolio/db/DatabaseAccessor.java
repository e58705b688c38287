/*
 * Keeps one shared database helper with a read handle and a write handle in static fields, and
 * runs fixed queries against the names table and sqlite_master through them. initDB must run
 * before any query, because every query goes through rdb. Each query opens a cursor, copies each
 * row into a new result, then closes the cursor. If a query throws, the stack trace is printed and
 * the result built so far is returned: false, null, or a partly filled list.
 */
package com.melvolio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.items.LanguageItem;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccessor {
	public static DatabaseHelper myDbHelper = null;
	public static SQLiteDatabase rdb = null;
	public static SQLiteDatabase wdb = null;

	/**
	 * Only the first call builds and opens the helper. Later calls do nothing until closeDB resets
	 * the fields. Being synchronized, two threads cannot both see a null helper and each open
	 * their own.
	 */
	public static synchronized final void initDB(Context context)
			throws Exception {
		if (myDbHelper == null) {
			myDbHelper = new DatabaseHelper(context);
			myDbHelper.openDataBase();
			rdb = myDbHelper.getReadableDatabase();
			wdb = myDbHelper.getWritableDatabase();
		}
	}

	/**
	 * All three fields go back to null, so the next initDB opens a fresh helper instead of reusing
	 * closed handles.
	 */
	public static synchronized final void closeDB() {
		if (myDbHelper != null) {
			myDbHelper.close();
			rdb.close();
			wdb.close();
			myDbHelper = null;
			rdb = null;
			wdb = null;
		}
	}

	/**
	 * Counts the rows in sqlite_master whose type is table and whose name matches the bound
	 * parameter. The result is true only when that count is above zero. Because String.valueOf
	 * turns a null name into the text "null", a null argument looks for a table literally named
	 * "null".
	 */
	public final static boolean doesExistsTable(String tableName) {
		boolean ret = false;
		try {
			String qry = "SELECT COUNT(*) FROM " + "sqlite_master"
					+ " WHERE (type='table') AND " + "(name=?"
					+ ")ORDER BY name;";
			Cursor cursor = rdb.rawQuery(qry,
					new String[] { String.valueOf(tableName) });
			while (cursor.moveToNext()) {
				if (Integer.parseInt(cursor.getString(0)) > 0)
					ret = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null if rawQuery throws before the list exists, for example when initDB has not run
	 * and rdb is null. An empty table gives an empty list.
	 */
	public static ArrayList<String> getAllLanguages() {
		ArrayList<String> ret = null;
		String[] selections = null;
		String qry = "SELECT language FROM names";
		try {
			Cursor cursor = rdb.rawQuery(qry, selections);
			ret = new ArrayList<String>();
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static List<String> getAllCodes() {
		List<String> ret = null;
		String[] selections = null;
		String qry = "SELECT code FROM names";
		try {
			Cursor cursor = rdb.rawQuery(qry, selections);
			ret = new ArrayList<String>();
			while (cursor.moveToNext()) {
				ret.add(cursor.getString(0));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}
	
	/**
	 * The mapping depends on column position. Columns 0 to 4 are read as id, code, language,
	 * meaning and info, so reordering the table's columns silently mixes up the fields.
	 */
	public static List<LanguageItem> getAllInfo() {
		List<LanguageItem> ret = null;
		String[] selections = null;
		String qry = "SELECT * FROM names";
		try {
			Cursor cursor = rdb.rawQuery(qry, selections);
			ret = new ArrayList<LanguageItem>();
			while (cursor.moveToNext()) {
				LanguageItem item = new LanguageItem();
				item.setId(cursor.getString(0));
				item.setCode(cursor.getString(1));
				item.setLanguage(cursor.getString(2));
				item.setMeaning(cursor.getString(3));
				item.setInfo(cursor.getString(4));
				ret.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Takes the same positional mapping as getAllInfo, limited to rows whose language column
	 * equals the bound value.
	 */
	public static List<LanguageItem> getItemByLang(String lang) {
		List<LanguageItem> ret = null;
		String[] selections = new String[] { String.valueOf(lang) };
		try {
			String qry = "SELECT * FROM names WHERE language = ?";
			Cursor cursor = rdb.rawQuery(qry, selections);
			ret = new ArrayList<LanguageItem>();
			while (cursor.moveToNext()) {
				LanguageItem item = new LanguageItem();
				item.setId(cursor.getString(0));
				item.setCode(cursor.getString(1));
				item.setLanguage(cursor.getString(2));
				item.setMeaning(cursor.getString(3));
				item.setInfo(cursor.getString(4));
				ret.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
