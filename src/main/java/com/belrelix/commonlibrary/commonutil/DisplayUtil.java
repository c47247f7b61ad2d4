/*
 * Caches the screen density once in init and converts dp to whole pixels with it.
 */
package com.belrelix.commonlibrary.commonutil;

import android.content.Context;

/**
 * dp to pixels with the density read by init.
 */
public class DisplayUtil {

    /**
     * 0 until init runs, so dp2px returns 0 before then.
     */
    private static float density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        return (int) (dp * density + 0.5f);
    }
}
