/*
 * Suggestion entry for a suggested chat. Description defaults to null, and the three display
 * fields are forwarded to SuggestedItem.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import se.elvivel.android.domain.SuggestedChat

data class SuggestedItemChat(
    override val imageUrl: Uri,
    override val title: String?,
    override val description: String? = null,
    val suggestedChat: SuggestedChat?,
) : SuggestedItem(imageUrl, title, description)
