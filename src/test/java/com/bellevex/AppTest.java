/*
 * Gives every subclass one way to reach each screen, wait on the app and read what it shows.
 * Screens are built with Robolectric.buildActivity(...).setup() from the extras their real callers
 * send, waiting always goes through Host.until, and rows and popups are read through their views
 * and adapters.
 */
package com.bellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bellevex.pub.Config;
import com.bellevex.smile.AboutActivity;
import com.bellevex.smile.DefaultActivity;
import com.bellevex.smile.TextActivity;
import com.bellevex.smile.TextReadActivity;
import com.bellevex.web.WebStandIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The base of the app's tests: each class runs with the web stand-in up, each test in a new process of
 * the app with the permissions it asks for granted (a test about permissions overrides setUp). Below,
 * the ways the tests open the screens and read them, shared by all.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startWeb() throws Exception {
        // Once per class rather than per test, so all tests of a class share one running
        // WebStandIn.
        WebStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        WebStandIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.grantAll();
    }

    // ---- the screens as their callers open them

    /** The home screen as WelcomeActivity opens it. */
    protected static ActivityController<DefaultActivity> home(boolean hasNet, String updateUrl, String downloadUrl) {
        // The url extras carry whatever the caller passes, so null leaves them null when the
        // screen reads them.
        Intent intent = new Intent(Host.app(), DefaultActivity.class).putExtra("hasnet", hasNet)
                .putExtra("updateurl", updateUrl).putExtra("downloadurl", downloadUrl);
        // setup runs create, start, postCreate, resume and visible, so the screen returned is
        // resumed and attached.
        return Robolectric.buildActivity(DefaultActivity.class, intent).setup();
    }

    /** TextActivity with the extras DefaultActivity's text tab sends. */
    protected static TextActivity openTextList() {
        Intent intent = new Intent(Host.app(), TextActivity.class);
        // Fixed extras: every subclass gets the same text category, with Config.menuData as its
        // types.
        intent.putExtra("txtname", "网文笑话");
        intent.putExtra("txturl", "/wangwen/");
        intent.putExtra("types", Config.menuData);
        intent.putExtra("usejson", false);
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    /** TextReadActivity with the extras TextActivity sends for a row. */
    protected static TextReadActivity openReader(String url, String title, String abstracts) {
        Intent intent = new Intent(Host.app(), TextReadActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", "网文笑话");
        intent.putExtra("aname", title);
        intent.putExtra("mabstacts", abstracts);
        // A fixed date; only url, title and abstract come from the caller.
        intent.putExtra("mdates", "2016-05-12");
        return Robolectric.buildActivity(TextReadActivity.class, intent).setup().get();
    }

    /** AboutActivity as MoreActivity opens it: name is help, developer or about. */
    protected static Activity about(String name) {
        // Only the name extra differs among the three pages.
        Intent intent = new Intent(Host.app(), AboutActivity.class).putExtra("name", name);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Opens a screen while the web stand-in is down, so that lanmu.json and the first page can't be had
     * and the empty view shows; then, the stand-in back, taps the empty view's retry as a user would.
     */
    protected static <T extends Activity> T openWhileWebDownThenRetry(Callable<T> open) throws Exception {
        // Stopped first so that the screen's first requests fail while it opens.
        WebStandIn.stop();
        final T screen;
        try {
            screen = open.call();
            // The wait sits inside the try, so WebStandIn is started again in finally even if the
            // empty view never shows.
            await("the empty view", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screen.findViewById(R.id.rl_nonet).isShown();
                }
            });
        } finally {
            WebStandIn.start();
        }
        // The tap comes after the restart, so the reload it starts can succeed.
        screen.findViewById(R.id.webrefresh).performClick();
        return screen;
    }

    /** Sets the network the app sees (null: offline); returns the one it replaces. */
    protected static NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before replacing, so the caller can restore the earlier network afterwards.
        NetworkInfo before = manager.getActiveNetworkInfo();
        // Only the shadow's value changes; the app reads it through ConnectivityManager, as
        // NetworkUtil does.
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }

    protected static SharedPreferences prefs(String name) {
        // The same private file the app writes, e.g. prefs("smile_store") reads what PrefsStore
        // stored.
        return Host.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- waiting

    /** Runs the main looper until the condition holds; fails, naming what it waited for, after 20 s. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // Host.until gives false when the condition did not hold within the 20000 ms.
        if (!Host.until(condition, 20000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The screen shows this text. */
    protected static Callable<Boolean> shows(final Activity screen, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(screen).contains(text);
            }
        };
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected static Intent nextActivity() throws Exception {
        await("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued; getNextStartedActivity below then removes it, so
                // each call returns the next started activity in turn.
                return shadowOf(Host.app()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    // ---- reading and driving

    /** The intent is for that class and carries these string extras (key, value, key, value, …). */
    protected static void assertIntent(Intent intent, Class<?> target, String... extras) {
        // Compares class names, so only the component's class is checked.
        assertEquals(target.getName(), intent.getComponent().getClassName());
        // Walks extras two at a time, key then expected value, and passes the key as the assertion
        // message so a failure names it.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of a CustomDialog. */
    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** The drawable a bottom tab shows (normal or "new"). */
    protected static int buttonRes(Activity screen, int tabId) {
        // Compares the resource id the drawable was created from, not its pixels.
        return shadowOf(((RadioButton) screen.findViewById(tabId)).getButtonDrawable()).getCreatedFromResId();
    }

    /** The row at an adapter position as the list shows it now. */
    protected static View onScreen(RecyclerView list, int position) {
        // Works only for a row that is laid out now; findViewHolderForAdapterPosition gives null
        // for any other.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A row as the list's adapter binds it (rows off screen too). */
    @SuppressWarnings("unchecked")
    protected static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a separate holder outside the list, so any row's content can be read
        // without scrolling and the shown rows stay untouched.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of a view in a row as the adapter binds it. */
    protected static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) bound(list, position).findViewById(viewId)).getText().toString();
    }

    /** The tile's picture (item2) keeps the image's aspect ratio at the width it is laid out to. */
    protected static void assertShape(View tile, int width, int height) {
        View image = tile.findViewById(R.id.image);
        assertTrue(image.getWidth() > 0);
        // The same integer formula as ScaleImageView: an 800 x 600 image laid out 300 px wide must
        // be 300 * 600 / 800 = 225 px high.
        assertEquals(image.getWidth() * height / width, image.getHeight());
    }

    /** Scrolls the list to its last row, as a finger would, and lets the scroll come to rest. */
    protected static void scrollToEnd(final RecyclerView list) throws Exception {
        // Needs a non-empty adapter; last is the final position, e.g. 9 for ten items.
        final int last = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(last);
        await("the scroll to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the scroll has stopped and the last row has a holder, that is,
                // it is laid out.
                return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                        && list.findViewHolderForAdapterPosition(last) != null;
            }
        });
    }

    /** The list of the popup window shown last, which must be showing. */
    protected static ListView popupList() {
        // Robolectric records the PopupWindow shown most recently; its content view must contain a
        // ListView with id listView.
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue("popup shown", popup != null && popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.listView);
    }

    /** Taps the screen's menu button and returns the list of the popup it shows. */
    protected static ListView openPopup(Activity screen) {
        // btnlist is the menu button of every screen that has a popup.
        screen.findViewById(R.id.btnlist).performClick();
        return popupList();
    }

    protected static void clickItem(ListView menu, int position) {
        // Builds the row view from the adapter and passes the position as both position and id, as
        // a tap on that row would.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** One value of every row of a list of maps (a popup's menu). */
    @SuppressWarnings("unchecked")
    protected static List<String> column(ListAdapter adapter, String key) {
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to a map of strings, so the adapter must hold maps; a row without
            // the key gives null.
            values.add(((Map<String, String>) adapter.getItem(i)).get(key));
        }
        return values;
    }
}
