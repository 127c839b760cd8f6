/*
 * Suggestion entry that carries a community entity alongside the image, title and description it
 * forwards to SuggestedItem.
 */
package se.elvivel.android.ui.inbox

import android.net.Uri
import se.elvivel.android.db.entity.CommunityEntity

data class SuggestedItemCommunity(
    override val imageUrl: Uri,
    override val title: String?,
    override val description: String? = null,
    val suggestedCommunity: CommunityEntity?,
) : SuggestedItem(imageUrl, title, description)
