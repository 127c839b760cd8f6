/*
 * Handles two results for the group-details screen: a toggle change from a preference view, and
 * the contact selection returned by an activity. Both paths write into LiveData fields of the
 * fragment's view model, so observers of those fields redraw the screen. The callbacks keep no
 * state of their own beyond the fragment reference.
 */
package se.elvivel.android.ui.chatcreation

import androidx.activity.result.ActivityResultCallback

import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.ui.chatcreation.userselection.SelectionData
import se.elvivel.android.ui.common.preference.PreferenceView

class ChatCreationDataCallbacks(
    val fragment: ChatCreationDataFragment,
) : PreferenceView.OnValueChange<Boolean>, ActivityResultCallback<Any?> {

    /**
     * Both arguments are cast to Boolean, so a value of any other type throws ClassCastException.
     */
    override fun onValueChanged(previousValue: Any?, enabled: Any?) {
        previousValue as Boolean
        enabled as Boolean
        fragment.viewModel.blockedUsers.value = enabled
        val featureGate = fragment.viewModel.featureGate
        // The filter bar is shown only when the toggle is on and the remote admins flag is
        // enabled. For example, enabled=true with the flag off gives false.
        val newState = enabled &&
                featureGate.remoteConfigSupertextBackend
                    .isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_CHAT_CREATION_ADMINS.name)
        fragment.viewModel.filterBarVisible.value = newState
    }

    override fun onActivityResult(data: Any?) {
        // A null result leaves the view model untouched.
        data as SelectionData?
        if (data != null) {
            val selected = data.fullList
            fragment.viewModel.run {
                // The returned list replaces the selection instead of being merged into it, so it
                // must hold the whole selection.
                selectedContacts.clear()
                selectedContacts.addAll(selected)
                // Flag every contact that is flagged in the returned selection
                contacts.filter { contact ->
                    selected
                        .filter { it.isDeleted }
                        .map { it.stableId }
                        .contains(contact.stableId)
                }.forEach {
                    it.isDeleted = true
                }
                // The same contacts list object is written back to the LiveData. This notifies
                // observers of the flags that were changed in place.
                contactListUpdates.value = contacts
                selectedContactsUpdates.value = selectedContacts
                // The avatar placeholder is visible only while nothing is selected.
                avatarVisible.value = selectedContacts.isEmpty()
            }
        }
    }
}
