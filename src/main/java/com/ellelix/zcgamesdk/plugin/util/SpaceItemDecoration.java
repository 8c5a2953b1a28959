/*
 * Sets per-item offsets for a grid RecyclerView so that spacing between columns is equal. Leading
 * header items get no offsets. With includeEdge set, the outer edges and the first row also get
 * spacing. spanCount must be non-zero because it is used as a divisor.
 */
package com.ellelix.zcgamesdk.plugin.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int hSpacing = 0;
    private int headerCount = 0;
    private boolean includeEdge = false;
    private int spanCount = 0;
    private int vSpacing = 0;

    public SpaceItemDecoration(int spanCount, int vSpacing, int hSpacing,
                               int headerCount, boolean includeEdge) {
        this.vSpacing = vSpacing;
        this.hSpacing = hSpacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    public SpaceItemDecoration(int spanCount, int spacing, int headerCount, boolean includeEdge) {
        // A chained assignment gives the vertical and horizontal spacing the same value.
        this.vSpacing = hSpacing = spacing;
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Shifts the adapter position past the headers; a negative result means a header, whose
        // rectangle is left untouched.
        int position = parent.getChildPosition(view) - headerCount;

        if (position >= 0) {
            int column = position % spanCount;
            if (includeEdge) {
                // With spanCount 3 and hSpacing 30, columns 0, 1 and 2 get left/right offsets of
                // 30/10, 20/20 and 10/30. Each gap between columns therefore adds up to 30, as do
                // the outer edges.
                outRect.left = hSpacing - hSpacing * column / spanCount;
                outRect.right = (column + 1) * hSpacing / spanCount;
                outRect.top = vSpacing;
            } else {
                // With the same values, columns 0, 1 and 2 get 0/20, 10/10 and 20/0, so the inner
                // gaps add up to 30 and the outer edges stay flush.
                outRect.left = hSpacing * column / spanCount;
                outRect.right = hSpacing - (column + 1) * hSpacing / spanCount;
                // The first row gets no top offset, so the grid starts flush with the top.
                if (position >= spanCount) {
                    outRect.top = vSpacing;
                }
            }
        }
    }
}
