/*
 * Starts screens with no runtime permissions granted and answers each permission request through
 * Host.answerPermissions. It checks the denied state: the tip toast, the empty view shown, the
 * list hidden with one item, and refresh stopped. It then checks that a retry raises a new request
 * which, once granted, loads rows. answer polls until a request is pending and then idles the main
 * looper so the screen's result callback runs before any assertion. The list screen and the home
 * text page use different retry triggers; the reader has none and only toasts.
 */
package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The storage and phone permissions. Denied → the tip toast and the empty view; retry asks again;
 * granted → the screen loads. Through a list screen (BasePermissionActivity) and the home text page
 * (BasePermissionFragment), whose requests take different paths; the reader only toasts.
 */
public class PermissionsTest extends AppTest {

    /** Nothing granted up front: each test answers the screen's requests itself. */
    @Override
    @Before
    public void setUp() {
        // Overrides AppTest's setUp without calling it, so the only preparation is a fresh process
        // from Host.newProcess.
        Host.newProcess();
    }

    private static String deniedTip() {
        return Host.app().getString(R.string.tip_permission_denied);
    }

    /** Waits for the screen's next permission request and answers it. */
    private static void answer(final Activity activity, final boolean grant) throws Exception {
        await("a permission request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns true only once a pending request was found and answered; false keeps
                // await polling.
                return Host.answerPermissions(activity, grant);
            }
        });
        // Runs the permission result callback and anything it posts, so the denied or loading
        // state is in place on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows rows beside its bottom row and the empty view is gone. */
    private static void assertLoads(final View emptyView, final RecyclerView list) throws Exception {
        await("the list to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one item is required because a denied list still holds one item, its
                // bottom row; loaded content means at least one more.
                return list.getAdapter().getItemCount() > 1;
            }
        });
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static void assertDenied(View emptyView, RecyclerView list, SwipeRefreshLayout swipe) {
        assertEquals(deniedTip(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // That single item is the bottom row alone; no content rows were added.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void textListDeniedShowsTipAndEmptyViewRetryButtonAsksAgainGrantedLoads() throws Exception {
        Activity screen = openTextList();
        View emptyView = screen.findViewById(R.id.rl_nonet);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.main_pull_refresh_view);

        answer(screen, false);
        assertDenied(emptyView, list, (SwipeRefreshLayout) screen.findViewById(R.id.text_swipfreshlayout));

        // On the list screen the retry is the webrefresh button inside the empty view, and it
        // raises a second request answered as granted.
        emptyView.findViewById(R.id.webrefresh).performClick();
        answer(screen, true);
        assertLoads(emptyView, list);
    }

    @Test
    public void homeTextPageDeniedShowsTipAndEmptyViewItsRetryAsksAgainGrantedLoads() throws Exception {
        Activity home = home(true, "http://update.example/servlet/SmileUpdate",
                "http://update.example/update_pakage/smile.apk").get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.text_frag_swipfreshlayout);
        // Lookups are made from the swipe layout's parent so that the empty view and the list come
        // from the text page itself.
        View page = (View) swipe.getParent();
        View emptyView = page.findViewById(R.id.rl_nonet);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.new_pull_refresh_view);

        answer(home, false);
        assertDenied(emptyView, list, swipe);

        // the empty view's own onClick (empty_txtrefresh on the home screen)
        emptyView.performClick();
        answer(home, true);
        assertLoads(emptyView, list);
    }

    @Test
    public void readerDeniedOnlyToastsAndLeavesTheTextUnset() throws Exception {
        Activity reader = openReader("http://www.laifudao.com/wangwen/a2.htm", "闹钟",
                "闹钟响了三遍，我关了三遍。第四遍响的是我妈。");

        answer(reader, false);
        assertEquals(deniedTip(), ShadowToast.getTextOfLatestToast());
        // A denied reader sets no text and leaves the collect button without a click listener, yet
        // stays open.
        assertEquals("", text(reader, R.id.tv_resource));
        assertFalse(reader.findViewById(R.id.btncollect).hasOnClickListeners());
        assertFalse(reader.isFinishing());
    }
}
