/*
 * Shows a list of items in a RecyclerView and, when load-more is enabled, adds one trailing row.
 * When the list has items, that row holds a RelativeLayout container showing at most one of the
 * header, footer or loading views. Subclasses give the row layout and bind each item. A scroll
 * listener added at attach time calls onLoadMore(false) when the last row comes into view while
 * the header is in the container, and clicking the footer puts the header back and calls
 * onLoadMore(true). Set the layout manager and load-more listener before attaching, since both are
 * read only then.
 */
package com.bellevex.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // if there are not any items
    private static final int EMPTY_VIEW = 100003;
    // if there are only one item,the item is a Loading View
    private static final int LOADING_VIEW = 100004;
    // LoadMore view
    private static final int CONTAINER = 100002;
    // normal item view
    private static final int ITEM = 100001;

    /**
     * Holds the caller's list itself, not a copy, so the caller's changes are seen on the next
     * count or bind.
     */
    protected List<T> items;
    protected Context context;
    private boolean loadMoreEnabled;
    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener<T> itemClickListener;
    /**
     * The single row view for the load-more position; setContainerView swaps its one child.
     */
    private RelativeLayout container;
    private View footerView;
    private View headerView;
    private View emptyView;
    private View loadingView;
    // stays true until a scroll ends before the last position
    private boolean loading = true;

    public HeaderFooterAdapter(Context context, List<T> datas,
                               boolean loadMore) {
        this.context = context;
        this.items = datas == null ? new ArrayList<T>() : datas;
        this.loadMoreEnabled = loadMore;
    }

    /**
     * load resource layout
     */
    protected abstract int getItemLayoutId();

    /**
     * ITEM inflates the subclass layout and CONTAINER wraps the one shared container, creating it
     * if no view was set yet. LOADING_VIEW wraps a blank View.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case ITEM:
                holder = BaseViewHolder.create(context, getItemLayoutId(),
                        parent);
                break;
            case CONTAINER:
                if (null == container) {
                    container = new RelativeLayout(context);
                }
                holder = BaseViewHolder.create(container);
                break;
            case EMPTY_VIEW:
                holder = BaseViewHolder.create(emptyView);
                break;
            case LOADING_VIEW:
                holder = BaseViewHolder.create(new View(context));
                break;
        }
        return holder;
    }

    public void setHeaderLayout(int layoutId) {
        View layout = inflateLayout(layoutId);
        setHeaderView(layout);
    }

    /**
     * A null view clears the field but leaves the container's current child in place, because
     * setContainerView ignores null.
     */
    public void setHeaderView(View view) {
        this.headerView = view;
        setContainerView(headerView);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    protected abstract void bindItem(BaseViewHolder holder, T data);

    public int getLoadMoreCount() {
        return loadMoreEnabled ? 1 : 0;
    }

    public void setFooterLayout(int layoutId) {
        View layout = inflateLayout(layoutId);
        setFooterView(layout);
    }

    public void setFooterView(View view) {
        // A null footer is ignored entirely, and any earlier footer stays.
        if (null != view) {
            this.footerView = view;
            setContainerView(this.footerView);
            this.footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Putting the header back before the callback also reopens scroll-triggered
                    // loading, which loadMore allows only while the header is shown.
                    setContainerView(headerView);
                    loadMoreListener.onLoadMore(true);
                }
            });
        }
    }

    public void setLoadingLayout(int layoutId) {
        View layout = inflateLayout(layoutId);
        setLoadingView(layout);
    }

    public void setLoadingView(View view) {
        this.loadingView = view;
        setContainerView(this.loadingView);
    }

    @Override
    public int getItemCount() {
        return items.size() + getLoadMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order. With load-more on, 3 items give a count of 4, so position
        // 3 is CONTAINER and 0 to 2 are ITEM. With 0 items the count is 1, which
        // isLoadMorePosition rejects, so the lone row becomes LOADING_VIEW unless an empty view is
        // set.
        int viewType = ITEM;
        if (items.isEmpty() && null != emptyView) {
            viewType = EMPTY_VIEW;
        } else if (isLoadMorePosition(position)) {
            viewType = CONTAINER;
        } else if (items.isEmpty()) {
            viewType = LOADING_VIEW;
        }
        return viewType;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // In a grid the load-more row takes all spans so it fills a whole line, and every other
        // row takes one span; this replaces any lookup already set.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager
                    .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return isLoadMorePosition(position) ? gridLayoutManager
                                    .getSpanCount() : 1;
                        }
                    });
        }
        // The layout manager is captured here, so the scroll listener does not see one set later.
        addLoadMoreListener(recyclerView, layoutManager);
    }

    private int findLastVisiblePosition(final RecyclerView.LayoutManager lm) {
        // GridLayoutManager is a LinearLayoutManager, so grids take this branch; any other
        // manager, or none, yields -1.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // Staggered grids report one last position per span, and the largest of these is the
            // last row.
            return findMaxPosition(((StaggeredGridLayoutManager) lm)
                    .findLastVisibleItemPositions(null));
        }
        return -1;
    }

    private int findMaxPosition(int[] positions) {
        int max = positions[0];
        for (int p : positions) {
            max = p > max ? p : max;
        }
        return max;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ITEM rows are bound; the container and placeholder rows keep the views they were
        // created with.
        switch (holder.getItemViewType()) {
            case ITEM:
                bindItemHolder(holder, position);
                break;
            default:
                break;
        }
    }

    private void bindItemHolder(RecyclerView.ViewHolder holder,
                                final int position) {
        final BaseViewHolder baseHolder = (BaseViewHolder) holder;
        // ITEM type is given only to positions below items.size(), so this get stays in range.
        bindItem(baseHolder, items.get(position));
        baseHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read at click time at the row's current position, which is none
                // between a data change and the next layout.
                int current = baseHolder.getAdapterPosition();
                if (null != itemClickListener && current != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(baseHolder, items.get(current),
                            current);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private boolean isLoadMorePosition(int position) {
        // Needs at least one item besides the load-more row: with 5 items and load-more on, the
        // count is 6 and only position 5 qualifies.
        return loadMoreEnabled && getItemCount() > 1
                && position >= getItemCount() - 1;
    }

    /**
     * inflate layout resource from xml.
     */
    private View inflateLayout(int layoutId) {
        View view = null;
        // Ids of 0 or below give null, which the setters treat as no view. Inflating without a
        // parent drops the root's layout params, and setContainerView supplies its own.
        if (layoutId > 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutId, null);
        }
        return view;
    }

    /**
     * add load more listener
     */
    private void addLoadMoreListener(RecyclerView recyclerView,
                                     final RecyclerView.LayoutManager layoutManager) {
        // If no load-more listener is set at attach time, no scroll listener is added.
        if (loadMoreEnabled && null != loadMoreListener) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView,
                                                 int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Adding one turns the last visible position into a count: with 10 items
                        // plus the container, position 10 gives 11, which equals getItemCount.
                        int lastVisibleItemPosition = findLastVisiblePosition(layoutManager) + 1;
                        if (!loading
                                && lastVisibleItemPosition == getItemCount()) {
                            loadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // While loading is set, each scroll event checks the last row, and the first
                    // event that finds it out of view clears the flag for good. From then on only
                    // the idle check in onScrollStateChanged triggers loads.
                    if (loading) {
                        int lastVisibleItemPosition = findLastVisiblePosition(layoutManager) + 1;
                        if (lastVisibleItemPosition == getItemCount()) {
                            loadMore();
                        } else {
                            loading = false;
                        }
                    }
                }
            });
        }
    }

    private void loadMore() {
        // Loads only while the header is the container's child, so a footer or loading view in its
        // place blocks scroll loads. With no header set and an empty container, both sides are
        // null and the call still goes through.
        if (null != container && container.getChildAt(0) == headerView) {
            loadMoreListener.onLoadMore(false);
        }
    }

    private void clearContainer() {
        container.removeAllViews();
    }

    /**
     * Clearing first keeps at most one child in the container; that child fills the width and
     * wraps its height.
     */
    private void setContainerView(final View containerView) {
        if (null != containerView) {
            if (null == container) {
                container = new RelativeLayout(context);
            }
            clearContainer();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            container.addView(containerView, params);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid the load-more row is made full-span so it covers every column.
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams layoutParams = holder.itemView
                    .getLayoutParams();
            if (layoutParams != null
                    && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams)
                        .setFullSpan(true);
            }
        }
    }
}
