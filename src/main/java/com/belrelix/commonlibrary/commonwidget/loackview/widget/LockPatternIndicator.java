/*
 * Keeps its own copy of the cells and redraws whenever a pattern is set. Cell order is ignored
 * here; only which cells are present matters.
 */
package com.belrelix.commonlibrary.commonwidget.loackview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3x3 grid showing the cells of the pattern drawn first.
 */
public class LockPatternIndicator extends View {
    /**
     * Filled by copying in setIndicator, so later changes to the caller's list do not show.
     */
    private final List<LockPatternView.Cell> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        cells.clear();
        cells.addAll(pattern);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each of the 3x3 slots is a third of the view. A dot's radius is a quarter of the slot's
        // shorter side.
        float w = getWidth() / 3f, h = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            boolean on = false;
            // A linear scan for each dot, over at most 9 cells.
            for (LockPatternView.Cell cell : cells) on |= cell.getIndex() == i;
            paint.setColor(on ? Color.rgb(0x3c, 0xd1, 0xc1) : Color.LTGRAY);
            // Index i maps to column i % 3 and row i / 3, matching Cell.getIndex: i = 5 is row 1,
            // column 2.
            canvas.drawCircle((i % 3 + 0.5f) * w, (i / 3 + 0.5f) * h, Math.min(w, h) / 4f, paint);
        }
    }
}
