/*
 * Hands the selection library a chat row's item id as its key and its current adapter position.
 */
package se.elvivel.android.ui.inbox

import androidx.recyclerview.selection.ItemDetailsLookup

class ChatItemDetails(private val chatViewHolder: InboxChatListAdapter.ChatViewHolder): ItemDetailsLookup.ItemDetails<Long>() {

    override fun getSelectionKey(): Long? = chatViewHolder.itemId

    override fun getPosition(): Int = chatViewHolder.adapterPosition
}
