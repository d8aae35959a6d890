/*
 * Keeps articles in the articles table and reads them back newest _Id first. The list reads and
 * updateContent go through a fresh DbHelper, while single-row insert, delete and lookup open
 * smile/smile.db under StorageUtil's storage path directly and close it themselves. On failure
 * each method resets the table through a DbHelper and reports null or false. The helper and
 * database fields are reassigned by the calls, so one instance shared through getInstance holds
 * the handles of its latest call.
 */
package com.bellevex.pub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellevex.tool.DbHelper;
import com.bellevex.tool.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the "articles" table of smile.db. Nearly every failure passes the table to
 * DbHelper.resetTable, which makes it whole again and keeps the rows saved earlier.
 */
public class ArticleStore extends DbHelper {

	/**
	 * Replaced by a new DbHelper at the start of each list read, in updateContent and in each
	 * error path, so it refers to the latest call's helper.
	 */
	DbHelper helper;
	SQLiteDatabase database;

	private static ArticleStore instance = null;
	Context context;

	public ArticleStore(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Creates the instance on the first call only; later calls return it and ignore ctx, so the
	 * first context is the one kept.
	 */
	public static ArticleStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new ArticleStore(ctx);
		}
		return instance;
	}

	/**
	 * Pages are numbered from 1 and hold 20 rows, newest _Id first: pageno 3 skips 40 rows and
	 * returns rows 41 to 60. Each row becomes a map with the keys title, url, content and date.
	 */
	public List<Map<String, String>> getArticlePage(int pageno) {
		helper = new DbHelper(context);
		List<Map<String, String>> articles = new ArrayList<Map<String, String>>();

		try {
			try {
				Cursor cursor = helper.rawQuery(
								"select * from articles order by _Id DESC limit ?,? ",
								new String[] { String.valueOf((pageno - 1) * 20),
										String.valueOf(20) });

				if (cursor.moveToFirst()) {
					do {
						Map<String, String> article = new HashMap<String, String>();
						article.put("title", cursor.getString(cursor.getColumnIndex("title")));
						article.put("url", cursor.getString(cursor.getColumnIndex("url")));
						article.put("content", cursor.getString(cursor.getColumnIndex("content")));
						article.put("date", cursor.getString(cursor.getColumnIndex("date")));

						articles.add(article);
					} while (cursor.moveToNext());
				}
				// 关闭游标以及关闭数据库
				cursor.close();
				helper.closeDatabase();
			}

			catch (Exception e) {
				e.printStackTrace();
				try {
					helper.closeDatabase();
					helper.resetTable("articles");
					helper.closeDatabase();
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
				// Null on failure lets a caller tell a failed read from an empty table, which
				// gives an empty list.
				articles = null;
			}
		}
		catch (Throwable t) {
			// errors are ignored, whatever was read so far is returned
		}
		return articles;
	}

	/**
	 * Returns the first rownum pages at once from offset 0, so rownum 2 gives up to 40 rows and
	 * rownum 0 gives none.
	 */
	public List<Map<String, String>> getArticles(int rownum) {
		helper = new DbHelper(context);
		List<Map<String, String>> articles = new ArrayList<Map<String, String>>();
		
		try {
			try {
				Cursor cursor = helper.rawQuery(
								"select * from articles order by _Id DESC limit ?,? ",
								new String[]{"0", String.valueOf(rownum * 20)});
				
				if (cursor.moveToFirst()) {
					do {
						Map<String, String> article = new HashMap<String, String>();
						article.put("title", cursor.getString(cursor.getColumnIndex("title")));
						article.put("url", cursor.getString(cursor.getColumnIndex("url")));
						article.put("content", cursor.getString(cursor.getColumnIndex("content")));
						article.put("date", cursor.getString(cursor.getColumnIndex("date")));

						articles.add(article);
					} while (cursor.moveToNext());
				}
				// 关闭游标以及关闭数据库
				cursor.close();
				helper.closeDatabase();
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					helper.closeDatabase();
					helper.resetTable("articles");
					helper.closeDatabase();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				articles = null;
			}
		}
		catch (Throwable t) {
			// errors are ignored, whatever was read so far is returned
		}
		return articles;
	}

	/**
	 * Writes title, content, url and date; insertOrThrow raises on failure instead of returning
	 * -1, so any failed insert goes to the reset path and a false result.
	 */
	public boolean saveArticle(Article article) {
		try {
			ContentValues values = new ContentValues();
			values.put("title", article.getTitle());
			values.put("content", article.getContent());
			values.put("url", article.getUrl());
			values.put("date", article.getDate());
			
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			database.insertOrThrow("articles", null, values);
			// 关闭数据库
			database.close();
		} catch (Exception e) {
			try {
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("articles");
				helper.closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}

		return true;
	}

	/**
	 * Removes every row with this url; true only if at least one row went, false when none matched
	 * or on error.
	 */
	public boolean deleteArticle(String url) {
		int flag = 0;
		
		try {
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			flag = database.delete("articles", "url=?", new String[] { url });
			if (flag != 0) {
				database.close();
				return true;
			} else {
				database.close();
				return false;
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			try {
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("articles");
				helper.closeDatabase();
			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
	}

	public boolean updateContent(String url, String content) {
		try {
			helper = new DbHelper(context);
			// The values are spliced into the statement text after escapeSql doubles their quotes,
			// so content it's is written as 'it''s'. Every row with this url is changed, and true
			// comes back even when none matched.
			String sql = "update articles set content='" + escapeSql(content) + "' where url='" + escapeSql(url) + "'";
			helper.execSql(sql);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("articles");
				helper.closeDatabase();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
		return true;
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// A null value comes back as null, which the string concatenation in updateContent then
		// writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	public Article getArticle(String url) {
		Article article = null;
		
		try {
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			// String.valueOf turns a null url into the text null, so the query looks for that text
			// rather than a missing value; only the first matching row is used and articleId stays
			// unset.
			Cursor cursor = database.query("articles", null, "url = ?", new String[] { String.valueOf(url) }, null, null, null);
			
			if (cursor.moveToFirst()) {
				article = new Article();
				article.setDate(cursor.getString(cursor.getColumnIndex("date")));
				article.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				article.setContent(cursor.getString(cursor.getColumnIndex("content")));
				// 关闭游标以及关闭数据库
				cursor.close();
				database.close();
			}
			else {
				// 关闭游标以及关闭数据库
				cursor.close();
				database.close();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			try {
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("articles");
				helper.closeDatabase();
			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
			article = null;
		}

		return article;
	}

}
