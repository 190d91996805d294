package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import android.widget.FrameLayout
import android.widget.GridLayout

/** The grid of a dynamic list: one cell per data item. */
class DynamicListGridLayout(context: Context, columns: Int = 2) : GridLayout(context) {
    init {
        columnCount = columns
    }

    /** Adds the cell for item [index] (at the end when cells before it are not there yet). */
    fun addCell(index: Int): FrameLayout {
        val cell = FrameLayout(context)
        addView(cell, minOf(index, childCount))
        return cell
    }
}
