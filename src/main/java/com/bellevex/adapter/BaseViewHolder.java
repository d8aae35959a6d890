/*
 * Wraps one RecyclerView row and caches its child views by id in a SparseArray, so findView
 * searches the row's view tree only on the first lookup of each id. The factories either inflate a
 * layout through ViewUtils or wrap a given view, and the selected flag is only stored for callers.
 */
package com.bellevex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bellevex.tool.ViewUtils;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;
    private View view;
    private boolean selected;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        views = new SparseArray<View>();
    }

    public static BaseViewHolder create(Context context, int layoutId,
                                        ViewGroup parent) {
        View view = ViewUtils.inflate(context, layoutId, parent);
        return new BaseViewHolder(view);
    }

    public static BaseViewHolder create(View view) {
        return new BaseViewHolder(view);
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int resId) {
        View targetView = views.get(resId);
        // A missing id stores null, which reads back as a miss, so that id is searched again on
        // every call.
        if (null == targetView) {
            targetView = view.findViewById(resId);
            views.put(resId, targetView);
        }
        return (T) targetView;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
