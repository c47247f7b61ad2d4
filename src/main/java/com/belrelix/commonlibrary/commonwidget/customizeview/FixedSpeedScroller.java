/*
 * Makes every scroll last DURATION, so a ViewPager using it takes the same time for swiped pages
 * and pages set in code.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that ignores the asked duration and always scrolls in a fixed time; set into a ViewPager.
 */
public class FixedSpeedScroller extends Scroller {
    /**
     * Milliseconds.
     */
    private static final int DURATION = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // The four-argument form is overridden too, because Scroller would otherwise use its own
        // default duration.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
