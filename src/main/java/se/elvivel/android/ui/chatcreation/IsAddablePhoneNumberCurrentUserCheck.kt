/*
 * Asks the repository whether the phone number belongs to the current user.
 */
package se.elvivel.android.ui.chatcreation

suspend fun ChatCreationViewModel.isAddablePhoneNumberCurrentUserCheck(
    phoneNumber: String
): Boolean {
    return chatCreationRepository.isCurrentUserPhoneNumber(phoneNumber)
}
