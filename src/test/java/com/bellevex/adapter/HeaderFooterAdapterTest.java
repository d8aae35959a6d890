/*
 * The tests build Names, a minimal HeaderFooterAdapter of strings drawn with the platform's
 * one-line row. They put it in a new RecyclerView set as the content view of a bare activity and
 * let layout run through Host.pass. They then check row counts and view types, which of the three
 * bottom-row layouts the container shows, when the load-more listener fires and what an item click
 * reports. Each test gets a new activity from openActivity, and loads keeps the listener's click
 * arguments in call order.
 */
package com.bellevex.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellevex.AppTest;
import com.bellevex.Host;
import com.bellevex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of HeaderFooterAdapter that every list of the app rests on, through a small subclass in a
 * RecyclerView of a Robolectric activity. The bottom row's three views are the app's own: loading =
 * header (load_loading_layout), failed = footer (load_failed_layout), end = loading view (load_end_layout).
 */
public class HeaderFooterAdapterTest extends AppTest {

    private Activity activity;
    /**
     * Holds false for a load started by scrolling and true for a tap on the failed row.
     */
    private final List<Boolean> loads = new ArrayList<Boolean>();

    /**
     * bindItem casts holder.getView() to TextView because the root of simple_list_item_1 is a
     * TextView.
     */
    static class Names extends HeaderFooterAdapter<String> {
        Names(Context context, List<String> names, boolean loadMore) {
            super(context, names, loadMore);
        }

