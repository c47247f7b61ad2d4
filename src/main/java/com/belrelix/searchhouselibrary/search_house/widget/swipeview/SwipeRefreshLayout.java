/*
 * Wraps the support SwipeRefreshLayout so its refresh callback also carries a direction.
 * setDirection stores the direction, and the adapting listener reads it at each refresh. The value
 * reported is therefore the one in effect when the user pulls, not the one in effect when the
 * listener was set.
 */
package com.belrelix.searchhouselibrary.search_house.widget.swipeview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh layout, telling its listener the direction it refreshes
 * from.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /**
     * Stays TOP until setDirection is called, and TOP is the only value the enum has.
     */
    private SwipeRefreshLayoutDirection direction = SwipeRefreshLayoutDirection.TOP;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setColorScheme(int color1, int color2, int color3) {
        // Takes colour resource ids, not colour values.
        setColorSchemeResources(color1, color2, color3);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(direction);
            }
        });
    }
}
