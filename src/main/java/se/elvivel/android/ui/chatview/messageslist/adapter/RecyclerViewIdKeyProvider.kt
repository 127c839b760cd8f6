/*
 * Maps list positions to adapter item ids and back for RecyclerView selection.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter

import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.widget.RecyclerView

/**
 * [ItemKeyProvider] from a [RecyclerView] that relies on unique ids [Long].
 */
class RecyclerViewIdKeyProvider(val recyclerView: RecyclerView) : ItemKeyProvider<Long>() {

    override fun getKey(position: Int): Long = recyclerView.adapter?.getItemId(position)
            ?: throw IllegalStateException("RecyclerView adapter is not set!")

    /**
     * Only attached view holders are found, so keys for off-screen items give NO_POSITION. The
     * adapter needs stable ids for this lookup.
     */
    override fun getPosition(key: Long): Int = recyclerView.findViewHolderForItemId(key)?.layoutPosition ?: RecyclerView.NO_POSITION

}
