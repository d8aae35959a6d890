/*
 * Holds at most one SQLiteDatabase handle in db and reopens it whenever a call finds it missing or
 * closed, so any method may follow closeDatabase. The constructor sets the schema once and closes
 * again; rawQuery and resetTable leave the handle open for the caller to close.
 */
package com.bellevex.tool;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens smile.db under the smile folder of the external storage, making the folder and the
 * "articles" and "pictures" tables when they are missing. The database is opened on demand by
 * rawQuery, execSql and resetTable; the caller closes it with closeDatabase (execSql closes it
 * itself).
 */
public class DbHelper {

	/**
	 * The _Id autoincrement key numbers the rows; every other column is text, as are the columns
	 * resetTable adds.
	 */
	private static final String CREATE_ARTICLES = "create table if not exists articles"
			+ "(_Id integer primary key autoincrement, title text, url text, content text, date text)";
	private static final String CREATE_PICTURES = "create table if not exists pictures"
			+ "(_Id integer primary key autoincrement, title text, url text, localpath text)";

	private SQLiteDatabase db;

	/**
	 * The context is not read; the path comes from StorageUtil alone.
	 */
	public DbHelper(Context context) {
		File smileDir = new File(StorageUtil.getStoragePath() + "/smile");
		if (!smileDir.exists()) {
			smileDir.mkdirs();
		}
		openDatabase();
		db.execSQL(CREATE_ARTICLES);
		db.execSQL(CREATE_PICTURES);
		closeDatabase();
	}

	private void openDatabase() {
		// Reopening only when closed keeps one handle across calls; openOrCreateDatabase creates
		// smile.db on first use.
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
		}
	}

	/**
	 * The database stays open for the cursor; close the cursor, then call closeDatabase.
	 */
	public Cursor rawQuery(String sql, String[] args) {
		openDatabase();
		return db.rawQuery(sql, args);
	}

	public void execSql(String sql) {
		openDatabase();
		try {
			db.execSQL(sql);
		} finally {
			closeDatabase();
		}
	}

	public void closeDatabase() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Makes the table ("articles" or "pictures") whole again after a failed call: creates it when it
	 * is missing and adds the columns it lacks, such as the width and height of an older pictures
	 * table. The rows saved before stay.
	 */
	public void resetTable(String name) {
		// Leaves the database open, so the caller calls closeDatabase afterwards. A name other
		// than the two tables opens the database and changes nothing.
		openDatabase();
		if ("articles".equals(name)) {
			db.execSQL(CREATE_ARTICLES);
			addMissingColumns(name, "title", "url", "content", "date");
		} else if ("pictures".equals(name)) {
			db.execSQL(CREATE_PICTURES);
			addMissingColumns(name, "title", "url", "localpath", "width", "height");
		}
	}

	private void addMissingColumns(String table, String... columns) {
		for (String column : columns) {
			if (!columnExists(db, table, column)) {
				// SQLite's ALTER TABLE ADD COLUMN keeps the existing rows, giving them null in the
				// new column.
				db.execSQL("alter table " + table + " add column " + column + " text");
			}
		}
	}

	public static boolean columnExists(SQLiteDatabase db, String table, String column) {
		Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (column.equals(cursor.getString(nameIndex))) {
					return true;
				}
			}
			return false;
		} finally {
			cursor.close();
		}
	}

}
