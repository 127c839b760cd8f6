/*
 * Ends the contacts loading state and recomputes whether a chat can be created.
 */
package se.elvivel.android.ui.chatcreation

fun ChatCreationViewModel.loadContactsErrorHandler() {
    contactsLoading.value = false
    canCreateChat.value = canCreateChatNow()
}
