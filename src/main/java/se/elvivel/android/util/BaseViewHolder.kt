/*
 * Defines the holder base that BaseListAdapter creates and fills through bind(item) for each
 * position.
 */
package se.elvivel.android.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
    }

    abstract fun bind(item: T)
}
