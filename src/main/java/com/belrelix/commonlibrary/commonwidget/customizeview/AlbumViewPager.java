/*
 * Must be passed to each MatrixImageView's setOnMovingListener. The picture's startDrag and
 * stopDrag calls set one flag, which this pager checks before taking touches from its children.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the picture viewer: it turns pages unless a MatrixImageView on it is moving its
 * enlarged picture.
 */
public class AlbumViewPager extends ViewPager implements MatrixImageView.OnMovingListener {

    private boolean childMoving;

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the picture moves, the pager never intercepts, so the move stays with the image
        // instead of turning the page.
        return !childMoving && super.onInterceptTouchEvent(ev);
    }

    @Override
    public void startDrag() {
        childMoving = true;
    }

    @Override
    public void stopDrag() {
        childMoving = false;
    }
}
