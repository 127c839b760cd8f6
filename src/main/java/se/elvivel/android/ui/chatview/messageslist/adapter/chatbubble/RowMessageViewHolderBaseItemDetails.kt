/*
 * Exposes a row holder to the recyclerview-selection library, keyed by the holder's item id.
 */
package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import androidx.recyclerview.selection.ItemDetailsLookup

class RowMessageViewHolderBaseItemDetails(val holder: RowMessageViewHolderBase) :
    ItemDetailsLookup.ItemDetails<Long>() {
    override fun getPosition(): Int = holder.bindingAdapterPosition

    /**
     * itemId is RecyclerView.NO_ID unless the adapter has stable ids.
     */
    override fun getSelectionKey(): Long? = holder.itemId
}
