/*
 * Handles touches itself. Two down events within 300 ms toggle the scale between 1 and 2 around
 * the touch point, and moves while enlarged shift the matrix by the finger's movement. The
 * listener hears startDrag on each enlarged move and stopDrag on every lift or cancel.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image view whose picture can be moved with one finger once it is enlarged by a double tap
 * (a second double tap restores it). While the picture is moved it tells its OnMovingListener, so
 * that a pager around it stops turning pages.
 */
public class MatrixImageView extends ImageView {

    private OnMovingListener onMovingListener;
    private final Matrix matrix = new Matrix();
    /**
     * Only ever 1 or 2; every test compares it with 1.
     */
    private float scale = 1f;
    private float lastX, lastY;
    private long lastDown;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMovingListener(OnMovingListener listener) {
        this.onMovingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Compares event times. Because lastDown is updated on every down event, a triple
                // tap toggles the scale twice.
                if (event.getEventTime() - lastDown < 300) {
                    scale = scale == 1f ? 2f : 1f;
                    // setScale replaces the whole matrix, so any earlier translation is dropped.
                    matrix.setScale(scale, scale, event.getX(), event.getY());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                    if (scale == 1f) {
                        // At scale 1 the matrix is the identity, and switching back to FIT_CENTER
                        // restores the fitted picture.
                        setScaleType(ScaleType.FIT_CENTER);
                    }
                }
                lastDown = event.getEventTime();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At scale 1 moves are ignored and the listener is not told, so the pager keeps
                // turning pages.
                if (scale > 1f) {
                    if (onMovingListener != null) {
                        onMovingListener.startDrag();
                    }
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // Updated on every move, so each step adds only the distance since the previous
                // event.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onMovingListener != null) {
                    onMovingListener.stopDrag();
                }
                break;
        }
        // Always true, so this view receives the rest of each gesture after its down event.
        return true;
    }

    /**
     * AlbumViewPager implements this to stop paging while the picture moves.
     */
    public interface OnMovingListener {
        void startDrag();

        void stopDrag();
    }
}
