/*
 * A list view with pull-to-refresh that passes each of its four constructors straight to
 * PullToRefreshListView and adds no behaviour.
 */
package com.belrelix.pay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class XPullToRefreshListView extends PullToRefreshListView {

    public XPullToRefreshListView(Context context) {
        super(context);
    }

    /**
     * This constructor lets the view be inflated from an XML layout.
     */
    public XPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public XPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }
}
