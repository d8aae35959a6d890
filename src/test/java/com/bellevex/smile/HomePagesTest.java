/*
 * The tests launch DefaultActivity through AppTest's home helper and drive its text and picture
 * fragments by taps, scrolls and a direct call of the swipe-refresh listener. The page data is
 * filled in from the app's worker threads, so every check waits through await helpers until rows
 * or bottom texts appear. WebStandIn is stopped in one test to make a fetch fail, and setNetwork
 * switches connectivity off and on. Row counts always include the single bottom row, so
 * awaitRows(list, 3) waits for an adapter count of 4.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.PictureDao;
import com.bellevex.tool.HashUtil;
import com.bellevex.tool.StorageUtil;
import com.bellevex.web.WebStandIn;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * The two lists of the home screen (DefaultActivity), driven as a user does. A small
 * screen, so that the bottom row is out of sight until the list is scrolled.
 */
@Config(qualifiers = "w360dp-h400dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest extends AppTest {

    /**
     * These are the texts of load_loading_layout, load_failed_layout and load_end_layout, as
     * checked in the adapter test.
     */
    private static final String LOADING = "正在加载…";
    private static final String FAILED = "加载失败，点击重试";
    private static final String END = "没有更多了";

    /** Page 1 listed, page 2 on scrolling, a failed page gives the failed row, its tap retries, an empty page ends. */
    @Test
    public void textPagePagesAndReloads() throws Exception {
        DefaultActivity home = launchHome(true);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.new_pull_refresh_view);
        // Three rows is page 1; the toast confirms the load.
        awaitRows(list, 3);
        assertEquals("加载成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我对着镜子说：你真帅。镜子没说话，默认了。", text(list, 1, R.id.tvabstract));
        assertEquals("2016-05-12 09:10", text(list, 1, R.id.tvdate));

        // Scrolling to the bottom while it loads fetches page 2, whose rows land at positions 3
        // and 4.
        scrollToEnd(list);
        awaitRows(list, 5);
        assertEquals("我把手机调成了飞行模式，它也没飞起来。", text(list, 3, R.id.tvabstract));

        // page 3 can't be fetched while the site is down: the failed row; back up, page 3 (src/test/web) holds
        // nothing, so the retry ends the list
        WebStandIn.stop();
        // The finally block starts the site again even if the wait fails, so later steps and tests
        // can fetch.
        try {
            scrollToEnd(list);
            awaitBottom(list, FAILED);
        } finally {
            WebStandIn.start();
        }
        // The tap retries page 3, which is empty, so the bottom row turns to end. Five rows plus
        // the end row make 6.
        bottom(list).performClick();
        awaitBottom(list, END);
        assertEquals(6, list.getAdapter().getItemCount());

        // After a refresh paging starts over, so position 4 again holds page 2's second row.
        refreshThenPageTwo(home, list, R.id.text_frag_swipfreshlayout);
        assertEquals("朋友问我为什么总迟到，我说早到了也没人夸。", text(list, 4, R.id.tvabstract));
    }

    /**
     * Offline with nothing cached the empty view shows, its retry loads; the floating button (hidden after
     * 3 s: a tap only shows it) cycles the sources, each read with its own selectors and paged its own way; offline
     * the cached page is shown under the source it came from.
     */
    @Test
    public void textPageSwitchesSourcesAndShowsCacheOffline() throws Exception {
        // setNetwork returns the previous network state, kept so the test can go back online.
        NetworkInfo online = setNetwork(null);
        DefaultActivity home = launchHome(false);
        TextFragment page = fragment(home, TextFragment.class);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.new_pull_refresh_view);
        final View noNet = page.getView().findViewById(R.id.rl_nonet);
        await("the empty view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return noNet.getVisibility() == View.VISIBLE;
            }
        });
        // With no network and no cache, the empty view shows together with a toast.
        assertEquals("网络状况不佳，请重试~", ShadowToast.getTextOfLatestToast());
        setNetwork(online);
        // The retry button inside the empty view loads page 1 once the network is back.
        noNet.findViewById(R.id.webrefresh).performClick();
        awaitRows(list, 3);
        assertEquals(View.GONE, noNet.getVisibility());

        final View button = page.getView().findViewById(R.id.imgrefresh);
        await("the button to hide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The button counts as hidden once it has slid 60% of its own width sideways.
                return button.getTranslationX() == button.getWidth() * 0.6f;
            }
        });
        // The first tap on the hidden button only brings it back, so no refresh starts.
        button.performClick();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.text_frag_swipfreshlayout);
        assertFalse(swipe.isRefreshing());
        button.performClick();
        // The second tap switches to the next source, recognised by its own date text in row 0.
        awaitRow(list, 0, R.id.tvdate, "321 好笑");
        scrollToEnd(list);
        awaitRow(list, 3, R.id.tvdate, "150 好笑");
        // tapSource reads the fragment's shown flag, so it taps twice only when the button has
        // hidden itself again.
        tapSource(page, "floatVisible");
        awaitRow(list, 0, R.id.tvarticle, "理发");
        assertEquals("理发师问我想剪什么发型，我说像昨天那样。他说：“昨天我没见过你。”", text(list, 0, R.id.tvabstract));
        tapSource(page, "floatVisible");
        awaitRow(list, 0, R.id.tvdate, "阿冷 2016-05-12");

        setNetwork(null);
        // A new activity while offline shows the cached page, here from the source last listed,
        // with the no-network toast.
        DefaultActivity again = launchHome(false);
        page = fragment(again, TextFragment.class);
        list = (RecyclerView) again.findViewById(R.id.new_pull_refresh_view);
        awaitRow(list, 0, R.id.tvabstract, "海水为什么是咸的？因为鱼一直在哭。");
        assertEquals(again.getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
        setNetwork(online);
        // Back online, a tap moves on from the cached page's source to the next one, recognised by
        // its date and time format.
        tapSource(page, "floatVisible");
        awaitRow(list, 0, R.id.tvdate, "2016-05-12 09:30");
    }

    /** The grid of source 0, each tile shaped by its image's real size; load more, a 404 page and its retry, refresh. */
    @Test
    public void picturePageListsPagesAndReloads() throws Exception {
        DefaultActivity home = launchHome(true);
        final RecyclerView grid = showPictures(home);
        awaitRows(grid, 3);
        assertEquals("站岗的企鹅", text(grid, 1, R.id.text));
        // assertShape, from AppTest, checks each tile against its image's real size: 40 by 30 lies
        // flat and 30 by 40 stands up.
        assertShape(onScreen(grid, 0), 40, 30);
        assertShape(onScreen(grid, 1), 30, 40);

        scrollToEnd(grid);
        awaitRows(grid, 5);
        assertEquals("雨中的青蛙", text(grid, 3, R.id.text));
        scrollToEnd(grid);
        // Page 3 of this source is missing, so the bottom row fails and a toast says so.
        awaitBottom(grid, FAILED);
        assertEquals("网络状况不佳，请重试~", ShadowToast.getTextOfLatestToast());
        // a tap on the failed row asks again: page 3 is still missing, so it fails (and says so) again
        final int toasts = ShadowToast.shownToastCount();
        bottom(grid).performClick();
        await("the retry to fail again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts && FAILED.equals(bottomText(grid));
            }
        });

        refreshThenPageTwo(home, grid, R.id.pic_frag_swipfreshlayout);
        assertEquals("偷吃的仓鼠", text(grid, 4, R.id.text));
    }

    /** The button cycles the three picture sources, each listed and paged its own way (GIF marks on pengfu). */
    @Test
    public void picturePageSwitchesSources() throws Exception {
        DefaultActivity home = launchHome(true);
        RecyclerView grid = showPictures(home);
        PicFragment page = fragment(home, PicFragment.class);
        awaitRows(grid, 3);
        scrollToEnd(grid);
        awaitRows(grid, 5);

        tapSource(page, "buttonShown");
        awaitRow(grid, 0, R.id.text, "蹦迪的小鸡");
        // Only the first tile of this source is a GIF, so only it shows the GIF mark.
        assertEquals(View.VISIBLE, bound(grid, 0).findViewById(R.id.iv_gif).getVisibility());
        assertEquals(View.GONE, bound(grid, 1).findViewById(R.id.iv_gif).getVisibility());
        // a GIF tile is saved with the file the viewer keeps the GIF in, not its still picture's
        bound(grid, 0).findViewById(R.id.btncollect).performClick();
        // The expected path is the storage path plus /smile/cache/, then the md5 of the GIF url
        // and "_gif".
        String gif = "http://m.pengfu.com/img/q1.gif";
        assertEquals(StorageUtil.getStoragePath() + "/smile/cache/" + HashUtil.md5(gif) + "_gif",
                PictureDao.getInstance(Host.app()).getPicture(gif).getLocalPath());
        scrollToEnd(grid);
        awaitRow(grid, 3, R.id.text, "撒娇的小狗");

        tapSource(page, "buttonShown");
        awaitRow(grid, 0, R.id.text, "会笑的柴犬");
        scrollToEnd(grid);
        awaitRow(grid, 3, R.id.text, "熊猫打滚");

        tapSource(page, "buttonShown");
        awaitRow(grid, 0, R.id.text, "晒太阳的猫");
    }

    // ---- helpers

    private static DefaultActivity launchHome(boolean hasNet) {
        // Passes empty strings as the helper's other two arguments and returns the built activity.
        return home(hasNet, "", "").get();
    }

    private static void awaitRows(final RecyclerView list, final int rows) throws Exception {
        await(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // rows + 1 counts the bottom row. Waiting until no layout is requested means the
                // new rows have been laid out, so onScreen and text can find them.
                return list.getAdapter().getItemCount() == rows + 1 && !list.isLayoutRequested();
            }
        });
    }

    private static void awaitBottom(final RecyclerView list, final String text) throws Exception {
        await("bottom row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(bottomText(list));
            }
        });
    }

    /** The bottom row: the one view its container holds (loading, failed or end row). */
    @SuppressWarnings("unchecked")
    private static View bottom(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // With a bottom row present, the last position always holds it.
        int last = adapter.getItemCount() - 1;
        // The holder is created fresh and never attached, so it shows whatever bottom layout the
        // adapter holds now, even when the real row is scrolled out of sight.
        return ((ViewGroup) adapter.onCreateViewHolder(list, adapter.getItemViewType(last)).itemView).getChildAt(0);
    }

    private static String bottomText(RecyclerView list) {
        View row = bottom(list);
        // Each level descends into its last child down to a leaf. The result is null when that
        // leaf is not a TextView.
        while (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            row = group.getChildAt(group.getChildCount() - 1);
        }
        return row instanceof TextView ? ((TextView) row).getText().toString() : null;
    }

    /** Waits until the row at position shows the text in that view (the rows come from a worker thread). */
    private static void awaitRow(final RecyclerView list, final int position, final int viewId, final String expected)
            throws Exception {
        await("row " + position + " " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // The count must exceed position + 1 so that position is an item and not the
                    // bottom row.
                    return list.getAdapter().getItemCount() > position + 1
                            && expected.equals(text(list, position, viewId)) && !list.isLayoutRequested();
                } catch (IndexOutOfBoundsException filling) {
                    return false;
                }
            }
        });
    }

    private static <T extends Fragment> T fragment(DefaultActivity home, Class<T> type) {
        // Returns the first fragment of that type; with none loaded, the test fails with the
        // type's name.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not loaded");
    }

    /** Taps the segment "最新趣图": page 1 of the pager shows and its lazy PicFragment loads. */
    private static RecyclerView showPictures(DefaultActivity home) throws Exception {
        ((ViewGroup) home.findViewById(R.id.segment_control)).getChildAt(1).performClick();
        // Gives the pager and the lazily created fragment time to build the grid before it is
        // looked up.
        Host.pass(200);
        return (RecyclerView) home.findViewById(R.id.pic_pull_refresh_view);
    }

    /**
     * Taps the floating button to switch the source, as a user does: once the button has hidden itself
     * (the fragment's own flag says so) the first tap only shows it again.
     */
    private static void tapSource(Fragment page, String shownFlag) {
        View button = page.getView().findViewById(R.id.imgrefresh);
        // The flag is a private field whose name differs per fragment: floatVisible in
        // TextFragment, buttonShown in PicFragment.
        if (!(Boolean) ReflectionHelpers.getField(page, shownFlag)) {
            button.performClick();
        }
        button.performClick();
    }

    /**
     * Pulls the list down from its top, as a finger does (the refresh layout then calls its listener): page 1
     * again with the loading row, and scrolling to the end loads page 2 again, as paging restarts.
     */
    private static void refreshThenPageTwo(DefaultActivity home, RecyclerView list, int swipeId) throws Exception {
        // The list goes back to its top first, where a real pull would start.
        list.scrollToPosition(0);
        Host.pass(100);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(swipeId);
        // The listener is taken from the layout's private mListener field, and the spinner is set
        // first, as a real pull would show it before the callback.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        swipe.setRefreshing(true);
        listener.onRefresh();
        awaitRows(list, 3);
        // The bottom row must be back to loading, since a failed or end row left over would stop
        // page 2 from loading.
        awaitBottom(list, LOADING);
        scrollToEnd(list);
        awaitRows(list, 5);
    }
}
