package se.elvivel.android.ui.inbox

import android.net.Uri

/**
 * One entry of an InboxSuggestionBoxView: an image (letters from the title are drawn without
 * one), a title and a description.
 */
open class SuggestedItem(
    open val imageUrl: Uri?,
    open val title: String?,
    open val description: String?,
)
