/*
 * Carries the formatted phone number and chat name for the save-to-contact prompt.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

data class SaveToContactInfo(
    val phoneNumber: String,
    val name: String
)
