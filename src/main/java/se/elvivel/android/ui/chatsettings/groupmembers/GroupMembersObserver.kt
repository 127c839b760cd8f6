/*
 * Connects view model LiveData to the group members screen. Each observer instance is bound to one
 * Event and casts the untyped value to the type that event expects. A wrong pairing throws
 * ClassCastException. DONE takes a string resource id, shows it as a long toast and closes the
 * activity.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import android.widget.Toast
import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.ui.chatsettings.UsersListAdapter
import se.elvivel.android.ui.chatsettings.groupsettings.GroupSettingsViewModel

class GroupMembersObserver(private val activity: GroupMembersActivity, private val event: Event) :
    Observer<Any> {
    enum class Event { DONE, USER_DATA, LOADING, ADD_VISIBILITY }

    override fun onChanged(it: Any) {
        when (event) {
            Event.DONE -> {
                val res = it as Int
                Toast.makeText(activity, activity.getString(res), Toast.LENGTH_LONG).show()
                activity.finish()
            }
            Event.USER_DATA -> {
                val data = it as GroupSettingsViewModel.MembersData
                // The label is assigned before the list is submitted, so rows bound for the new
                // list read it.
                activity.adapter.adminLabel = data.adminLabel
                @Suppress("UNCHECKED_CAST")
                activity.adapter.differ.submitList(data.members as List<UsersListAdapter.MemberRow>)
            }
            Event.LOADING -> activity.showLoading(it as Boolean)
            Event.ADD_VISIBILITY -> activity.viewBinding.addPeople.setVisibleOrGone(it as Boolean)
        }
    }
}
