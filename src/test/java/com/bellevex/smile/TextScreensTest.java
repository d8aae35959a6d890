/*
 * Drives the three text screens through Robolectric as a user would: it opens them, waits for
 * their lists to fill, drags and taps, then checks the rows, the favourites in ArticleStore,
 * started intents, toasts and the clipboard. Every list ends in one bottom row (a loading row, or
 * the end row once nothing more comes), so row counts are always checked as rows plus one.
 * Gestures are built from raw MotionEvents in drag(), and the main looper is idled after each
 * scroll so rows are laid out before they are read. The favourites tests fill the same
 * ArticleStore the screens read before opening the screen.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.Article;
import com.bellevex.pub.ArticleStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The text list (TextActivity), the reader (TextReadActivity) and the text favourites
 * (TextCollectActivity), driven as a user does against the web stand-in.
 */
@Config(qualifiers = "w320dp-h400dp")
public class TextScreensTest extends AppTest {

    /**
     * Row 0 on the first page of the text list; the same string is the key getArticle finds the
     * favourite by and the url extra the reader must get.
     */
    private static final String ARTICLE = "http://www.laifudao.com/wangwen/103.htm";
    /** The abstract TextActivity sends for that post (its HTML turned into text). */
    private static final String ABSTRACT = "老板开会说：“我们要节约每一分钟。”然后讲了两个小时…… 查看全部内容\n\n";
    /**
     * The reader's body after a pull-up, compared exactly (leading space included) both on screen
     * and in the stored favourite.
     */
    private static final String FULL_TEXT = " 老板开会说：“我们要节约每一分钟。”然后讲了两个小时怎么节约时间。 散会时他看了看表：“今天效率不错。”";

    // ---- TextActivity

    @Test
    public void textListReadsJsonPagesDownwardAndLoadsMore() throws Exception {
        TextActivity screen = openTextList();
        RecyclerView list = list(screen);
        // category "全部" has 3 pages: 0_3.json, then 0_2.json tops up the short first page
        waitForRows(screen, 5);
        assertEquals(Arrays.asList("开会", "地铁", "午饭", "签名", "快递"), titles(list));
        dragToEnd(list);
        waitForRows(screen, 7);
        assertEquals(Arrays.asList("开会", "地铁", "午饭", "签名", "快递", "相亲", "晨跑"), titles(list));
        // 0_0.json does not exist: the page adds nothing and the end row replaces the loading row
        dragToEnd(list);
        // The item count gives no sign here: it is 8 before this drag (seven rows and the loading
        // row) and 8 after it (seven rows and the end row), so the wait is on the end row's text.
        await("the end row", shows(screen, "没有更多了"));
        assertEquals(8, list.getAdapter().getItemCount());

        // a pull to refresh starts again at the first page, and load more goes on from there
        screen.onRefresh();
        waitForRows(screen, 5);
        assertEquals(Arrays.asList("开会", "地铁", "午饭", "签名", "快递"), titles(list));
        dragToEnd(list);
        // Reaching 7 again shows the refresh reset the paging, since going on from the missing
        // page would have added nothing.
        waitForRows(screen, 7);
    }

    @Test
    public void textListCategoryPopupSwitchesCategory() throws Exception {
        TextActivity screen = openTextList();
        RecyclerView list = list(screen);
        waitForRows(screen, 5);
        ListView menu = openPopup(screen);
        assertEquals(Arrays.asList("全部", "冷笑话"), column(menu.getAdapter(), "name"));
        clickItem(menu, 1);
        // The title is checked before any wait, so it must change within the click, while the new
        // category's rows arrive afterwards.
        assertEquals("冷笑话", text(screen, R.id.title));
        waitForRows(screen, 4);
        assertEquals(Arrays.asList("冷静", "冷门", "月亮", "数学"), titles(list));
    }

