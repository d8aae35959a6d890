/*
 * Stores and reads article rows (title, content, url, date) in the articles table of the SQLite
 * file smile.db under Constans.ROOT_PATH. Most methods open that file by path with
 * openOrCreateDatabase, run one statement and close it, keeping the handle in the shared db field.
 * The content-by-url update and the two paged reads go through a new DBUtil instead. Rows are
 * chosen by url for update and delete, and by _id or url for single reads. Results come back as
 * Article objects or as lists of string maps keyed by column name, and most failures become false
 * or null, though getArticleById and getLocalArtclesList have no handler.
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
 * @description : ArtcileService.java includes CRUD methods of articles
 */

public class ArtcileService extends DBUtil {
	/**
	 * Cached instance handed out by getInstance; the Context of the first caller is the one kept
	 * for every later call.
	 */
	private static ArtcileService service = null;
	/**
	 * Handle shared by all methods: each open replaces it, and the catch blocks test whatever it
	 * last held, which is null until some open has succeeded.
	 */
	SQLiteDatabase db;
	DBUtil dbutil;
	/**
	 * Kept so that methods can build a new DBUtil when they need one.
	 */
	Context context;
	private static final String TABLE_NAME = "articles";

	/**
	 * Lazily creates one shared instance; later calls ignore their Context argument.
	 */
	public static ArtcileService getInstance(Context context) {
		if (service == null)
			service = new ArtcileService(context);
		return service;
	}

