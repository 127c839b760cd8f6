package se.elvivel.android.ui.chatsettings.groupsettings

import se.mitarix.utils.livedata.postEvent

/**
 * Posts the chat's phone number and name so the UI can offer to save them as a contact.
 */
suspend fun GroupSettingsViewModel.saveToContactClickAction() {
    // Throws a NullPointerException when the chat has no phone number.
    showSnackbarEvent.postEvent(SaveToContactInfo(phonebookChatsSyncHelper.formatPhoneNumberForContact(chat.phoneNumber!!), chat.name))
}
