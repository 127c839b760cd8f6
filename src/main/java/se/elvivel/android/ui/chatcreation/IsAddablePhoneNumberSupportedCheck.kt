/*
 * Asks the repository whether the phone number is supported.
 */
package se.elvivel.android.ui.chatcreation

suspend fun ChatCreationViewModel.isAddablePhoneNumberSupportedCheck(
    phoneNumber: String
): Boolean {
    return chatCreationRepository.isSupportedPhoneNumber(phoneNumber)
}