	public ArtcileService(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public ArtcileService(Context context) {
		super(context);
		this.context = context;
	}

	// Insert article to database
	public boolean insert(Article article) {
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", article.getTitle());
			cv.put("content", article.getContent());
			cv.put("url", article.getUrl());
			cv.put("date", article.getDate());
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// insert reports a rejected row by returning -1 rather than throwing, and that value
			// is not checked, so true here only means no exception was raised.
			db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch (Exception e) {
			result = false;
			// On any failure the connection is closed and false is returned; the rows saved
			// before stay.
			try {
				// If the open failed before db was ever assigned, db is null, isOpen throws, and
				// the inner catch only logs it.
				if (db.isOpen())
					db.close();
				// A new DBUtil is built only so that closeconn can be called on it.
				dbutil = new DBUtil(context);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	// Modify article content
	public boolean modify(Article article) {
		// Returns true whenever no exception occurs, even when no row has the given url, since the
		// count returned by update is not checked.
		boolean result = true;
		try {
			ContentValues cv = new ContentValues();
			cv.put("content", article.getContent());
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// Only the content column changes; the url carried by the Article picks the row.
			db.update(TABLE_NAME, cv, "url=?",
					new String[] { article.getUrl() });
			db.close();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// Escape single quotes for use inside an SQL string literal
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside its literal, e.g. it's becomes it''s; null
		// passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// Modify article content by url
	public boolean modify(String url, String content) {
		boolean result = true;
		try {
			dbutil = new DBUtil(context);
			// Unlike the other writers, this one builds the SQL text itself, so escapeSql is what
			// stops a quote in url or content from ending the literal; a null argument appears as
			// the bare text null inside the quotes.
			dbutil.executesql("update articles set content='" + escapeSql(content)
					+ "' where url='" + escapeSql(url) + "'");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			try {
				// db is not used in this method's try, so this check acts on whatever handle an
				// earlier call left in the field.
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

	// Delete article by url
	public boolean deleteByUrl(String url) {
		boolean result = true;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// delete returns the number of rows removed; for a url not in the table it is 0, and
			// the method closes the handle and returns false.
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
			try {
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

	// Get article by id
	public Article getArticleById(int id) {
		// There is no handler here, so a failure to open or query reaches the caller.
		Article article;
		db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
				+ "/smile.db", null);
		Cursor c = db
				.query(TABLE_NAME, null, "_id = ?",
						new String[] { String.valueOf(id) }, null, null, null);
		// Only the first matching row is read; when none match, the result is null.
		if (c.moveToFirst()) {
			article = new Article();
			article.setDate(c.getString(c.getColumnIndex("date")));
			article.setUrl(c.getString(c.getColumnIndex("url")));
			article.setTitle(c.getString(c.getColumnIndex("title")));
			article.setContent(c.getString(c.getColumnIndex("content")));
			c.close();
			db.close();
		} else {
			article = null;
			c.close();
			db.close();
		}
		return article;
	}

	// Get article by url
	public Article getArticleByUrl(String url) {
		Article article;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// String.valueOf turns a null url into the text "null", so the query then looks for
			// that literal value.
			Cursor c = db.query(TABLE_NAME, null, "url = ?",
					new String[] { String.valueOf(url) }, null, null, null);
			if (c.moveToFirst()) {
				article = new Article();
				article.setDate(c.getString(c.getColumnIndex("date")));
				article.setUrl(c.getString(c.getColumnIndex("url")));
				article.setTitle(c.getString(c.getColumnIndex("title")));
				article.setContent(c.getString(c.getColumnIndex("content")));
				c.close();
				db.close();
			} else {
				article = null;
				c.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			article = null;
			try {
				if (db.isOpen())
					db.close();
				dbutil = new DBUtil(context);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return article;
	}

	// Get local articles list
	public List<Map<String, String>> getLocalArtclesList() {
		// Returns every row with no limit and no ordering clause; an empty table gives an empty
		// list, not null.
		List<Map<String, String>> localarticlesList = new ArrayList<Map<String, String>>();
		db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
				+ "/smile.db", null);
		Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
		if (c.moveToFirst())
			do {
				Map<String, String> article = new HashMap<String, String>();
				article.put("title", c.getString(c.getColumnIndex("title")));
				article.put("url", c.getString(c.getColumnIndex("url")));
				article.put("content", c.getString(c.getColumnIndex("content")));
				article.put("date", c.getString(c.getColumnIndex("date")));
				localarticlesList.add(article);
			} while (c.moveToNext());
		c.close();
		db.close();
		return localarticlesList;
	}

	// Get local articles list by page
	public List<Map<String, String>> getArtclesListByPage(int page) {
		List<Map<String, String>> localarticlesList = new ArrayList<Map<String, String>>();
		dbutil = new DBUtil(context);
		try {
			// Pages hold 20 rows, newest _id first: page 1 binds offset 0 and count 20, and page 3
			// binds 40 and 20, giving the 41st to 60th newest rows.
			Cursor c = dbutil.queryByArgs(
					"select * from " + TABLE_NAME + " order by _Id DESC"
							+ " limit ?,? ",
					new String[] { String.valueOf((page - 1) * 20), "20" });
			if (c.moveToFirst())
				do {
					Map<String, String> article = new HashMap<String, String>();
					article.put("title", c.getString(c.getColumnIndex("title")));
					article.put("url", c.getString(c.getColumnIndex("url")));
					article.put("content",
							c.getString(c.getColumnIndex("content")));
					article.put("date", c.getString(c.getColumnIndex("date")));
					localarticlesList.add(article);
				} while (c.moveToNext());
			c.close();
			dbutil.closeconn();
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the caller the query failed, as distinct from an empty page.
			localarticlesList = null;
			try {
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Throwable t) {
		}
		// An Error that is not an Exception falls into the last catch, and the list is returned as
		// far as it was built.
		return localarticlesList;
	}

	// Get local articles list until page
	public List<Map<String, String>> getArtclesListUntilPage(int page) {
		List<Map<String, String>> localarticlesList = new ArrayList<Map<String, String>>();
		dbutil = new DBUtil(context);
		try {
			Cursor c = dbutil.queryByArgs(
					"select * from " + TABLE_NAME + " order by _Id DESC"
							+ " limit ?,? ",
					new String[] { "0", String.valueOf(page * 20) });
			if (c.moveToFirst())
				do {
					Map<String, String> article = new HashMap<String, String>();
					article.put("title", c.getString(c.getColumnIndex("title")));
					article.put("url", c.getString(c.getColumnIndex("url")));
					article.put("content",
							c.getString(c.getColumnIndex("content")));
					article.put("date", c.getString(c.getColumnIndex("date")));
					localarticlesList.add(article);
				} while (c.moveToNext());
			c.close();
			dbutil.closeconn();
		} catch (Exception e) {
			e.printStackTrace();
			localarticlesList = null;
			try {
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} catch (Throwable t) {
		}
		return localarticlesList;
	}

	// Delete all articles
	public void deleteAll() {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(Constans.ROOT_PATH
					+ "/smile.db", null);
			// A null where clause removes every row.
			db.delete(TABLE_NAME, null, null);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (db.isOpen())
					db.close();
				dbutil = new DBUtil(context);
				// Only when the delete throws is the table name passed to DBUtil's
				// Dropandcreate_article.
				dbutil.Dropandcreate_article(TABLE_NAME);
				dbutil.closeconn();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
