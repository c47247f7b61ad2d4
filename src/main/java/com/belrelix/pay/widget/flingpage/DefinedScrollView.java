/*
 * A pager built on the scroll offset. onLayout stacks the children one view-height apart, drags
 * move the content with scrollTo, and on release snapToPage starts a Scroller animation that
 * computeScroll drives frame by frame. currentPage changes only in snapToPage, which calls the
 * listener only when the page really changes. Taps still reach the children, because touches are
 * taken over only once a vertical move passes the touch slop.
 */
package com.belrelix.pay.widget.flingpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Vertical pages, one child per page, each the size of this view. A vertical drag moves between
 * pages; on release it settles on the next page in the drag's direction and tells the PageListener.
 */
public class DefinedScrollView extends ViewGroup {

    public interface PageListener {
        void page(int page);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private PageListener pageListener;
    private int currentPage;
    private float downY, lastY;

    public DefinedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans y from i*height to (i+1)*height; with a 1000 px view, child 2 spans
            // 2000 to 3000.
            getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
        }
        // Only the vertical distance from the down point is checked, so horizontal moves stay with
        // the children.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int maxY = (getChildCount() - 1) * getHeight();
                // This is the finger's movement since the last event, positive when moving up; the
                // new offset is clamped to 0..maxY, e.g. three 1000 px pages give a maxY of 2000.
                int dy = (int) (lastY - event.getY());
                scrollTo(0, Math.max(0, Math.min(maxY, getScrollY() + dy)));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The net drag decides: more than the slop upward goes to the next page, downward
                // to the previous one, otherwise the page stays; e.g. down at 500 and up at 300
                // with a slop of 16 gives +1.
                int page = currentPage + (downY - event.getY() > touchSlop ? 1 : downY - event.getY() < -touchSlop ? -1 : 0);
                snapToPage(Math.max(0, Math.min(getChildCount() - 1, page)));
                break;
        }
        return true;
    }

    private void snapToPage(int page) {
        // Animates from the present offset to page*height, so a release part-way through always
        // ends exactly on a page.
        scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY());
        invalidate();
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.page(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }
}