        @Override
        protected int getItemLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, String name) {
            ((TextView) holder.getView()).setText(name);
        }
    }

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void rowsAreTheItemsPlusOneBottomRow() {
        // With loadMore on, three items give 3 + 1 = 4 rows. Positions 0 to 2 share the item type,
        // and position 3 is the bottom container with its own type.
        Names three = new Names(activity, names(3), true);
        assertEquals(4, three.getItemCount());
        int item = three.getItemViewType(0);
        assertEquals(item, three.getItemViewType(2));
        int container = three.getItemViewType(3);
        assertNotEquals(item, container);
        // With loadMore off there is no bottom row, so three items give exactly 3 rows, all of the
        // item type.
        assertEquals(3, new Names(activity, names(3), false).getItemCount());
        assertEquals(item, new Names(activity, names(3), false).getItemViewType(2));

        // nothing loaded yet: the one row is a bare loading row, neither an item nor the container
        Names none = new Names(activity, null, true);
        assertEquals(1, none.getItemCount());
        int loading = none.getItemViewType(0);
        assertNotEquals(item, loading);
        assertNotEquals(container, loading);
        // For an empty list the loading row is created as a single view, not inside the ViewGroup
        // container used below items.
        assertFalse(none.onCreateViewHolder(new RecyclerView(activity), loading).itemView instanceof ViewGroup);
        // A null list with loadMore off gives 0 rows rather than failing.
        assertEquals(0, new Names(activity, null, false).getItemCount());
    }

    @Test
    public void bottomRowHoldsOneOfLoadingFailedAndEnd() throws Exception {
        Names adapter = new Names(activity, names(3), true);
        // The header layout is set before the list is shown, so the container's first bind already
        // shows the loading row.
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        // A two-column staggered grid checks that the bottom row spans both columns rather than
        // taking one cell.
        RecyclerView list = show(adapter, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        ViewGroup bottom = (ViewGroup) onScreen(list, 3);
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) bottom.getLayoutParams()).isFullSpan());
        assertEquals(list.getWidth(), bottom.getWidth());
        assertEquals(Arrays.asList("正在加载…"), texts(bottom));

        // Each setter swaps the view inside the container already on screen. The same bottom
        // object shows the new text at once, with no rebind or looper time.
        adapter.setFooterLayout(R.layout.load_failed_layout);
        assertEquals(Arrays.asList("加载失败，点击重试"), texts(bottom));
        adapter.setLoadingLayout(R.layout.load_end_layout);
        assertEquals(Arrays.asList("没有更多了"), texts(bottom));
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        assertEquals(Arrays.asList("正在加载…"), texts(bottom));
        // After four swaps the container still holds one child, so each setter replaces its view
        // and never adds one.
        assertEquals(1, bottom.getChildCount());
    }

    @Test
    public void scrollLoadsMoreOnlyWhileLoadingRowShowsAndFailedRowRetries() throws Exception {
        // Forty one-line rows make the bottom row start below the screen, so nothing loads before
        // the scroll.
        Names adapter = new Names(activity, names(40), true);
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean click) {
                loads.add(click);
            }
        });
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));
        assertEquals(0, loads.size());
        scrollToEnd(list);
        // Arriving at the bottom while the loading row shows fires onLoadMore(false) exactly once.
        assertEquals(Arrays.asList(false), loads);

        // While the failed or the end row shows, reaching the bottom fires nothing, so loads stays
        // at one entry.
        adapter.setFooterLayout(R.layout.load_failed_layout);
        scrollAwayAndBack(list);
        adapter.setLoadingLayout(R.layout.load_end_layout);
        scrollAwayAndBack(list);
        assertEquals(1, loads.size());
        adapter.setHeaderLayout(R.layout.load_loading_layout);
        // Once the loading row is back, the next arrival at the bottom fires a load again.
        scrollAwayAndBack(list);
        assertEquals(Arrays.asList(false, false), loads);

        adapter.setFooterLayout(R.layout.load_failed_layout);
        // After 40 items, position 40 is the bottom container, and its child 0 is the failed row.
        ViewGroup bottom = (ViewGroup) onScreen(list, 40);
        // A tap on the failed row fires onLoadMore(true) and switches the row back to loading
        // without any scroll.
        bottom.getChildAt(0).performClick();
        assertEquals(Arrays.asList(false, false, true), loads);
        assertEquals(Arrays.asList("正在加载…"), texts(bottom));
    }

    @Test
    public void itemClickGivesTheItemAndItsPosition() throws Exception {
        Names adapter = new Names(activity, names(5), true);
        final List<Object> clicked = new ArrayList<Object>();
        adapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(BaseViewHolder holder, String name, int position) {
                clicked.add(holder.getView());
                clicked.add(name);
                clicked.add(position);
            }
        });
        RecyclerView list = show(adapter, new LinearLayoutManager(activity));
        View row = onScreen(list, 2);
        row.performClick();
        // The listener gets the row's own view, the item at that place and the position: names(5)
        // puts "name2" at position 2.
        assertEquals(Arrays.<Object>asList(row, "name2", 2), clicked);

        // a removal moves the rows below up without binding them again; the tap reads the row's place now
        clicked.clear();
        // The item list is changed directly, and the adapter is only told about it. Host.pass lets
        // the removal's layout run before the tap.
        adapter.items.remove(0);
        adapter.notifyItemRemoved(0);
        Host.pass(100);
        row.performClick();
        assertEquals(Arrays.<Object>asList(row, "name2", 1), clicked);

        // no listener: a tap does nothing
        adapter.setOnItemClickListener(null);
        row.performClick();
        // Still 3, the entries from the previous tap, so nothing was added.
        assertEquals(3, clicked.size());
    }

    // ---- helpers

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Position i holds "name" + i, so an expected name follows from its position.
     */
    private static List<String> names(int count) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            names.add("name" + i);
        }
        return names;
    }

    /**
     * Each call replaces the activity's content view. Host.pass(100) gives layout about half a
     * second of looper time before the list is returned.
     */
    private RecyclerView show(Names adapter, RecyclerView.LayoutManager layout) throws Exception {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        activity.setContentView(list);
        Host.pass(100);
        return list;
    }

    private static void scrollAwayAndBack(RecyclerView list) throws Exception {
        // Going back to the top first makes the next scrollToEnd a fresh arrival at the bottom
        // row, not a scroll to where the list already is.
        list.scrollToPosition(0);
        Host.pass(100);
        scrollToEnd(list);
    }
}
