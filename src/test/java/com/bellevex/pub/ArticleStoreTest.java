/*
 * Each test takes the app's ArticleStore through getInstance and drives it directly. save(n)
 * stores an article with url "u" + n, title "t" + n, content "c" + n and a fixed date, and fails
 * the test if saving reports false. The tests cover page size and order, delete results, content
 * updates with quotes, and the repair of an old-layout table. The repair test also changes the
 * schema through execSql.
 */
package com.bellevex.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellevex.AppTest;
import com.bellevex.Host;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/**
 * The rules the text favourites rest on: ArticleStore's paging, delete, content update and the repair of a
 * broken "articles" table in smile.db.
 */
public class ArticleStoreTest extends AppTest {

    private ArticleStore store;

    @Before
    public void openStore() {
        store = ArticleStore.getInstance(Host.app());
    }

    private void save(int n) {
        assertTrue(store.saveArticle(new Article(1, "2016-05-12", "u" + n, "t" + n, "c" + n)));
    }

    @Test
    public void pagesHoldTwentyNewestFirst() {
        // Forty-five rows give page 1 = t45..t26, page 2 = t25..t6 and page 3 = t5..t1.
        for (int i = 1; i <= 45; i++) {
            save(i);
        }
        List<Map<String, String>> first = store.getArticlePage(1);
        assertEquals(20, first.size());
        assertEquals("t45", first.get(0).get("title"));
        assertEquals("u45", first.get(0).get("url"));
        assertEquals("c45", first.get(0).get("content"));
        assertEquals("2016-05-12", first.get(0).get("date"));
        assertEquals("t26", first.get(19).get("title"));
        List<Map<String, String>> last = store.getArticlePage(3);
        assertEquals(5, last.size());
        assertEquals("t5", last.get(0).get("title"));
        assertEquals("t1", last.get(4).get("title"));
        // A page past the end is an empty list, not null; null comes only from a failed read, as
        // in the repair test.
        List<Map<String, String>> past = store.getArticlePage(4);
        assertNotNull(past);
        assertTrue(past.isEmpty());

        // getArticles(n): the first n pages in one list
        List<Map<String, String>> two = store.getArticles(2);
        // Two pages of 20 give 40 rows, from t45 down to t6.
        assertEquals(40, two.size());
        assertEquals("t45", two.get(0).get("title"));
        assertEquals("t6", two.get(39).get("title"));
    }

    @Test
    public void deleteTellsWhetherARowWent() {
        save(1);
        save(2);
        // True the first time. Once the row is gone, a second delete of the same url reports
        // false.
        assertTrue(store.deleteArticle("u1"));
        assertFalse(store.deleteArticle("u1"));
        assertNull(store.getArticle("u1"));
        assertEquals("t2", store.getArticle("u2").getTitle());
    }

    @Test
    public void updateContentTakesQuotes() {
        // Both the url and the new content hold single quotes, and the content also holds a
        // doubled quote and double quotes. The stored text must come back unchanged, so values
        // must not be spliced into SQL.
        String url = "http://www.laifudao.com/wangwen/it's.htm";
        assertTrue(store.saveArticle(new Article(1, "2016-05-12", url, "标题", "摘要")));
        save(2);
        assertTrue(store.updateContent(url, "He said: 'it''s fine' \"ok\""));
        assertEquals("He said: 'it''s fine' \"ok\"", store.getArticle(url).getContent());
        // Only the row of the given url changes.
        assertEquals("c2", store.getArticle("u2").getContent());
    }

    @Test
    public void brokenTableIsRepairedOnReadAndKeepsItsRows() {
        save(1);
        // an "articles" table of an older layout: no title, content or date
        store.execSql("drop table articles");
        store.execSql("create table articles(_Id integer primary key autoincrement, url text)");
        store.execSql("insert into articles(url) values('u0')");
        // The first read on the old layout fails, returns null and repairs the table. The second
        // read then succeeds.
        assertNull(store.getArticlePage(1));
        // the missing columns are added and the row stays
        List<Map<String, String>> page = store.getArticlePage(1);
        assertEquals(1, page.size());
        assertEquals("u0", page.get(0).get("url"));
        // A save after the repair writes title, content and date again, so the added columns are
        // usable.
        save(2);
        assertEquals("t2", store.getArticle("u2").getTitle());
    }
}
