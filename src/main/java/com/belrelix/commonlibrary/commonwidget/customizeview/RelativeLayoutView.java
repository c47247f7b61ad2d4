/*
 * Keyboard showing and hiding is inferred only from the height changes that onSizeChanged reports;
 * nothing asks about the keyboard directly.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard shows (the layout gets shorter:
 * 1) or hides (it gets taller again: 0).
 */
public class RelativeLayoutView extends RelativeLayout {
    /**
     * Null until set. With no listener, size changes are ignored.
     */
    private KayBordStateListener listener;

    public RelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKayBordStateListener(KayBordStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the initial sizing is not reported. Width-only changes
        // are skipped because h equals oldh. Example: 1920 to 1100 sends 1, and 1100 back to 1920
        // sends 0.
        if (listener != null && oldh != 0 && h != oldh) {
            listener.stateChange(h < oldh ? 1 : 0);
        }
    }

    /**
     * key is 1 when the height shrank and 0 when it grew.
     */
    public interface KayBordStateListener {
        void stateChange(int key);
    }
}
