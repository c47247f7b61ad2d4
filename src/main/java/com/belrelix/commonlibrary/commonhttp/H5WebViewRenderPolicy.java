/*
 * Decides, from the running platform version alone, whether a WebView should draw in a software
 * layer.
 */
package com.belrelix.commonlibrary.commonhttp;

import android.os.Build;

/**
 * Whether a WebView should draw in a software layer instead of the hardware one.
 */
public class H5WebViewRenderPolicy {

    /**
     * True before Android 4.4 (KitKat), whose WebView was not yet Chromium and drew H5 pages
     * wrongly with hardware rendering.
     */
    public static boolean shouldDisableHardwareRenderInLayer() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
