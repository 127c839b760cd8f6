/*
 * Observer whose kind fixes how it reads each value. Kind 0 takes a message list for the
 * fragment's adapter, and kind 1 collapses the search view and ignores the value. Any other kind
 * takes a Boolean that starts or ends action mode.
 */
package se.elvivel.android.ui.pinmessages

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.favorite.MessageListAdapter

class PinnedMessagesObserver(private val fragment: PinnedMessagesFragment, private val kind: Int) : Observer<Any> {

    override fun onChanged(t: Any) {

        when (kind) {

            0 -> {
                val messages = t as List<Repository.MessageAndChatData>
                fragment.pinnedMessagesAdapter.apply {
                    submitNewMessages(messages, MessageListAdapter.AdapterSettings(false, false, false, true, true, false))
                    // Reapplies an active search so the new list stays filtered.
                    if (searchQuery.isNotBlank()) filterMessages(searchQuery, null)
                }
            }

            1 -> {

                fragment.searchView?.onActionViewCollapsed()
            }

            else -> {
                val actionMode = t as Boolean
                if (actionMode) {
                    // The returned mode is kept on the fragment so it can be finished later.
                    fragment.actionMode = (fragment.activity as AppCompatActivity).startSupportActionMode(
                        fragment.actionModeChatController.value
                    )
                } else {
                    fragment.finishActionMode()
                }
            }

        }

    }


}
