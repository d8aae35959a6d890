/*
 * Gives its own children click listeners once inflation finishes, so only segments declared in XML
 * take part. Selection is shown only through each child's selected state.
 */
package com.bellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A horizontal row of segments, the children declared in the layout. Tapping one selects it and
 * tells the listener its index.
 */
public class SegmentControl extends LinearLayout {

    public interface SegmentClickListener {
        void onSegmentSelected(int index);
    }

    private SegmentClickListener listener;

    public SegmentControl(Context context) {
        super(context);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // A final copy of i, because the anonymous listener can capture only final locals.
            final int index = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The segment is marked before the listener runs, so the listener already sees
                    // it selected.
                    setSelectedIndex(index);
                    if (listener != null) {
                        listener.onSegmentSelected(index);
                    }
                }
            });
        }
        // Selects the first segment at the start without notifying anyone; no listener can have
        // been set yet.
        setSelectedIndex(0);
    }

    public void setOnSegmentControlClickListener(SegmentClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks one segment as selected without telling the listener.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
