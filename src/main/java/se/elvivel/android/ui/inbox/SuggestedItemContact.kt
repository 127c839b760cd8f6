/*
 * Suggestion entry for a contact; unlike the persona, chat and community entries, its imageUrl may
 * be null.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import se.elvivel.android.domain.contact.Contact

data class SuggestedItemContact(
    override val imageUrl: Uri?,
    override val title: String?,
    override val description: String? = null,
    val contact: Contact?,
) : SuggestedItem(imageUrl, title, description)
