/*
 * Flattens a domain Message into one MessageDbEntity row for storage. Common fields such as ids,
 * chat, user, status, text, timestamps, reminder, pinning, comments and channel data are copied
 * first. Then one `when` branch chosen by the attachment's type casts the attachment to its
 * concrete class and writes that type's data into columns shared across types (attachmentId,
 * attachmentUrl, imageUrl and image size). Absent nullable parts leave their columns at the
 * entity's defaults, except for the few fields given explicit fallbacks.
 */
package se.elvivel.android.domain.message

import se.elvivel.android.db.entity.MessageDbEntity
import se.elvivel.android.db.entity.UserInChatEntityID
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.domain.attachments.DocumentAttachment
import se.elvivel.android.domain.attachments.EventAttachment
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.LinkAttachment
import se.elvivel.android.domain.attachments.LocationAttachment
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.attachments.StoryReplyAttachment
import se.elvivel.android.domain.attachments.UnknownAttachment
import se.elvivel.android.domain.attachments.VCardAttachment
import se.elvivel.android.domain.attachments.VideoAttachment
import se.elvivel.android.domain.attachments.YoPingAttachment
import se.elvivel.android.domain.attachments.factory.DatabaseAttachmentFactory

fun Message.toMessageDbEntity(): MessageDbEntity {
    val message = this
    val res = MessageDbEntity()

    with(message.messageIds) {
        res.localDbId = localDbId
    }

    // Later steps read values back from `res`, so the fields filled here come first; userInChatId
    // is built from the message's own userId before any event branch replaces res.userId.
    res.chatId = message.chatId.value
    res.userId = message.userId
    res.userInChatId = UserInChatEntityID.buildId(message.userId, message.chatId.value)
    res.remoteServerId = message.messageIds.remoteServerId
    res.stid = message.messageIds.stid
    // The client id is kept only while the server has not assigned an id: remoteServerId 0 stores
    // the clientId, while remoteServerId 1234 stores 0.
    res.clientId = if (res.remoteServerId == 0L) message.messageIds.clientId else 0L
    res.channelCode = message.channel?.code ?: 0
    res.sendingStatus = message.sendingStatus.code
    res.text = message.text
    res.reachTextMessage = message.messageText?.reachTextMessage
    res.isOwnMessage = message.isOwnMessage()
    res.receivedAt = message.receivedAt.millis
    res.createdAt = message.createdAt.millis
    res.isFavorite = message.isFavorite
    res.sourceId = message.sourceId
    res.isSilent = message.isSilent
    // A missing parent message is stored as -1 rather than null.
    res.parentRemoteServerId = message.parentMessage?.messageIds?.remoteServerId ?: -1L

    // Without a reminder, reminderTime keeps whatever default the entity gives it.
    message.reminder?.let { res.reminderTime = it.reminderTime.millis }

    if (message.hasAttachment()) {
        // hasAttachment() is assumed to guarantee a non-null attachment; each branch below also
        // casts with `as`, which throws ClassCastException if the object's class does not match
        // its declared type.
        val attachment = message.attachment!!
        // The EMPTY branch below replaces this with the unknown attachment's own name.
        res.attachmentType = attachment.type.typeName

        when (attachment.type) {
            AttachmentType.IMAGE, AttachmentType.DOODLE, AttachmentType.GIF -> {
                val imageAttachment = attachment as ImageAttachment

                // The server copy's image URL goes to attachmentUrl, and the local image's URL
                // goes to imageUrl; missing sizes become 0 by 0.
                imageAttachment.serverData?.let { data ->
                    res.attachmentId = data.attachmentId
                    res.attachmentUrl = data.image.imageUrl
                }

                imageAttachment.image?.let { image ->
                    res.imageUrl = image.imageUrl
                    res.imageWidth = image.size?.width ?: 0
                    res.imageHeight = image.size?.height ?: 0
                }

                imageAttachment.file?.let { DatabaseAttachmentFactory.copyFileFields(res, it) }
            }

            AttachmentType.AUDIO, AttachmentType.MORSE -> {
                val audioAttachment = attachment as AudioAttachment
                // Audio reuses the image columns for its thumbnail and the title, album, genre and
                // artist columns for track metadata.
                audioAttachment.serverData?.let {
                    res.attachmentId = it.attachmentId
                    res.attachmentUrl = it.link

                    res.imageUrl = it.thumbnail?.imageUrl
                    res.imageWidth = it.thumbnail?.size?.width ?: 0
                    res.imageHeight = it.thumbnail?.size?.height ?: 0

                    res.title = it.title
                    res.album = it.album
                    res.genre = it.genre
                    res.artist = it.artist
                }

                // Voice flag and duration are written even when serverData is null.
                res.isVoice = audioAttachment.isVoice
                res.duration = audioAttachment.duration

                attachment.file?.let { DatabaseAttachmentFactory.copyFileFields(res, it) }
            }

            AttachmentType.EVENT -> {
                val eventAttachment = attachment as EventAttachment
                // For events the row's userId becomes the event's user, and the same id is also
                // stored as eventUserId.
                res.userId = eventAttachment.userId

                res.eventType = eventAttachment.eventType.apiName

                eventAttachment.event.let {
                    res.eventUserId = eventAttachment.userId
                    res.targetUserId = it.targetUserId
                    res.timestamp = it.timestamp
                    res.oldName = it.oldName
                    res.newName = it.newName
                    res.conversationName = it.conversationName
                    res.conversationDescription = it.conversationDescription
                    res.customText = it.customText
                }
            }

            AttachmentType.LINK -> {
                val linkAttachment = attachment as LinkAttachment
                res.attachmentId = linkAttachment.id
                res.linkUrl = linkAttachment.url

                res.imageUrl = linkAttachment.image?.imageUrl
                res.imageWidth = linkAttachment.image?.size?.width ?: 0
                res.imageHeight = linkAttachment.image?.size?.height ?: 0

                res.linkTitle = linkAttachment.getTitle()
                res.linkDescription = linkAttachment.getDescription()
                // When there is no preview type, the string "no_type" is stored instead of null.
                res.linkPreviewType = linkAttachment.previewType?.value ?: "no_type"
                linkAttachment.audioDescription?.let {
                    res.title = it.title
                    res.album = it.album
                    res.genre = it.genre
                    res.artist = it.artist
                }
            }

            AttachmentType.STICKER -> {
                val attachmentSticker = attachment as StickerAttachment
                // A missing sticker id is stored as 0.
                res.attachmentId = attachmentSticker.stickerId ?: 0L
                res.stickerMessageId = attachmentSticker.messageId
                res.attachmentUrl = attachmentSticker.image.imageUrl
                // The URL comes from the thumbnail, but the width and height below come from the
                // full image.
                res.imageUrl = attachmentSticker.getThumbnail().imageUrl
                res.imageWidth = attachmentSticker.image.size?.width ?: 0
                res.imageHeight = attachmentSticker.image.size?.height ?: 0
            }

            AttachmentType.VIDEO -> {
                val videoAttachment = attachment as VideoAttachment
                videoAttachment.serverData?.let {
                    res.attachmentId = it.attachmentId
                    res.attachmentUrl = it.link
                }

                videoAttachment.getThumbnail().let {
                    res.imageUrl = it.imageUrl
                    res.imageWidth = it.size?.width ?: 0
                    res.imageHeight = it.size?.height ?: 0
                }

                res.duration = videoAttachment.duration
                videoAttachment.file?.let { DatabaseAttachmentFactory.copyFileFields(res, it) }
            }

            AttachmentType.FILE -> {
                val documentAttachment = attachment as DocumentAttachment
                documentAttachment.serverData?.let {
                    res.attachmentId = it.attachmentId
                    res.attachmentUrl = it.link
                }

                res.fileSize = documentAttachment.size
                documentAttachment.file?.let { DatabaseAttachmentFactory.copyFileFields(res, it) }
            }

            AttachmentType.VCARD -> {
                val vcardAttachment = attachment as VCardAttachment
                vcardAttachment.serverData?.let {
                    res.attachmentId = it.attachmentId
                    res.attachmentUrl = it.url
                }

                vcardAttachment.file?.let { DatabaseAttachmentFactory.copyFileFields(res, it) }
            }

            AttachmentType.YO_PING -> {
                val yoPingAttachment = attachment as YoPingAttachment
                // The ping's sender id is kept in the attachmentId column, with 0 when absent.
                res.attachmentId = yoPingAttachment.senderId ?: 0L
            }

            AttachmentType.LOCATION -> {
                val locationAttachment = attachment as LocationAttachment
                locationAttachment.locationData.let {
                    res.latitude = it.latitude
                    res.longitude = it.longitude
                }
            }

            AttachmentType.STORY -> {
                val storyAttachment = attachment as StoryReplyAttachment
                // The story id is kept in the generic attachmentId column.
                res.attachmentId = storyAttachment.storyId
                res.storySenderName = storyAttachment.senderName
                res.storyText = storyAttachment.text
                res.storyCreatedAt = storyAttachment.createdAt
            }

            AttachmentType.EMPTY -> {
                val unknownAttachment = attachment as UnknownAttachment
                res.attachmentType = unknownAttachment.name
                // A missing id for an unrecognised attachment is stored as 0.
                res.attachmentId = unknownAttachment.attachmentId ?: 0L
            }

            else -> Unit
        }
    }

    res.isPinned = message.isPinned

    // Sequence and expiry are stored only for pinned messages, and a sequence of 0 is skipped so
    // the entity default stays.
    if (message.isPinned) {
        if (message.sequence != 0L) {
            res.sequence = message.sequence
        }
        message.expiresAt?.let { res.expiresAtMillis = it.millis }
    }

    res.isSilent = message.isSilent

    // With no comments or channel data, these columns become null.
    res.commentsChatId = message.comments?.chatId
    res.commentsChatStId = message.comments?.chatStId
    res.commentsCount = message.comments?.commentsCount

    res.channelPostId = message.channelData?.postId
    res.channelId = message.channelData?.channelId

    res.chatStId = message.chatStId

    return res
}
