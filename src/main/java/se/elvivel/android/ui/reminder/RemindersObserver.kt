package se.elvivel.android.ui.reminder

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.favorite.MessageListAdapter

class RemindersObserver(
    private val _reminderFragment: RemindersFragment,
    private val _observerKind: Int,
) : Observer<Any> {
    /**
     * _observerKind fixes the payload type: 0 expects a message list, 1 expects Unit, anything
     * else a Boolean. Any other payload throws ClassCastException.
     */
    override fun onChanged(t: Any) {
        when(_observerKind) {
            0 -> {
                val changed = t as List<Repository.MessageAndChatData>
                _reminderFragment.remindersAdapter.run {
                    messages = changed
                    adapterSettings = MessageListAdapter.AdapterSettings(
                        true,
                        true,
                        true,
                        false,
                        false,
                        false
                    )
                    differ.submitList(updateRowGroupings(createBubbleRows(changed)), null)
                    // Reapplies an active search so an update does not drop the current filter.
                    if (searchQuery.isNotBlank()) {
                        filterMessages(searchQuery, null)
                    }
                }
            }
            1 -> {
                val changed = t as Unit
                _reminderFragment.searchView?.onActionViewCollapsed()
            }
            else -> {
                val changed = t as Boolean
                // True starts action mode and requires a non-null controller. False ends it.
                if (changed) {
                    _reminderFragment.actionMode =
                        (_reminderFragment.activity as AppCompatActivity).startSupportActionMode(
                            _reminderFragment.actionModeChatController
                        )
                } else {
                    _reminderFragment.finishActionMode()
                }
            }
        }
    }
}
