/*
 * Asks the adapter for every view up front, with no recycling, and lays them out in a horizontal
 * LinearLayout. It does not observe adapter changes, so setAdapter must be called again after the
 * data changes.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of the adapter's views, all made at setAdapter.
 */
public class HorizontialListView extends LinearLayout {

    public HorizontialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Drops the earlier views, so repeated calls do not append.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}
