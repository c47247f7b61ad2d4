/*
 * Adds nothing to the library's pull-to-refresh ScrollView. Each of its four constructors passes
 * its arguments unchanged to the matching superclass constructor.
 */
package com.belrelix.pay.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class XPullToRefreshScrollView extends PullToRefreshScrollView {
	public XPullToRefreshScrollView(Context context) {
		super(context);
	}

	public XPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XPullToRefreshScrollView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
	}

	public XPullToRefreshScrollView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
	}
}
