/*
 * Observer that one FavoriteMessagesFragment reuses for three data streams, told apart by kind
 * rather than by the value's type. Kind 0 takes a message list, stores it in the favorites adapter
 * with fixed display settings and submits freshly built, grouped rows. Kind 1 collapses the search
 * view on any change. Other kinds read a Boolean that starts or finishes the fragment's action
 * mode.
 */
package se.elvivel.android.ui.favorite

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import se.elvivel.android.repository.Repository

class FavoriteObserver(
    private val fragment: FavoriteMessagesFragment,
    private val kind: Int,
) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (kind) {
            0 -> {
                val messages = value as List<Repository.MessageAndChatData>
                fragment.favoritesAdapter.apply {
                    this@apply.messages = messages
                    // Settings must be assigned before building rows, since createBubbleRows and
                    // updateRowGroupings both read them.
                    adapterSettings = MessageListAdapter.AdapterSettings(
                        showMessageReminderInfo = false,
                        showGroupNames = true,
                        forceReceivedLayout = true,
                        showSenderInfo = false,
                        showPinnedBy = false,
                        showMessageDate = false
                    )
                    differ.submitList(
                        updateRowGroupings(createBubbleRows(messages)),
                        null
                    )
                    if (searchQuery.isNotBlank()) {
                        filterMessages(searchQuery, null)
                    }
                }
            }

            1 -> {
                fragment.searchView?.onActionViewCollapsed()
            }

            else -> {
                if (value as Boolean) {
                    fragment.run { actionMode = (activity as AppCompatActivity).startSupportActionMode(actionModeChatControllerLazy.value) }
                } else {
                    fragment.finishActionMode()
                }
            }
        }
    }
}
