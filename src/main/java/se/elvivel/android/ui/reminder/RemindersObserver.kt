/*
 * Applies LiveData updates to a RemindersFragment, with one observer per payload kind. A message
 * list refreshes the reminders adapter, a Unit collapses the search view, and a Boolean starts or
 * ends action mode.
 */
package se.elvivel.android.ui.reminder

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.favorite.MessageListAdapter

class RemindersObserver(
    private val reminderFragment: RemindersFragment,
    private val observerKind: Int,
) : Observer<Any> {
    /**
     * observerKind fixes the payload type: 0 expects a message list, 1 expects Unit, anything
     * else a Boolean. Any other payload throws ClassCastException.
     */
    override fun onChanged(t: Any) {
        when(observerKind) {
            0 -> {
                val changed = t as List<Repository.MessageAndChatData>
                reminderFragment.remindersAdapter.run {
                    messages = changed
                    adapterSettings = MessageListAdapter.AdapterSettings(
                        true,
                        true,
                        true,
                        false,
                        false,
                        false
                    )
                    // Rows are built from the new list and regrouped, then submitted with no
                    // commit callback.
                    differ.submitList(updateRowGroupings(createBubbleRows(changed)), null)
                    // Re-applies an active search so the new list stays filtered, while a blank
                    // query leaves every row shown.
                    if (searchQuery.isNotBlank()) {
                        filterMessages(searchQuery, null)
                    }
                }
            }
            1 -> {
                val changed = t as Unit
                // searchView is nullable, so when it is absent the collapse is skipped.
                reminderFragment.searchView?.onActionViewCollapsed()
            }
            else -> {
                val changed = t as Boolean
                if (changed) {
                    // The started mode is stored on the fragment. The non-null cast throws if the
                    // fragment has no activity or its activity is not an AppCompatActivity.
                    reminderFragment.actionMode =
                        (reminderFragment.activity as AppCompatActivity).startSupportActionMode(
                            reminderFragment.actionModeChatController
                        )
                } else {
                    reminderFragment.finishActionMode()
                }
            }
        }
    }
}
