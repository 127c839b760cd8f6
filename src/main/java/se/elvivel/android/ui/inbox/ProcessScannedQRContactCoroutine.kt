package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

/**
 * Processes a scanned QR code contact by checking available licenses.
 */
internal class ProcessScannedQRContactCoroutine(private val model: InboxViewModel, private val contact: Contact) {
    suspend operator fun invoke() {
        val licenseCount: Int = model.repository
                .database
                .licenseDao()
                .getRemainingLicenseCount()

        // With zero remaining licenses, phone-login users get search with the contact and others
        // are asked for a group name to create a group with it.
        if (licenseCount == 0) {
            if (model.currentUser.isPhoneLogin()) {
                model.searchState.postEvent(contact)
            } else {
                model.groupNameRequestEvent.postEvent(ChatCreationOptions.fromContact(contact))
            }
        } else {
            // A null or blank fallback name uses the generic header text instead. Any nonzero
            // count, negative included, takes this branch.
            val text = if (!contact.fallbackName.isNullOrBlank()) {
                model.resourceProvider.getFormattedString(R.string.chat_creation_text_with_name, contact.fallbackName)
            } else {
                model.resourceProvider.getString(R.string.udv_header)
            }
            model.bannerState.postEvent(Unit)
            model.fabVisibleState.postEvent(text)
        }
    }
}
