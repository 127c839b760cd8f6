/*
 * Turns a tap in the story visibility dialog into changes on the dialog's view model: it flips the
 * three option flags and the subtitle, asks for contacts permission when it is missing, loads
 * contacts for the private viewer picker, or posts the final choice. The listener keeps no state
 * beyond the dialog and actionId, so every listener for one dialog reads and writes the same
 * selectedPrivacy and selectedContacts.
 */
package se.elvivel.android.ui.stories.create

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.userselection.SelectionData

/**
 * Handles taps in the story visibility dialog; [actionId] tells which option was tapped:
 * 0 everyone, 1 contacts only, 2 private, 3 done, anything else opens the private viewer selection.
 */
class StoryVisibilityClickListener(
    val dialog: ChooseStoryVisibilityBottomDialogActivity,
    val actionId: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                with(dialog.viewModel) {
                    val privacy = StoryPrivacy.EVERYONE
                    selectedPrivacy = privacy
                    // Each branch sets all three flags so that exactly one option shows as
                    // selected.
                    contactsOnlySelected.value = false
                    everyoneSelected.value = true
                    privateSelected.value = false
                    subtitleRes.value = R.string.visible_for_all_supertext_users
                    // Only this branch stores the choice in prefs; the other branches change the
                    // view model alone.
                    prefs.putString("visibility_key", privacy.value)
                }
            }

            1 -> {
                with(dialog.viewModel) {
                    // Without contacts permission the selection stays unchanged and
                    // requestContactsPermissionEvent is posted.
                    if (!dialog.contactsPermission.isGranted()) {
                        requestContactsPermissionEvent.postUnitEvent()
                    } else {
                        selectedPrivacy = StoryPrivacy.CONTACTS_ONLY
                        contactsOnlySelected.value = true
                        everyoneSelected.value = false
                        privateSelected.value = false
                        subtitleRes.value = R.string.visible_for_my_contacts
                    }
                }
            }

            2 -> {
                with(dialog.viewModel) {
                    if (!dialog.contactsPermission.isGranted()) {
                        requestContactsPermissionEvent.postUnitEvent()
                    } else {
                        selectPrivate()
                        // The picker opens from this option only while no contacts are loaded yet;
                        // once the list is filled, tapping it just switches to private and keeps
                        // the earlier picks.
                        if (selectedContacts.isEmpty()) {
                            selectPrivate()
                            viewModelScope.launch {
                                // The list is checked again inside the coroutine, so contacts are
                                // fetched only if it is still empty when the coroutine runs.
                                if (selectedContacts.isEmpty()) {
                                    selectedContacts.addAll(
                                        contactsManager.getAllContacts(true, true)
                                            .values.sortedBy(Contact::nicknameOrFallback)
                                    )
                                }
                                // Posting selectionData is what opens the picker, with the whole
                                // sorted list and each contact's current isSelected state.
                                selectionData.value =
                                    SelectionData(selectedContacts, true)
                            }
                        }
                    }

                }
            }

            3 -> {
                with(dialog.viewModel) {
                    // The list is filtered whatever privacy is chosen, so contacts ticked earlier
                    // are sent along even when EVERYONE or CONTACTS_ONLY is selected.
                    selectionResult.postEvent(
                        StoryVisibilitySelection(
                            selectedPrivacy,
                            selectedContacts.filter { it.isSelected }
                        )
                    )
                }
            }

            else -> {
                // Unlike option 2, this branch posts selectionData on every tap, loading contacts
                // first only when the list is empty.
                with(dialog.viewModel) {
                    if (!dialog.contactsPermission.isGranted()) {
                        requestContactsPermissionEvent.postUnitEvent()
                    } else {
                        selectPrivate()
                        viewModelScope.launch {
                            if (selectedContacts.isEmpty()) {
                                selectedContacts.addAll(
                                    contactsManager.getAllContacts(true, true)
                                        .values.sortedBy(Contact::nicknameOrFallback)
                                )
                            }
                            selectionData.value =
                                SelectionData(selectedContacts, true)
                        }
                    }
                }
            }
        }
    }
}
