/*
 * Holds a phone number, an optional source name and the options to offer for it.
 */
package se.elvivel.android.ui.bottomdialog.phoneclick

data class PhoneNumberClickDialogOptions(
    val phoneNumber: String,
    val sourceName: String?,
    val phoneNumberOptionList: List<PhoneNumberOption>
)
