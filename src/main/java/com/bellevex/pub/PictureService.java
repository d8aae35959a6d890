/*
 * Keeps picture records (title, url, localpath) in the pictures table of the same smile.db file
 * that ArtcileService uses, and follows the same pattern. Each method opens the file by path, runs
 * one statement, closes it, and keeps the handle in the shared db field. Single records come back
 * as Picture objects found by _id or url. Lists come back as maps keyed title, url and localpath,
 * either all rows or pages of 20, newest first, read through a new DBUtil. Most errors become
 * false or null, but getPictureById, getLocalPictureList and the recovery in deleteByUrl can still
 * throw.
 */
package com.bellevex.pub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellevex.tool.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description : PictureService.java includes CRUD methods of pictures
 */

public class PictureService extends DBUtil {
	/**
	 * Single instance created by getInstance with the first Context it sees.
	 */
	private static PictureService service = null;
	/**
	 * Reassigned by each open; recovery code checks its last value, which is null before any open
	 * has succeeded.
	 */
	SQLiteDatabase db;
	DBUtil dbutil;
	Context context;
	private static final String TABLE_NAME = "pictures";

	/**
	 * Later calls return the existing instance and ignore the Context passed in.
	 */
	public static PictureService getInstance(Context context) {
		if (service == null)
			service = new PictureService(context);
		return service;
	}

