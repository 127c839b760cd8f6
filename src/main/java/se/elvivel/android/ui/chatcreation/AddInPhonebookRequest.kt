/*
 * Pairs a phone number with an optional name; equality and copy come from the data class.
 */
package se.elvivel.android.ui.chatcreation

data class AddInPhonebookRequest(
    val phoneNumber: String,

    val name: String?
)
