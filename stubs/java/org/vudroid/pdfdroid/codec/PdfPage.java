/*
 * Stand-in for vudroid's PDF page (org.vudroid.pdfdroid.codec.PdfPage), written from this project's
 * callers (LoadPdf). No renderer is rebuilt: renderBitmap gives a plain white page of the asked size
 * with its page number written on it.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PdfPage {

    private final int index;

    PdfPage(int index) {
        this.index = index;
    }

    /**
     * Ignores pageSliceBounds and draws only the page number, unlike vudroid, which renders that
     * slice of the page.
     */
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(height / 20f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(index + 1), width / 2f, height / 2f, paint);
        return bitmap;
    }
}