	public PictureService(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public PictureService(Context context) {
		super(context);
		this.context = context;
	}

	// Insert picture to database
	public boolean insert(Picture picture) {
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", picture.getTitle());
			cv.put("url", picture.getUrl());
			// localpath is stored as given; nothing here checks that it names an existing file.
			cv.put("localpath", picture.getLocalpath());
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// A row rejected by insert comes back as -1 without an exception, so the method still
			// returns true.
			db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch (Exception e) {
			result = false;
			try {
				// Recovery closes the connection and keeps the rows. Both services use the same
				// smile.db file.
				if (db.isOpen())
					db.close();
				dbutil = new DBUtil(context);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	// Modify picture title
	public boolean modify(Picture picture) {
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			// Only title changes, on the row whose url matches; when nothing matches, the method
			// still returns true.
			cv.put("title", picture.getTitle());
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			db.update(TABLE_NAME, cv, "url=?",
					new String[] { picture.getUrl() });
			db.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// Delete picture by url
	public boolean deleteByUrl(String url) {
		boolean result = true;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// Count of removed rows; 0, as for an unknown url, makes the method return false.
			int i = db.delete(TABLE_NAME, "url=?", new String[] { url });
			if (i != 0)
				db.close();
			else {
				db.close();
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			// This recovery has no inner try, so an exception from closing escapes to the
			// caller instead of producing false.
			if (db.isOpen())
				db.close();
			// Builds a new DBUtil only so that closeconn can be called on it.
			dbutil = new DBUtil(context);
			dbutil.closeconn();

		}
		return result;
	}

	// Get picture by id
	public Picture getPictureById(int id) {
		Picture picture;
		// Without a try block, a failure to open or query reaches the caller.
		db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
				+ "/smile.db", null);
		Cursor c = db
				.query(TABLE_NAME, null, "_id = ?",
						new String[] { String.valueOf(id) }, null, null, null);
		// Reads only the first matching row; the result is null when no row has this _id.
		if (c.moveToFirst()) {
			picture = new Picture();
			picture.setUrl(c.getString(c.getColumnIndex("url")));
			picture.setTitle(c.getString(c.getColumnIndex("title")));
			picture.setLocalpath(c.getString(c.getColumnIndex("localpath")));
			c.close();
			db.close();
		} else {
			picture = null;
			c.close();
			db.close();
		}
		return picture;
	}

	// Get picture by url
	public Picture getPictureByUrl(String url) {
		Picture picture;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// A null url becomes the text "null" through String.valueOf and is matched literally.
			Cursor c = db.query(TABLE_NAME, null, "url = ?",
					new String[] { String.valueOf(url) }, null, null, null);
			if (c.moveToFirst()) {
				picture = new Picture();
				picture.setUrl(c.getString(c.getColumnIndex("url")));
				picture.setTitle(c.getString(c.getColumnIndex("title")));
				picture.setLocalpath(c.getString(c.getColumnIndex("localpath")));
				c.close();
				db.close();
			} else {
				picture = null;
				c.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			picture = null;
			try {
				if (db.isOpen())
					db.close();
				dbutil = new DBUtil(context);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return picture;
	}

	// Get local pictures list
	public List<Map<String, String>> getLocalPictureList() {
		// Reads all rows with no paging; an empty table gives an empty list.
		List<Map<String, String>> localPictureList = new ArrayList<Map<String, String>>();
		db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
				+ "/smile.db", null);
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (c.moveToFirst())
			do {
				Map<String, String> pic = new HashMap<String, String>();
				pic.put("title", c.getString(c.getColumnIndex("title")));
				pic.put("url", c.getString(c.getColumnIndex("url")));
				pic.put("localpath", c.getString(c.getColumnIndex("localpath")));
				localPictureList.add(pic);
			} while (c.moveToNext());
		c.close();
		db.close();
		return localPictureList;
	}

	// Get local pictures list by page
	public List<Map<String, String>> getPictureListByPage(int page) {
		List<Map<String, String>> localPictureList = new ArrayList<Map<String, String>>();
		dbutil = new DBUtil(context);
		try {
			// 20 rows per page by descending _id: page 2 binds offset 20 and count 20, giving the
			// 21st to 40th newest rows.
			Cursor c = dbutil.queryByArgs(
					"select * from " + TABLE_NAME + " order by _Id DESC"
							+ " limit ?,? ",
					new String[] { String.valueOf((page - 1) * 20), "20" });
			if (c.moveToFirst())
				do {
					Map<String, String> pic = new HashMap<String, String>();
					pic.put("title", c.getString(c.getColumnIndex("title")));
					pic.put("url", c.getString(c.getColumnIndex("url")));
					pic.put("localpath",
							c.getString(c.getColumnIndex("localpath")));
					localPictureList.add(pic);
				} while (c.moveToNext());
			c.close();
			dbutil.closeconn();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dbutil.closeconn();
				// Null is set only after the recovery call succeeds. If it throws,
				// the list built so far is returned, possibly partly filled.
				localPictureList = null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Throwable t) {
		}
		// Errors that are not Exceptions fall into the last catch, and the list is returned as far
		// as it was built.
		return localPictureList;
	}

	// Get local pictures list until page
	public List<Map<String, String>> getPictureListUntilPage(int page) {
		List<Map<String, String>> localPictureList = new ArrayList<Map<String, String>>();
		dbutil = new DBUtil(context);
		try {
			Cursor c = dbutil.queryByArgs(
					"select * from " + TABLE_NAME + " order by _Id DESC"
							+ " limit ?,? ",
					new String[] { "0", String.valueOf(page * 20) });
			if (c.moveToFirst())
				do {
					Map<String, String> pic = new HashMap<String, String>();
					pic.put("title", c.getString(c.getColumnIndex("title")));
					pic.put("url", c.getString(c.getColumnIndex("url")));
					pic.put("localpath",
							c.getString(c.getColumnIndex("localpath")));
					localPictureList.add(pic);
				} while (c.moveToNext());
			c.close();
			dbutil.closeconn();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				dbutil.closeconn();
				// As in getPictureListByPage, the list becomes null only if closeconn returned
				// normally.
				localPictureList = null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Throwable t) {
		}
		return localPictureList;
	}

	// Delete all local pictures
	public void deleteAll() {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// A null where clause removes every row in the pictures table.
			db.delete(TABLE_NAME, null, null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (db.isOpen())
					db.close();
				dbutil = new DBUtil(context);
				// On failure, the pictures table name goes to the same Dropandcreate_article
				// method that the articles service calls.
				dbutil.Dropandcreate_article(TABLE_NAME);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
