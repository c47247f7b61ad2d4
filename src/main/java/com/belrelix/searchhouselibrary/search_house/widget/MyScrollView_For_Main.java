/*
 * Forwards every change of a ScrollView's vertical offset to a single listener. Setting a new
 * listener replaces the old one, and setting null stops the calls.
 */
package com.belrelix.searchhouselibrary.search_house.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each new scroll position.
 */
public class MyScrollView_For_Main extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollView_For_Main(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // ScrollView's own handling still runs. Only t, the new vertical offset in px, is passed
        // on, so a purely horizontal change still calls the listener with an unchanged t.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
