/*
 * getItemOffsets reserves room and onDraw paints into it using the same hasRight and hasBottom
 * tests, so each divider lands in space set aside for it. The position arithmetic assumes items
 * fill rows left to right, spanCount per row, one span each.
 */
package com.ellelix.zcgamesdk.plugin.module.center.panel

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Grid dividers: [horizontal] under every row but the last, [vertical] right of every cell but the
 * last column. A drawable without an intrinsic size is drawn 1px thick.
 */
class PanelItemDivider(private val horizontal: Drawable,
                       private val vertical: Drawable,
                       private val spanCount: Int) : RecyclerView.ItemDecoration() {

    /**
     * intrinsicHeight and intrinsicWidth are -1 for a drawable without a size, which is why they
     * are raised to 1.
     */
    private val horizontalHeight = horizontal.intrinsicHeight.coerceAtLeast(1)
    private val verticalWidth = vertical.intrinsicWidth.coerceAtLeast(1)

    /**
     * With spanCount 3, position 4 (column 1) gets a right divider and position 5 (column 2) does
     * not.
     */
    private fun hasRight(position: Int) = position % spanCount < spanCount - 1

    /**
     * Compares the item's row with the last row: with 7 items and 3 columns, (7-1)/3 = 2, so
     * position 5 (row 1) gets a bottom divider and position 6 (row 2) does not.
     */
    private fun hasBottom(position: Int, itemCount: Int) = position / spanCount < (itemCount - 1) / spanCount

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        outRect.set(0, 0,
                if (hasRight(position)) verticalWidth else 0,
                if (hasBottom(position, state.itemCount)) horizontalHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val right = hasRight(position)
            if (right) {
                vertical.setBounds(child.right, child.top, child.right + verticalWidth, child.bottom)
                vertical.draw(c)
            }
            if (hasBottom(position, state.itemCount)) {
                // The bottom divider reaches under the right one so their crossing is filled.
                val end = if (right) child.right + verticalWidth else child.right
                horizontal.setBounds(child.left, child.bottom, end, child.bottom + horizontalHeight)
                horizontal.draw(c)
            }
        }
    }
}