    @Test
    public void textListRowCollectsAndOpensReader() throws Exception {
        TextActivity screen = openTextList();
        RecyclerView list = list(screen);
        waitForRows(screen, 5);
        ArticleStore store = ArticleStore.getInstance(screen);
        // Checked with no idling in between, so the save happens inside the click and stores the
        // row's title and date under the url key.
        row(list, 0).findViewById(R.id.btncollect).performClick();
        Article saved = store.getArticle(ARTICLE);
        assertNotNull(saved);
        assertEquals("开会", saved.getTitle());
        assertEquals("2016-05-12", saved.getDate());
        // Runs what the first click posted to the main thread before the second click, which must
        // remove the favourite again.
        shadowOf(Looper.getMainLooper()).idle();
        row(list, 0).findViewById(R.id.btncollect).performClick();
        assertNull(store.getArticle(ARTICLE));

        // A tap on the row outside its button opens the reader, with this screen's name extra.
        row(list, 0).performClick();
        assertReaderStarted("网文笑话");
    }

    @Test
    public void textListWithoutLanmuJsonUsesHtmlMenuFromTypes() throws Exception {
        TextActivity screen = openWhileWebDownThenRetry(new Callable<TextActivity>() {
            @Override
            public TextActivity call() {
                return openTextList();
            }
        });
        // the HTML pages, with the menu from "types"
        RecyclerView list = list(screen);
        // Three rows from the HTML page, titles that differ from the JSON pages of the other
        // tests.
        waitForRows(screen, 3);
        assertEquals(Arrays.asList("面试", "闹钟", "减肥"), titles(list));

        ListView menu = openPopup(screen);
        // Config.menuData: names and paths paired by position, only the "/wa…" paths
        assertEquals(Arrays.asList("网文", "幽默笑话", "冷笑话", "囧人糗事", "无厘网文", "趣味新闻"),
                column(menu.getAdapter(), "name"));
        // Each url sits at the same position as its name, so clicking item 1 below loads the
        // second path.
        assertEquals(Arrays.asList("/wangwen/", "/wangwen/youmoxiaohua.htm", "/wangwen/lengxiaohua.htm",
                "/wangwen/jiongrenqiushi.htm", "/wangwen/wuliwangwen.htm", "/wangwen/quweixinwen.htm"),
                column(menu.getAdapter(), "url"));
        clickItem(menu, 1);
        assertEquals("幽默笑话", text(screen, R.id.title));
        // The chosen category's first page gives 2 rows; one drag to the end adds the next 2.
        waitForRows(screen, 2);
        dragToEnd(list);
        waitForRows(screen, 4);
        assertEquals(Arrays.asList("比光还快", "钱包", "带伞", "起床"), titles(list));
    }

    // ---- TextReadActivity

    @Test
    public void readerShowsArticleAndPullUpFetchesFullTextIntoFavourite() throws Exception {
        TextReadActivity screen = openReader(ARTICLE, "开会", ABSTRACT);
        assertEquals("网文笑话", text(screen, R.id.title));
        assertEquals("开会", text(screen, R.id.tv_title));
        // The date, not the body, is what tv_content shows; the body, ending in the pull-up hint,
        // is in tv_resource.
        assertEquals("2016-05-12", text(screen, R.id.tv_content));
        assertEquals(ABSTRACT + "请向上拉", text(screen, R.id.tv_resource));

        ArticleStore store = ArticleStore.getInstance(screen);
        // Collecting before any pull stores the abstract, without the hint, as the favourite's
        // content.
        screen.findViewById(R.id.btncollect).performClick();
        assertEquals(ABSTRACT, store.getArticle(ARTICLE).getContent());

        // The full text arrives asynchronously, hence the await, and it also replaces the content
        // of the favourite saved above without another click.
        pullUp(screen);
        await("the full text", shows(screen, FULL_TEXT));
        assertEquals(FULL_TEXT, store.getArticle(ARTICLE).getContent());

        // Another click on the same button removes the favourite, so the button toggles.
        screen.findViewById(R.id.btncollect).performClick();
        assertNull(store.getArticle(ARTICLE));
    }

