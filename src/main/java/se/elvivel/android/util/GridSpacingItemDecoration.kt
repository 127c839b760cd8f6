/*
 * Adds spacing between the cells of a GridLayoutManager list by splitting each gap between
 * neighbouring columns in getItemOffsets.
 */
package se.elvivel.android.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Always false, so only the else branch runs: there is no outer-edge spacing, only gaps
     * between columns and rows.
     */
    private val necessitateTopSpan = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        if (this.necessitateTopSpan) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            if (position < spanCount) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        } else {
            // Example with spacing 12 and 3 columns: column 0 gets left 0, right 8; column 1 gets
            // 4 and 4; column 2 gets 8 and 0. Each inner gap is therefore 8+4 = 12.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount

            // Every row except the first gets top spacing. Column and row come from position
            // alone, so this assumes each item takes one span.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
