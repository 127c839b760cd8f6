/*
 * Turns a stored OneSignal message row into a MarketingMessage, a chat Message in the marketing
 * chat named by the row's type tag. The row's timestamp serves as both message times, and the
 * sender is a default placeholder user. Only image attachments are accepted, so the caller gets
 * either a complete message or an exception.
 */
package se.elvivel.android.marketing

import se.elvivel.android.db.onesignal.entity.OneSignalMessageDbEntity
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageChannel
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.util.extensions.isNotNullOrBlank

class MarketingMessage(val chatType: MarketingChatType, val messageId: MarketingMessageID, builder: MessageBuilder)
    : Message(builder) {

    companion object {

        fun fromOneSignalEntity(oneSignalMessageDbEntity: OneSignalMessageDbEntity): MarketingMessage {
            val noUser = UserBuilder.createDefault().build()
            val marketingChatType = MarketingChatType.fromTag(oneSignalMessageDbEntity.chatTypeTag)
            // A null notificationId throws here, before any other field of the row is used.
            val messageId = MarketingMessageID(oneSignalMessageDbEntity.notificationId!!)
            // Both SupertextTime arguments come from the same row timestamp, and the chat id is
            // taken as stored rather than recomputed from the tag.
            val messageBuilder = MessageBuilder(
                SupertextTime(oneSignalMessageDbEntity.timestamp),
                SupertextTime(oneSignalMessageDbEntity.timestamp),
                MessageSendingStatus.Sent,
                ChatID(oneSignalMessageDbEntity.chatId)
            ).apply {
                rowId = oneSignalMessageDbEntity.id
                userId = noUser.userId
                viewerId = -1L
                channel = MessageChannel.Web
                // A null body leaves text null; otherwise the body is wrapped with a null second
                // argument and an empty list.
                text = oneSignalMessageDbEntity.body?.let {
                    Message.MessageText(
                        it,
                        null,
                        listOf<Any?>()
                    )
                }
                // A null or blank attachmentType means no attachment. An IMAGE type needs a
                // non-null attachmentUrl, which is used for both image fields, and the file is
                // named after attachmentTimestamp. Any other type throws a RuntimeException, which
                // aborts the whole conversion.
                attachment = if (oneSignalMessageDbEntity.attachmentType.isNotNullOrBlank()) {
                    val attachmentType = AttachmentType.fromName(oneSignalMessageDbEntity.attachmentType!!)
                    if (attachmentType == AttachmentType.IMAGE) {
                        ImageAttachment(
                            ImageAttachment.ImageServerData(oneSignalMessageDbEntity.attachmentTimestamp, MessageImage(oneSignalMessageDbEntity.attachmentUrl!!, null)),
                            MessageImage(oneSignalMessageDbEntity.attachmentUrl!!, null),
                            SupertextFile(SupportedFileType.JPEG, randomTempID = "", definedFileName = oneSignalMessageDbEntity.attachmentTimestamp.toString())
                        )
                    }
                    else
                        throw RuntimeException("Marketing messages support only image attachments")
                } else
                    null
            }
            return MarketingMessage(marketingChatType, messageId, messageBuilder)
        }
    }
}
