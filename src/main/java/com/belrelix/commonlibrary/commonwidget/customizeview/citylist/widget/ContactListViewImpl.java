/*
 * Search mode is tied to the ListView's fast-scroll thumb and to nothing else.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview.citylist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The city list; while it shows a search result its fast-scroll index is off.
 */
public class ContactListViewImpl extends ListView {
    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInSearchMode(boolean inSearchMode) {
        // Entering search disables fast scroll; leaving it always enables fast scroll, whatever
        // its earlier setting.
        setFastScrollEnabled(!inSearchMode);
    }
}
