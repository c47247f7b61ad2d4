/*
 * setViewPager builds one equal-width TextView tab per adapter page and wires tab taps to
 * setCurrentItem and page changes to select. select recolours the tabs and invalidates, and onDraw
 * paints a 4-pixel bar under the tab of the pager's current item. The tab row is built only once,
 * so setViewPager must be called again if the adapter's page count changes.
 */
package com.belrelix.commonlibrary.commonwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row above a ViewPager (meter records screen): one tab per page titled by the adapter's
 * page titles; tapping a tab shows its page, and the current page's tab is selected and underlined.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_COLOR = 0xff3cd1c1;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default when it has no background; without this line the
        // underline is never drawn.
        setWillNotDraw(false);
        paint.setColor(INDICATOR_COLOR);
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        // Tabs made later by setViewPager use the stored face and style, so this may be called
        // before or after it. The casts rely on every child being a TextView, which holds while
        // setViewPager is the only code that adds children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(typeface, style);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        // The pager must already have its adapter; a null getAdapter() throws here.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // A width of 0 with a weight of 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page at once, because onPageSelected fires only on later page changes.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            ((TextView) getChildAt(i)).setTextColor(i == position ? INDICATOR_COLOR : 0xff555555);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The index check covers a strip with no tabs yet and a pager with more pages than tabs.
        if (pager != null && pager.getCurrentItem() < getChildCount()) {
            View tab = getChildAt(pager.getCurrentItem());
            canvas.drawRect(tab.getLeft(), getHeight() - 4, tab.getRight(), getHeight(), paint);
        }
    }
}
