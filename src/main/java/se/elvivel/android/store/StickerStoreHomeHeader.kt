/*
 * Defines the store list's header: a view holder that exposes three header layouts, and a listener
 * interface that reports a clicked suite id.
 */
package se.elvivel.android.store

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R

class StickerStoreHomeHeader {

    /**
     * This must be assigned before any click handling reads it, or the access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: StickerStoreHomeHeaderClickListener

    inner class ViewHolderHeader(view: View) : RecyclerView.ViewHolder(view) {

        val glenngleniferHeader: RelativeLayout = itemView.findViewById(R.id.store_header_glennglennifer)
        val catHeader: RelativeLayout = itemView.findViewById(R.id.store_header_cat)
        val bobbyHeader: RelativeLayout = itemView.findViewById(R.id.store_header_bobby)

    }

    interface StickerStoreHomeHeaderClickListener {
        fun onHeaderClick(suiteId: Long)
    }

}
