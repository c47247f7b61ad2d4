/*
 * Draws a row of dots, one per page of the attached ViewPager, with the dot at current in white
 * and the rest in grey. It registers itself as the pager's page listener, so swipes update current
 * and redraw it. Each pager event is also passed on to the one listener set through
 * setOnPageChangeListener.
 */
package com.belrelix.locklibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager, the current one filled; page changes go on to the listener set.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The page drawn as selected. setCurrentItem and onPageSelected keep it in step with the
     * pager.
     */
    private int current;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // From here on the pager calls this view's onPage* methods, which update the dots and
        // forward each event.
        view.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // A pager must already be set through setViewPager, because viewPager is null until then.
        viewPager.setCurrentItem(item);
        current = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
        // The dots are redrawn before the outside listener hears of the change.
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter the count is 0, the loop never runs and nothing is drawn.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Radius is a quarter of the height and the centres are two diameters apart, so the row is
        // centred. Example: height 40 and width 200 with 3 pages give r 10 and step 40, so x0 =
        // (200 - 80) / 2 = 60 and the centres are at 60, 100 and 140.
        float r = getHeight() / 4f, step = r * 4, x0 = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x0 + i * step, getHeight() / 2f, r, paint);
        }
    }
}