    @Test
    public void readerPullUpOnMissingPageKeepsAbstract() throws Exception {
        // A page that is not served, so the full-text request fails.
        TextReadActivity screen = openReader("http://www.laifudao.com/wangwen/gone.htm", "开会", ABSTRACT);
        pullUp(screen);
        await("the failure toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("无法连接到网络，请重试~");
            }
        });
        assertEquals(ABSTRACT + "请向上拉", text(screen, R.id.tv_resource));
    }

    @Test
    public void readerSharesAndCopiesText() throws Exception {
        TextReadActivity screen = openReader(ARTICLE, "开会", ABSTRACT);
        screen.findViewById(R.id.btnshare).performClick();
        // The chooser is the started intent; the send intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Shared text keeps the abstract's two trailing newlines, then adds the app suffix.
        assertEquals(ABSTRACT + "(分享自APP：#笑得肚子疼#)", send.getStringExtra(Intent.EXTRA_TEXT));

        ListView menu = openPopup(screen);
        assertEquals(Arrays.asList("复制文字", "分享笑话"), column(menu.getAdapter(), "name"));
        clickItem(menu, 0);
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the abstract trimmed, so the trailing newlines that sharing keeps are
        // dropped here.
        assertEquals(ABSTRACT.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("成功复制文字到剪切板", ShadowToast.getTextOfLatestToast());
    }

    // ---- TextCollectActivity

    @Test
    public void favouritesNewestFirstTwentyAPageMoreOnScroll() throws Exception {
        ArticleStore store = ArticleStore.getInstance(Host.app());
        // Dates cycle by i % 10 (i = 25 gives 2016-05-15, i = 10 gives 2016-05-10), so they repeat
        // and cannot explain the order checked below.
        for (int i = 1; i <= 25; i++) {
            store.saveArticle(new Article(1, "2016-05-" + (10 + i % 10), "http://www.laifudao.com/wangwen/f" + i + ".htm",
                    "收藏" + i, "内容" + i));
        }
        TextCollectActivity screen = Robolectric.buildActivity(TextCollectActivity.class).setup().get();
        RecyclerView list = list(screen);
        waitForRows(screen, 20);
        List<String> titles = titles(list);
        // Title 25 first and title 6 twentieth mean newest saved first, twenty to a page; ordering
        // by date would put 9 or 19 (day 19) first.
        assertEquals("收藏25", titles.get(0));
        assertEquals("收藏6", titles.get(19));
        // a reload must leave the loading row, so that scrolling reaches 21..25
        dragToEnd(list);
        waitForRows(screen, 25);
        // The second page holds the last five, 5 down to 1; the next drag finds nothing and shows
        // the end row.
        assertEquals(Arrays.asList("收藏5", "收藏4", "收藏3", "收藏2", "收藏1"), titles(list).subList(20, 25));
        dragToEnd(list);
        await("the end row", shows(screen, "没有更多了"));
    }

    @Test
    public void favouriteRowOpensReaderAndItsButtonDeletes() throws Exception {
        ArticleStore store = ArticleStore.getInstance(Host.app());
        store.saveArticle(new Article(1, "2016-05-11", "http://www.laifudao.com/wangwen/a1.htm", "面试", "内容一"));
        // Saved last, so it is row 0 in the newest-first list.
        store.saveArticle(new Article(1, "2016-05-12", ARTICLE, "开会", ABSTRACT));
        TextCollectActivity screen = Robolectric.buildActivity(TextCollectActivity.class).setup().get();
        RecyclerView list = list(screen);
        waitForRows(screen, 2);

        row(list, 0).performClick();
        // Same post extras as from the text list; only the name extra differs.
        assertReaderStarted("网文收藏");

        // On this screen the button deletes, and the row leaves the list, as the count falling to
        // one shows.
        row(list, 0).findViewById(R.id.btncollect).performClick();
        assertNull(store.getArticle(ARTICLE));
        waitForRows(screen, 1);
        assertEquals(Arrays.asList("面试"), titles(list));
    }

    // ---- helpers

    /** The reader was started for the post 103 with the extras of openReader. */
    private static void assertReaderStarted(String name) {
        // getNextStartedActivity takes the intent off Robolectric's record, so each start can be
        // checked only once.
        assertIntent(shadowOf(Host.app()).getNextStartedActivity(), TextReadActivity.class, "url", ARTICLE,
                "name", name, "aname", "开会", "mabstacts", ABSTRACT, "mdates", "2016-05-12");
    }

    /** Drags the reader's text upward by 300 px (the pull-up needs 60 dp) and lets go. */
    private static void pullUp(Activity screen) {
        View view = screen.findViewById(R.id.main_pull_refresh_view);
        // Starts at 80% of the height and moves 300 px up, which is at least 60 dp at any density
        // up to 5 (at density 2, 60 dp is 120 px).
        drag(view, view.getHeight() * 0.8f, view.getHeight() * 0.8f - 300);
    }

    private static RecyclerView list(Activity screen) {
        // The list screens keep their RecyclerView under this id; pullUp uses the reader's view
        // under it only as a plain View.
        return (RecyclerView) screen.findViewById(R.id.main_pull_refresh_view);
    }

    /** Waits until the refresh is done and the list holds that many rows beside its bottom row. */
    private static void waitForRows(final Activity screen, final int rows) throws Exception {
        final RecyclerView list = list(screen);
        // Its refreshing flag is part of the wait, so a count reached in the middle of a refresh
        // does not end it.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.text_swipfreshlayout);
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Plus one for the bottom row: waitForRows(screen, 5) waits for 6 items.
                return !swipe.isRefreshing() && list.getAdapter().getItemCount() == rows + 1;
            }
        }, 10000);
        // Checked again after the wait, so a wrong count fails as the "rows" assertion.
        assertEquals("rows", rows + 1, list.getAdapter().getItemCount());
    }

    private static void layout() {
        // Advances the looper clock 100 ms and runs whatever became due, including the layout and
        // scroll work the list posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row view at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView has views only for rows near the visible area, so the row is scrolled to
        // and laid out before its view is looked up.
        list.scrollToPosition(position);
        layout();
        return onScreen(list, position);
    }

    /** The titles of all rows, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<String>();
        // Stops one short of the item count to leave out the bottom row.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tvarticle)).getText().toString());
        }
        // Reading scrolled down to the last row, so the list is put back at its top before
        // returning.
        list.scrollToPosition(0);
        layout();
        return titles;
    }

    /** Brings the bottom row into view and drags the list upward there, as a user at the end of it does. */
    private static void dragToEnd(final RecyclerView list) throws Exception {
        // The last adapter position is the bottom row, so the drag starts with that row in view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout();
        // From 80% to 20% of the height, e.g. 320 px to 80 px on a list 400 px tall.
        drag(list, list.getHeight() * 0.8f, list.getHeight() * 0.2f);
        // Waits up to 5 s for any fling from the drag to settle before the caller checks the rows.
        Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            }
        }, 5000);
    }

    /** A finger put down at fromY, moved to toY and lifted. */
    private static void drag(View view, float fromY, float toY) {
        float x = view.getWidth() / 2f;
        // Down at fromY, a 40-px move up, the midpoint, then toY where the finger lifts; fromY 320
        // and toY 20 give 320, 280, 170, 20.
        float[] path = {fromY, fromY - 40, (fromY + toY) / 2, toY};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share the down time and come 20 ms apart (0, 20, 40, 60), at the
            // horizontal centre with no meta state.
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, x, path[i], 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to MotionEvent's pool once it is dispatched.
            event.recycle();
        }
    }
}
