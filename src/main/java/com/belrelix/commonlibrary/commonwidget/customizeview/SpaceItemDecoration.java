/*
 * Every item gets the same fixed offsets, whatever its position.
 */
package com.belrelix.commonlibrary.commonwidget.customizeview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing around the items of a RecyclerView: a left and right margin of side pixels and a gap of
 * space pixels above each item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int side;
    private final int space;

    public SpaceItemDecoration(int side, int space) {
        this.side = side;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset is 0, so neighbouring items are separated by exactly space pixels, and
        // the first item also gets space above it. side is applied to both the left and the right.
        outRect.set(side, space, side, 0);
    }
}
