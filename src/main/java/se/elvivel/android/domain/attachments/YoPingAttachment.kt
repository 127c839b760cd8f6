/*
 * Represents a ping from an optional sender, equal by sender id and type, and builds the text
 * shown for it.
 */
package se.elvivel.android.domain.attachments

import android.content.Context
import se.elvivel.android.R

class YoPingAttachment(val senderId: Long?) : Attachment {

    override val type = AttachmentType.YO_PING

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YoPingAttachment) return false

        if (senderId != other.senderId) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = senderId.hashCode()
        result = 31 * result + type.typeName.hashCode()
        return result
    }

    companion object {
        /**
         * With a sender name, the event_yo resource is used as a format pattern with the name
         * filled in; a null name falls back to the plain yo string.
         */
        fun getYoMessage(context: Context, senderName: String?): String {
            return if (senderName != null) {
                String.format(context.getString(R.string.event_yo), senderName)
            } else {
                context.getString(R.string.yo)
            }
        }
    }
}
