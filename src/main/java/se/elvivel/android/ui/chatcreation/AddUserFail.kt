/*
 * Describes one failed user add: an optional contact and an error string resource.
 */
package se.elvivel.android.ui.chatcreation

import se.elvivel.android.domain.contact.Contact

class AddUserFail(
    val contact: Contact?,

    reason: String,

    val errorRes: Int
)
