/*
 * Adds nothing to ViewPager; only the layout-inflation constructor exists, so it is created from
 * XML.
 */
package com.belrelix.commonlibrary.commonwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the meter records screen (MeterHomeActivity): a ViewPager whose pages are the
 * adapter's fragments.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
