package com.bellevex.smile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellevex.Host;
import com.bellevex.R;
import com.bellevex.pub.Config;
import com.bellevex.web.WebStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job 19: the storage and phone permissions. Denied → the tip toast and the empty view; retry asks again;
 * granted → the screen loads. Through a list screen (BasePermissionActivity) and the home text page
 * (BasePermissionFragment), whose requests take different paths; the reader only toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @BeforeClass
    public static void startWeb() throws Exception {
        WebStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        WebStandIn.stop();
    }

    @Before
    public void setUp() {
        Host.newProcess();
    }

    private static String deniedTip() {
        return Host.app().getString(R.string.tip_permission_denied);
    }

    /** Waits for the screen's next permission request and answers it. */
    private static void answer(final Activity activity, final boolean grant) throws Exception {
        assertTrue("no permission request", Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.answerPermissions(activity, grant);
            }
        }, 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows rows beside its bottom row and the empty view is gone. */
    private static void assertLoads(final View emptyView, final RecyclerView list) throws Exception {
        assertTrue("the list did not load", Host.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 1;
            }
        }, 10000));
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static void assertDenied(View emptyView, RecyclerView list, SwipeRefreshLayout swipe) {
        assertEquals(deniedTip(), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void textListDeniedShowsTipAndEmptyViewRetryButtonAsksAgainGrantedLoads() throws Exception {
        Intent intent = new Intent(Host.app(), TextActivity.class).putExtra("txtname", "网文笑话")
                .putExtra("txturl", "/wangwen/").putExtra("types", Config.menuData).putExtra("usejson", false);
        Activity screen = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        View emptyView = screen.findViewById(R.id.rl_nonet);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.main_pull_refresh_view);

        answer(screen, false);
        assertDenied(emptyView, list, (SwipeRefreshLayout) screen.findViewById(R.id.text_swipfreshlayout));

        emptyView.findViewById(R.id.webrefresh).performClick();
        answer(screen, true);
        assertLoads(emptyView, list);
    }

    @Test
    public void homeTextPageDeniedShowsTipAndEmptyViewItsRetryAsksAgainGrantedLoads() throws Exception {
        Intent intent = new Intent(Host.app(), DefaultActivity.class).putExtra("hasnet", true)
                .putExtra("updateurl", "http://update.example/servlet/SmileUpdate")
                .putExtra("downloadurl", "http://update.example/update_pakage/smile.apk");
        Activity home = Robolectric.buildActivity(DefaultActivity.class, intent).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.text_frag_swipfreshlayout);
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
        Intent intent = new Intent(Host.app(), TextReadActivity.class)
                .putExtra("url", "http://www.laifudao.com/wangwen/a2.htm").putExtra("name", "网文笑话")
                .putExtra("aname", "闹钟").putExtra("mabstacts", "闹钟响了三遍，我关了三遍。第四遍响的是我妈。")
                .putExtra("mdates", "2016-05-12");
        Activity reader = Robolectric.buildActivity(TextReadActivity.class, intent).setup().get();

        answer(reader, false);
        assertEquals(deniedTip(), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) reader.findViewById(R.id.tv_resource)).getText().toString());
        assertFalse(reader.findViewById(R.id.btncollect).hasOnClickListeners());
        assertFalse(reader.isFinishing());
    }
}
