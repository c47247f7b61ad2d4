/*
 * Adds one view per adapter item as plain children, so every row is built and kept at once instead
 * of being recycled. Nothing watches the adapter, so setAdapter must be called again to show
 * changed data.
 */
package com.belrelix.searchhouselibrary.search_house.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout showing every row of an adapter (a list inside a ScrollView); a tap on a row
 * tells the listener its item and position.
 */
public class MyLinearLayoutForListAdapter extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClicked(View v, Object obj, int position);
    }

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public MyLinearLayoutForListAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Clears the old rows first, so a repeated call replaces them rather than appending.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No view to reuse is passed in, so the adapter builds a fresh row for each position.
            View row = adapter.getView(i, null, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set before or after
                    // setAdapter.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(v, MyLinearLayoutForListAdapter.this.adapter.getItem(position), position);
                    }
                }
            });
            addView(row);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
