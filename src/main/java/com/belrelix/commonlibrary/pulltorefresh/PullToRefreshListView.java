/*
 * Builds the inner ListView itself and listens to its scroll state. When scrolling settles with
 * the footer row in view, it hands off to onReachEnd in the base class.
 */
package com.belrelix.commonlibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The project's pull-to-refresh list (written from its callers): a ListView with the loading footer
 * as its footer view; scrolled to its last row, it asks for the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Added as not selectable, so tapping the footer does nothing.
        listView.addFooterView(mFooterLayout, null, false);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fling and idle states count, touch-scroll does not. getCount includes the footer, so the
        // last position is the footer row. Example: 20 rows plus the footer make a count of 21,
        // and a last visible position of 20 triggers a load.
        if (scrollState != SCROLL_STATE_TOUCH_SCROLL && view.getCount() > 0
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            onReachEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
