/*
 * Stores a clamped percentage and redraws from it. Each draw paints the full grey track first,
 * then overlays the swept arc on top of it.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of 100 (settable from any thread): a grey track and an arc in the progress colour.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    /**
     * Orange by default; changed through setCricleProgressColor.
     */
    private int cricleProgressColor = Color.rgb(0xFF, 0x88, 0x00);

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate(); // callers set it from a worker thread
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        // invalidate has to run on the UI thread, unlike the postInvalidate in setProgress.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by 5 px, half the 10 px stroke, so the stroke stays inside the view's bounds.
        RectF oval = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(cricleProgressColor);
        // Starts at -90 degrees, the 12 o'clock point, and sweeps clockwise. Progress 25 gives 90
        // degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
