/*
 * Loads the current country, then for each settled search query updates the hint data and decides
 * whether to offer adding the query as a number.
 */
package se.elvivel.android.ui.chatcreation

import kotlinx.coroutines.flow.debounce
import se.elvivel.android.util.extensions.stripNonNumeric
import se.elvivel.librarycurrentuser.PhoneNumber

suspend fun ChatCreationViewModel.observeSearchFilter() {
    selectedCountry = chatCreationRepository.countryRepository.currentCountry()
    // A query reaches the collector only after 300 ms pass without a newer one.
    resultFlow.debounce(300).collect { query ->
        addPhoneNumberHint.value = ChatCreationViewModel.FilterData(query, selectedCountry)
        val country = selectedCountry

        if (isAddablePhoneNumber(query)) {
            val number = PhoneNumber.create(query)
            // A number counts as existing if a selected contact has the same clean number or the
            // lookup finds it.
            val exists = selectedContacts.any { contact -> number.cleanPhoneNumber == contact.phoneNumber?.cleanPhoneNumber }
                    || hasContactWithPhoneNumber(query, country)
            selectedOneToOne.value = if (!exists) ChatCreationViewModel.HintAddPhoneNumberInChat(true, query.stripNonNumeric()) else ChatCreationViewModel.HintAddPhoneNumberInChat(
                false,
                null
            )
        } else selectedOneToOne.value = ChatCreationViewModel.HintAddPhoneNumberInChat(false, null)
    }
}
