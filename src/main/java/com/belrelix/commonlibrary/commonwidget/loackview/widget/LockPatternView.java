/*
 * Touch events build an ordered list of distinct cells. A down event resets the list, each move
 * adds the cell under the finger if it is near a cell centre and not yet selected, and an up event
 * hands a copy to the listener. The display mode only recolours selected cells. The pattern stays
 * until setPattern(DEFAULT) or a new touch clears it. A delayed runnable can return the grid to
 * its default state, and removePostClearPatternRunnable cancels it.
 */
package com.belrelix.commonlibrary.commonwidget.loackview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture grid: a finger drawn across it selects cells in order; on lifting the listener gets
 * the pattern.
 */
public class LockPatternView extends View {

    /**
     * ERROR paints the selected cells red; DEFAULT paints them in the accent colour.
     */
    public enum DisplayMode {
        DEFAULT, ERROR
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    /**
     * Equality and hash use only the index, so a newly built Cell equals one already in the
     * pattern; that is what lets contains() catch repeats.
     */
    public static class Cell {
        private final int row;
        private final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row-major order: row 2, column 1 gives 7.
         */
        public int getIndex() {
            return row * 3 + column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).getIndex() == getIndex();
        }

        @Override
        public int hashCode() {
            return getIndex();
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode mode = DisplayMode.DEFAULT;
    /**
     * Kept as a single instance so that removeCallbacks finds and cancels the same Runnable that
     * postDelayed queued.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            setPattern(DisplayMode.DEFAULT);
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** Shows the pattern in this mode; DEFAULT also clears it. */
    public void setPattern(DisplayMode mode) {
        this.mode = mode;
        if (mode == DisplayMode.DEFAULT) {
            pattern.clear();
        }
        invalidate();
    }

    /**
     * Each call queues another clear; cancel the queued one first when rescheduling.
     */
    public void postClearPatternRunnable(long delay) {
        postDelayed(clearPatternRunnable, delay);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(clearPatternRunnable);
    }

    private Cell cellAt(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        int column = (int) (x / w), row = (int) (y / h);
        // A point past the right or bottom edge gives a column or row of 3 and is rejected.
        if (column < 0 || column > 2 || row < 0 || row > 2) return null;
        // only the inner part of a cell counts, so a stroke between two cells selects neither
        float dx = x - (column + 0.5f) * w, dy = y - (row + 0.5f) * h;
        // The squared hit radius is w*h/9, so a square 300 px slot has a 100 px radius, a third of
        // the slot.
        return dx * dx + dy * dy <= w * h / 9f ? new Cell(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always discards the previous pattern.
                pattern.clear();
                if (listener != null) listener.onPatternStart();
            // There is no break above: the down event falls through so that the first touched cell
            // is registered.
            case MotionEvent.ACTION_MOVE:
                Cell cell = cellAt(event.getX(), event.getY());
                if (cell != null && !pattern.contains(cell)) pattern.add(cell);
                invalidate();
                // Returning true keeps the following move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // A copy is passed, so the listener may keep it while the next touch clears this
                // list. A touch that hit no cell reports nothing.
                if (listener != null && !pattern.isEmpty()) listener.onPatternComplete(new ArrayList<>(pattern));
                return true;
        }
        // Other actions, such as cancel, get the default handling and leave the pattern as drawn.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            boolean on = pattern.contains(new Cell(i / 3, i % 3));
            paint.setColor(!on ? Color.LTGRAY : mode == DisplayMode.ERROR ? Color.RED : Color.rgb(0x3c, 0xd1, 0xc1));
            // Drawn dots have a radius of a sixth of the slot's shorter side, smaller than the hit
            // radius, so a touch also counts a little outside the dot.
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, Math.min(w, h) / 6f, paint);
        }
    }
}
