/*
 * Contract for a ViewPager indicator; extending OnPageChangeListener lets the indicator receive
 * the pager's page events.
 */
package com.belrelix.locklibrary.view;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 页面指示器接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
