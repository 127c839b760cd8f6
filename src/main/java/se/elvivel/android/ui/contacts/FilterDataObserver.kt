/*
 * Passes each filter update from the view model to the contacts adapter unchanged.
 */
package se.elvivel.android.ui.contacts

import se.elvivel.android.ui.chatcreation.ChatCreationViewModel

class FilterDataObserver(
    val activity: ContactsActivity,
) : (ChatCreationViewModel.FilterData) -> Unit {
    override fun invoke(filterData: ChatCreationViewModel.FilterData) {
        activity.contactsAdapter.setFilterData(filterData)
    }
}
