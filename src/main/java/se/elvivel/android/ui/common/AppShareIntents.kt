/*
 * Holds text and attachments to share, is Serializable, and reports whether there is anything to
 * share.
 */
package se.elvivel.android.ui.common

import java.io.Serializable
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentType

class AppShareIntents(
    var text: String?,
    var attachments: List<Attachment>
) : Serializable {
    companion object {
        fun empty() = AppShareIntents(null, emptyList())
    }

    val shareableTypes = arrayOf(
        AttachmentType.STICKER,
        AttachmentType.DOODLE,
        AttachmentType.IMAGE,
        AttachmentType.GIF,
        AttachmentType.VIDEO,
        AttachmentType.FILE,
        AttachmentType.AUDIO
    )

    fun hasContent(): Boolean {
        // Whitespace-only text counts as empty: text "  " with no attachments gives false, while
        // null text with one attachment gives true.
        return !text.isNullOrBlank() || attachments.isNotEmpty()
    }
}
