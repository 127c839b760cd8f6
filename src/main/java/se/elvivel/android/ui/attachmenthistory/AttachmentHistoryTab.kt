/*
 * Pairs each attachment history tab with a code from 0 to 4. fromCode maps a code back to its tab
 * and throws for any other value.
 */
package se.elvivel.android.ui.attachmenthistory

enum class AttachmentHistoryTab(val code: Int) {
    ALL(0),
    MEDIA(1),
    FILES(2),
    AUDIO(3),
    LINK(4);

    companion object {
        fun fromCode(code: Int): AttachmentHistoryTab {
            return values().first { it.code == code }
        }
    }
}
