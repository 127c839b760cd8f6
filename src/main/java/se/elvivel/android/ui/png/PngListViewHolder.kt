/*
 * Holds the three views of one chat row, looked up once when the holder is created, plus the
 * listener that row taps are sent to.
 */
package se.elvivel.android.ui.png

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class PngListViewHolder(view: View, val listener: OnPngListener?) : RecyclerView.ViewHolder(view) {

    companion object {
        val viewType = 0
    }

    val layoutView = view.findViewById<ConstraintLayout>(R.id.layout)
    val colorView = view.findViewById<View>(R.id.color)
    val nameView = view.findViewById<AppCompatTextView>(R.id.name)
}
