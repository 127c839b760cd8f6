/*
 * Pairs one error string resource with the contacts it applies to.
 */
package se.elvivel.android.ui.chatcreation

import androidx.annotation.StringRes
import se.elvivel.android.domain.contact.Contact

data class GroupedErrors(
    @StringRes val errorRes: Int,
    val contacts: List<Contact>
)
