/*
 * Insets each grid cell by its column's share of the gap, gives only the first row a top gap, and
 * can force each cell's height.
 */
package co.cytero.videoapp.ui.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even gaps between the cells of a grid of colCount columns, whose cells keep the height of an
 * itemWidth by itemHeight cell less the gap.
 */
class SpacesItemDecoration(private val spacing: Int,
                           private val colCount: Int,
                           private val itemWidth: Int,
                           private val itemHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, such as one being removed, gets -1 and is treated as
        // column 0.
        val column = if (position < 0) 0 else position % colCount
        // Each cell gives up the same width: example 3 columns, gap 12: insets (0,8), (4,4), (8,0).
        outRect.left = column * spacing / colCount
        outRect.right = spacing - (column + 1) * spacing / colCount
        outRect.top = if (position in 0 until colCount) spacing else 0
        outRect.bottom = spacing
        if (itemWidth > 0) {
            // The height is set only when itemWidth is positive. Example: itemHeight 200 and
            // spacing 12 give 188, and the result never goes below 0.
            view.layoutParams.height = (itemHeight - spacing).coerceAtLeast(0)
        }
    }
}
