package com.bellevex.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.tool.DbHelper;
import com.bellevex.tool.StorageUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The rules the picture list, viewer and favourites rest on: the "pictures" table of smile.db as
 * PictureDao reads and writes it.
 */
public class PictureDaoTest extends AppTest {

    private PictureDao dao;

    @Before
    public void openDao() {
        dao = PictureDao.getInstance(Host.app());
    }

    /** The table DbHelper makes has no size columns; the first save adds them and keeps the row's values. */
    @Test
    public void firstSaveAddsSizeColumnsAndGetPictureReadsThem() {
        // Before any save, the table has no width column; hasColumn checks through its own handle.
        assertFalse(hasColumn("width"));
        assertTrue(dao.savePicture(picture(1)));
        assertTrue(hasColumn("width"));
        assertTrue(hasColumn("height"));
        assertTrue(dao.savePicture(picture(2)));

        Picture saved = dao.getPicture("http://p/1.png");
        assertEquals("title 1", saved.getTitle());
        assertEquals("http://p/1.png", saved.getUrl());
        assertEquals("/cache/1_png", saved.getLocalPath());
        // picture(1) saved width 40 + 1 = 41 and height 30 + 1 = 31, and they come back as
        // strings.
        assertEquals("41", saved.getWidth());
        assertEquals("31", saved.getHeight());
        // An unknown url gives null rather than an empty Picture.
        assertNull(dao.getPicture("http://p/none.png"));
    }

    /** Pages of 20, newest first; getPictures(n) gives the first n pages in one list. */
    @Test
    public void pagesAreNewestFirstTwentyAPage() {
        for (int i = 1; i <= 45; i++) {
            dao.savePicture(picture(i));
        }
        List<Map<String, String>> first = dao.getPicturePage(1);
        assertEquals(20, first.size());
        assertEquals("title 45", first.get(0).get("title"));
        assertEquals("http://p/45.png", first.get(0).get("url"));
        assertEquals("/cache/45_png", first.get(0).get("localpath"));
        // For n = 45: width 40 + 45 = 85 and height 30 + 45 = 75.
        assertEquals("85", first.get(0).get("width"));
        assertEquals("75", first.get(0).get("height"));
        assertEquals("title 26", first.get(19).get("title"));
        // Page 2 starts right after page 1's last row, title 26.
        assertEquals("title 25", dao.getPicturePage(2).get(0).get("title"));
        List<Map<String, String>> last = dao.getPicturePage(3);
        assertEquals(5, last.size());
        assertEquals("title 1", last.get(4).get("title"));
        assertTrue(dao.getPicturePage(4).isEmpty());

        // Two pages hold 40 rows, from title 45 down to title 6.
        List<Map<String, String>> two = dao.getPictures(2);
        assertEquals(40, two.size());
        assertEquals("title 45", two.get(0).get("title"));
        assertEquals("title 6", two.get(39).get("title"));
    }

    /** delete removes every row of the url and tells whether it removed any. */
    @Test
    public void deleteRemovesTheRowsOfItsUrl() {
        // The same url saved twice makes two rows, since nothing keeps urls unique.
        dao.savePicture(picture(1));
        dao.savePicture(picture(1));
        dao.savePicture(picture(2));
        assertTrue(dao.deletePicture("http://p/1.png"));
        assertNull(dao.getPicture("http://p/1.png"));
        // Both rows of picture 1 went; only picture 2's row is left.
        assertEquals(1, dao.getPictures(1).size());
        assertFalse(dao.deletePicture("http://p/1.png"));
    }

    /**
     * A row saved before the size columns existed (an older smile.db) makes the first read fail: the table
     * gets the columns and keeps its rows, and reads and saves work again.
     */
    @Test
    public void readWithoutSizeColumnsRepairsTheTableAndKeepsItsRows() {
        oldRow();
        // The first read on the old row fails and returns null, and it adds the size columns.
        assertNull(dao.getPicturePage(1));
        // Counted through a raw handle: the repair kept the old row instead of making a new empty
        // table.
        assertEquals(1, rows());
        assertEquals("old", dao.getPicturePage(1).get(0).get("title"));
        assertEquals("/cache/old_png", dao.getPicture("http://p/old.png").getLocalPath());

        assertTrue(dao.savePicture(picture(3)));
        // picture(3) stored a height of 30 + 3 = 33 in the repaired table.
        assertEquals("33", dao.getPicture("http://p/3.png").getHeight());
        // The old row plus picture 3.
        assertEquals(2, dao.getPictures(1).size());
    }

    private static Picture picture(int n) {
        Picture picture = new Picture(1, "http://p/" + n + ".png", "title " + n, "/cache/" + n + "_png");
        picture.setWidth(String.valueOf(40 + n));
        picture.setHeight(String.valueOf(30 + n));
        return picture;
    }

    /** A row as an older version saved it, before the size columns. */
    private static void oldRow() {
        // The DbHelper object is not kept; the row itself goes in through a separate raw handle.
        new DbHelper(Host.app());
        ContentValues values = new ContentValues();
        values.put("title", "old");
        values.put("url", "http://p/old.png");
        values.put("localpath", "/cache/old_png");
        SQLiteDatabase db = open();
        // Only title, url and localpath are given, so the row has no size values.
        db.insert("pictures", null, values);
        db.close();
    }

    private static SQLiteDatabase open() {
        // Opens the file, or creates it if absent, under StorageUtil's storage path, which is read
        // on every call.
        return SQLiteDatabase.openOrCreateDatabase(StorageUtil.getStoragePath() + "/smile/smile.db", null);
    }

    private static boolean hasColumn(String column) {
        SQLiteDatabase db = open();
        try {
            // The handle is closed in finally, even when columnExists throws.
            return DbHelper.columnExists(db, "pictures", column);
        } finally {
            db.close();
        }
    }

    private static int rows() {
        SQLiteDatabase db = open();
        Cursor cursor = db.rawQuery("select count(*) from pictures", null);
        try {
            // count(*) always yields exactly one row, so moveToFirst needs no check.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
            db.close();
        }
    }
}
