/*
 * Combines the full contact list and the selectOnlySupertextContacts flag into one Serializable
 * value.
 */
package se.elvivel.android.ui.chatcreation.userselection

import java.io.Serializable

import se.elvivel.android.domain.contact.Contact

data class SelectionData(
    val fullList: List<Contact>,
    val selectOnlySupertextContacts: Boolean
) : Serializable
