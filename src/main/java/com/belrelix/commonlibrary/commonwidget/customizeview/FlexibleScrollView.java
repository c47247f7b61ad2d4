/*
 * While the content is scrolled to the top, downward finger moves become a pull. The pull lowers
 * the picture's top margin and shifts the content by the same amount, and the ScrollView does not
 * see those moves. Lifting or cancelling resets both. setImageView and setReturnY must be called
 * first; with returnY at 0 there is no pull.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a background picture above its content: pulled down at its top, the picture
 * comes down with the content by up to returnY pixels; let go, both return.
 */
public class FlexibleScrollView extends ScrollView {

    private ImageView imageView;
    private int returnY;
    /**
     * The picture's own top margin, the base that each pull is added to.
     */
    private int imageTop;
    private float downY = -1;

    public FlexibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReturnY(int returnY) {
        this.returnY = returnY;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
        // The picture's parent must be a RelativeLayout, or this cast throws.
        this.imageTop = ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (getScrollY() == 0) {
                        // The start point is taken at the first move at the top, not at the down
                        // event, so a pull counts from where the content reached the top.
                        if (downY < 0) {
                            downY = ev.getY();
                        }
                        // Half the finger distance, clamped to 0..returnY: with a returnY of 200,
                        // a 300-pixel move gives 150 and a 500-pixel move gives 200.
                        int pull = (int) Math.min(returnY, Math.max(0, (ev.getY() - downY) / 2));
                        if (pull > 0) {
                            moveImage(pull);
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    // The picture and content jump back with no animation.
                    moveImage(0);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void moveImage(int pull) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.topMargin = imageTop + pull;
        imageView.setLayoutParams(params);
        getChildAt(0).setTranslationY(pull);
    }
}
