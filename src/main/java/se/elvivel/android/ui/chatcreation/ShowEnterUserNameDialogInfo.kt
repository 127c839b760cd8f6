/*
 * Holds an optional st3ID and an optional phone number, both null by default.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.librarycurrentuser.PhoneNumber

data class ShowEnterUserNameDialogInfo(
    val st3ID: String? = null,
    val phoneNumber: PhoneNumber? = null
)
