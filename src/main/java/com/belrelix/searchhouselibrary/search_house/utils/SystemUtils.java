/*
 * Small helpers for the search screens: setting a view's margins and getting the app's local
 * broadcast manager.
 */
package com.belrelix.searchhouselibrary.search_house.utils;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers of the house search screens.
 */
public class SystemUtils {

    /** Sets a view's margins in px (when its layout params have margins). */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params have no margins are left unchanged rather than failing on the
        // cast.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Changing the params object in place does not lay the view out again by itself, so a
            // new layout pass is requested here.
            view.requestLayout();
        }
    }

    public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
