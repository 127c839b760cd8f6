/*
 * Handles row clicks for three inbox lists with one listener class, and kind decides how target
 * and owner are cast. For the channel and chat kinds, target is the view holder and owner is the
 * adapter. In the else branch, which takes every other kind, the roles flip: target is the list
 * item and owner is the view holder. A kind that does not match the objects passed makes the casts
 * throw ClassCastException.
 */
package se.elvivel.android.ui.inbox

import android.view.View
import androidx.recyclerview.widget.RecyclerView

private const val VIEW_KIND_CHANNEL = 0
private const val VIEW_KIND_CHAT_INBOX = 1
internal const val VIEW_KIND_USER_STORY = 2

class InboxRowClickListener(
    private val kind: Int,
    private val target: Any,
    private val owner: Any,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            VIEW_KIND_CHANNEL -> {
                val viewHolder = target as ChannelsInboxListAdapter.ChannelsViewHolder
                val adapter = owner as ChannelsInboxListAdapter

                // The position is read at click time, so it follows later list changes.
                // NO_POSITION, for a row being removed or not yet laid out, is skipped so
                // currentList is never indexed with -1.
                val adapterPosition = viewHolder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val chatHeader = adapter.differ.currentList[adapterPosition]
                    viewHolder.listener.onChatSelected(chatHeader)
                }
            }
            VIEW_KIND_CHAT_INBOX -> {
                val viewHolder = target as InboxChatListAdapter.ChatViewHolder
                val adapter = owner as InboxChatListAdapter

                val adapterPosition = viewHolder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val row =
                        adapter.differ.currentList[adapterPosition] as InboxChatListAdapter.ChatInboxRow
                    // Only ChatRow entries open a chat; other ChatInboxRow variants ignore the
                    // click.
                    if (row is InboxChatListAdapter.ChatInboxRow.ChatRow) {
                        adapter.inboxAdapterInteractionListener.onChatClicked(row.chatHeader)
                    }
                }
            }
            else -> {
                val item = target as StoryUserDataListItem
                val viewHolder = owner as StoriesHorizontalListAdapter.StoriesListViewHolder

                item.storyUserData?.let {
                    viewHolder.listener.onStoryClicked(it)
                }
            }
        }
    }
}
