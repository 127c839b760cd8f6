/*
 * Suggestion entry backed by an AI persona entity; it passes its image, title and optional
 * description up to SuggestedItem.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import se.elvivel.android.db.entity.AiPersonaEntity

data class SuggestedItemAiPersona(
    override val imageUrl: Uri,
    override val title: String?,
    override val description: String? = null,
    val suggestedAiPersona: AiPersonaEntity?,
) : SuggestedItem(imageUrl, title, description)
