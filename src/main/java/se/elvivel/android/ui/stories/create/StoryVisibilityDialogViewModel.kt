/*
 * Holds the story visibility dialog's state: LiveData flags and texts the views observe, plus the
 * plain fields selectedPrivacy and selectedContacts that the click listener changes directly.
 * Picker results come back through selectedContactsUpdated, which also recounts the save button
 * label.
 */
package se.elvivel.android.ui.stories.create

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.chatcreation.userselection.SelectionData

class StoryVisibilityDialogViewModel(
    val prefs: AppSP,
    val contactsManager: SupertextContactsManager,
    val resourceProvider: ResourceProvider,
) :
    ViewModel() {


    /**
     * The three flags start unset, so nothing shows as chosen until a listener or the dialog sets
     * them, even though selectedPrivacy defaults to EVERYONE.
     */
    val contactsOnlySelected = MutableLiveData<Boolean>()
    val everyoneSelected = MutableLiveData<Boolean>()
    val privateSelected = MutableLiveData<Boolean>()
    val selectionData: MutableLiveData<SelectionData> = MutableLiveData()
    val subtitleRes = MutableLiveData<Int>()
    val toastMessage = MutableLiveData<String>()
    val saveButtonText = MutableLiveData<String>()
    val selectionResult = MutableEventLiveData<StoryVisibilitySelection>()
    val requestContactsPermissionEvent = MutableEventUnitLiveData()

    var selectedPrivacy = StoryPrivacy.EVERYONE
    /**
     * Holds every loaded contact, not only the chosen ones; a contact counts as a viewer only when
     * its isSelected flag is set.
     */
    val selectedContacts = ArrayList<Contact>()

    fun selectPrivate() {
        selectedPrivacy = StoryPrivacy.PRIVATE
        contactsOnlySelected.value = false
        everyoneSelected.value = false
        privateSelected.value = true
        subtitleRes.value = R.string.visible_for_only_selected_supertext_users
    }

    /**
     * The picker returns the whole list with each chosen viewer's isSelected set.
     */
    fun selectedContactsUpdated(selection: SelectionData) {
        // The list is cleared first so the picker's list replaces the old one instead of being
        // appended and duplicated.
        selectedContacts.clear()
        selectedContacts.addAll(selection.fullList)
        // The save button counts the chosen contacts, e.g. 3 chosen out of 10 format it with 3.
        saveButtonText.value = resourceProvider.getString(
            R.string.save_story_visibility_community_members,
            selectedContacts.filter(Contact::isSelected).size
        )
    }

    fun doContactsSync() {
        // Runs in viewModelScope, so the sync is cancelled if the view model is cleared first.
        viewModelScope.launch {
            contactsManager.preCacheNewPhonebookContacts()
        }
    }

}
