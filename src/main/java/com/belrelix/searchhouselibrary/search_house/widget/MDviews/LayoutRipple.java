/*
 * A RelativeLayout subclass with only the XML inflation constructor. It adds no drawing or touch
 * handling, so clicks work as in any RelativeLayout.
 */
package com.belrelix.searchhouselibrary.search_house.widget.MDviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A clickable layout (the search tab's whole-flat and single-room entries).
 */
public class LayoutRipple extends RelativeLayout {

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
