/*
 * Keeps pictures in the pictures table and reads them back newest _Id first, in the same way
 * ArticleStore handles articles. List reads go through a fresh DbHelper, while single-row insert,
 * delete and lookup open smile/smile.db under StorageUtil's storage path directly and close it
 * themselves. savePicture also adds the width and height columns to a table that lacks width. On
 * failure each method resets the table through a DbHelper and returns null or false.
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
 * Reads and writes the "pictures" table of smile.db. Nearly every failure passes the table to
 * DbHelper.resetTable, which makes it whole again and keeps the rows saved earlier.
 */
public class PictureDao extends DbHelper {
	
	DbHelper helper;
	SQLiteDatabase database;
	
	private static PictureDao instance = null;
	Context context;
	
	public PictureDao(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Creates the instance on the first call only; later calls return it and ignore ctx.
	 */
	public static PictureDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new PictureDao(ctx);
		}
		return instance;
	}


	/**
	 * Pages are numbered from 1 with 20 rows each, so pageno 2 returns rows 21 to 40 by descending
	 * _Id; each map carries title, url, localpath, width and height.
	 */
	public List<Map<String, String>> getPicturePage(int pageno) {
		helper = new DbHelper(context);
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		Cursor cursor = null;

		try {
			try {
				// Until savePicture or resetTable has added the width and height columns,
				// getColumnIndex returns -1 for them, getString throws, and this read takes the reset path.
				cursor = helper.rawQuery("select * from pictures order by _Id DESC limit ?,? ",
								new String[] { String.valueOf((pageno - 1) * 20), String.valueOf(20) });

				if (cursor.moveToFirst()) {
					do {
						Map<String, String> picture = new HashMap<String, String>();
						picture.put("title", cursor.getString(cursor.getColumnIndex("title")));
						picture.put("url", cursor.getString(cursor.getColumnIndex("url")));
						
						picture.put("localpath", cursor.getString(cursor.getColumnIndex("localpath")));
						picture.put("width", cursor.getString(cursor.getColumnIndex("width")));
						picture.put("height", cursor.getString(cursor.getColumnIndex("height")));

						pictures.add(picture);
					} while (cursor.moveToNext());
				}
				// 关闭游标以及关闭数据库
				cursor.close();
				helper.closeDatabase();
			}

			catch (Exception e) {
				e.printStackTrace();
				try {
					// The cursor is still null when rawQuery itself threw.
					if (cursor != null) {
						cursor.close();
					}
					helper.closeDatabase();
					helper.resetTable("pictures");
					helper.closeDatabase();
					// Set to null only after the cleanup steps succeed; if one of them throws, the
					// rows read before the failure are returned instead.
					pictures = null;
				}

				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (Throwable t) {
			// errors are ignored, whatever was read so far is returned
		}
		return pictures;
	}

	public boolean savePicture(Picture picture) {
		try {
			ContentValues values = new ContentValues();
			values.put("title", picture.getTitle());
			values.put("url", picture.getUrl());
			values.put("localpath", picture.getLocalPath());
			
			values.put("width", picture.getWidth());
			values.put("height", picture.getHeight());

			// The width column is checked before inserting; a table made without it gains width
			// and height first, so the insert can carry the new values.
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			
			// 检查表结构，执行数据修改
			if (DbHelper.columnExists(database, "pictures", "width")) {
				// 表结构存在
				database.insertOrThrow("pictures", null, values);
				// 关闭数据库
				database.close();
			}
			else {
				// 表结构不存在
				database.execSQL("alter table pictures add column width text;");
				// Added only together with width, so a table that has width but lacks height is
				// left as it is.
				database.execSQL("alter table pictures add column height text;");
				
				database.insertOrThrow("pictures", null, values);
				// 关闭数据库
				database.close();
			}
			
		} catch (Exception e) {
			try {
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("pictures");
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
	public boolean deletePicture(String url) {
		int flag = 0;
		
		try {
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			flag = database.delete("pictures", "url=?", new String[] { url });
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
				helper.resetTable("pictures");
				helper.closeDatabase();
			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}
	}


	public Picture getPicture(String url) {
		Picture picture = null;
		Cursor cursor = null;
		
		try {
			database = SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
			cursor = database.query("pictures", null, "url = ?", new String[] { String.valueOf(url) }, null, null, null);
			
			// Only the first matching row is used, pictureId stays unset, and a null url was sent
			// to the query as the text null by String.valueOf.
			if (cursor.moveToFirst()) {
				picture = new Picture();
				picture.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				picture.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				picture.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
			
				picture.setWidth(cursor.getString(cursor.getColumnIndex("width")));
				picture.setHeight(cursor.getString(cursor.getColumnIndex("height")));
				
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
				// Still null when opening the file or running the query threw.
				if (cursor != null) {
					cursor.close();
				}
				if (database.isOpen()) {
					database.close();
				}
				helper = new DbHelper(context);
				helper.resetTable("pictures");
				helper.closeDatabase();
			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
			picture = null;
		}

		return picture;
	}
	
	
	/**
	 * Returns the first rownum pages at once from offset 0: rownum 3 gives up to 60 rows, rownum 0
	 * none.
	 */
	public List<Map<String, String>> getPictures(int rownum) {
		helper = new DbHelper(context);
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		
		try {
			try {
				cursor = helper.rawQuery(
								"select * from pictures order by _Id DESC limit ?,? ",
								new String[]{"0", String.valueOf(rownum * 20)});
				
				if (cursor.moveToFirst()) {
					do {
						Map<String, String> picture = new HashMap<String, String>();
						picture.put("title", cursor.getString(cursor.getColumnIndex("title")));
						picture.put("url", cursor.getString(cursor.getColumnIndex("url")));
						
						picture.put("localpath", cursor.getString(cursor.getColumnIndex("localpath")));					
						picture.put("width", cursor.getString(cursor.getColumnIndex("width")));
						picture.put("height", cursor.getString(cursor.getColumnIndex("height")));
						
						pictures.add(picture);
					} while (cursor.moveToNext());
				}
				// 关闭游标以及关闭数据库
				cursor.close();
				helper.closeDatabase();
			}
			catch (Exception e) {
				e.printStackTrace();
				try {
					if (cursor != null) {
						cursor.close();
					}
					helper.closeDatabase();
					helper.resetTable("pictures");
					helper.closeDatabase();
					pictures = null;
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch (Throwable t) {
			// errors are ignored, whatever was read so far is returned
		}
		return pictures;
	}

}
