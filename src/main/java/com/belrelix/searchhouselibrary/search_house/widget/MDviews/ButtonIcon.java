/*
 * A plain ImageButton subclass with only the XML inflation constructor. It adds no behaviour of
 * its own.
 */
package com.belrelix.searchhouselibrary.search_house.widget.MDviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button (the screens' back buttons).
 */
public class ButtonIcon extends ImageButton {

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
