/*
 * Two overrides make a RecyclerView lay out and show all of its rows at once: vertical scrolling
 * is switched off, and the layout is told to fill far beyond the visible area.
 */
package com.belrelix.pay.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager for a RecyclerView inside a scroll view: it does not scroll by itself, so
 * the list is laid out at its full height and the outer view scrolls it.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    // Every row is laid out (not only those that fit the screen), so the list's height is that of all its rows.
    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        return Integer.MAX_VALUE / 4;
    }

    /**
     * With this false the list never scrolls by itself, so vertical drags are left to the
     * enclosing view.
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
