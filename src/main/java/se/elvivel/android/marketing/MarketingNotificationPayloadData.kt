/*
 * Holds the fields of one marketing push notification, read from a OneSignal notification and its
 * JSON additional data through Builder.fromNotification. The Builder starts from defaults,
 * fromNotification overwrites them, and build resolves the chat name from the chat type before
 * fixing the values. The result can render a debug line or turn its big picture URL into an image
 * attachment.
 */
package se.elvivel.android.marketing

import android.content.Context
import com.onesignal.OSNotification
import se.elvivel.android.R
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType

class MarketingNotificationPayloadData(
    val chatType: MarketingChatType,
    val messageId: MarketingMessageID,
    val chatName: String,
    val body: String,
    val subtitle: String,
    val title: String,
    val bigPicture: String?,
    val avatarUrl: String?,
    val muted: Boolean,
    val pinned: Boolean
): Serializable {

    fun toDebugString(): String {
        return "[UUID:${messageId.value}][ChatTypeTag:$chatType][ChatName:$chatName][MessageBody:$body][BigPicture:$bigPicture]" +
                "[Avatar:$avatarUrl][Muted:$muted][Pinned:$pinned]"
    }

    fun createBigPictureAttachment(): ImageAttachment? {
        // Returns null when there is no big picture; otherwise the current time serves as both the
        // server timestamp and the file name.
        return bigPicture?.let { bigPicture ->
            val now = System.currentTimeMillis()
            ImageAttachment(
                ImageAttachment.ImageServerData(
                    now,
                    MessageImage(bigPicture, null)
                ),
                MessageImage(bigPicture, null),
                SupertextFile(SupportedFileType.JPEG, randomTempID = "", definedFileName = now.toString())
            )
        }
    }

    class Builder {

        val context: Context
        var messageId: MarketingMessageID
        var body: String?
        var title: String?
        var subtitle: String?
        var bigPicture: String?
        var largeIcon: String?
        var muted: Boolean
        var pinned: Boolean
        var chatType: MarketingChatType
        var chatName: String?

        constructor(context: Context) {
            this.context = context
            messageId = MarketingMessageID.generate()
            // Single-space defaults keep the non-null assertions in build from failing when no
            // text is ever set.
            body = " "
            title = " "
            subtitle = " "
            // UNDEFINED and a freshly generated id apply unless fromNotification replaces them.
            chatType = MarketingChatType.UNDEFINED
            chatName = null
            bigPicture = null
            largeIcon = null
            muted = false
            pinned = false
        }

        fun build(): MarketingNotificationPayloadData {
            return MarketingNotificationPayloadData(
                chatType,
                messageId,
                when (chatType.tag) {
                    "promos" -> {
                        context.getString(R.string.marketing_chat_name_promos)
                    }
                    "tips" -> {
                        context.getString(R.string.marketing_chat_name_tips)
                    }
                    else -> {
                        chatName
                            ?: context.getString(R.string.app_name)
                    }
                }, body!!, subtitle!!, title!!, bigPicture, largeIcon, muted, pinned
            )
        }

        companion object {

            fun fromNotification(context: Context, osNotification: OSNotification?): Builder {
                // A null notification throws here. Missing additional data becomes an empty
                // object, so every optional lookup below yields null or false.
                var data = osNotification!!.additionalData
                if (data == null)
                    data = JSONObject()
                val builder = Builder(context)
                builder.messageId = MarketingMessageID(osNotification!!.notificationId)
                builder.body = osNotification!!.body ?: " "
                builder.title = osNotification!!.title ?: " "
                // The subtitle is filled from the body as well, defaulting to a single space.
                builder.subtitle = osNotification!!.body ?: " "
                builder.bigPicture = osNotification!!.bigPicture
                builder.largeIcon = osNotification.largeIcon
                builder.chatType = MarketingChatType.fromTag(data.optNormalizedString("type", true))
                // The name keeps its case and spacing but is null when missing or blank.
                builder.chatName = data.optNormalizedString("name", false)
                builder.muted = try {
                    // optBoolean gives false for a missing key or for a value it cannot read as a
                    // boolean.
                    data.optBoolean("muted")
                } catch (e: JSONException) { false }
                builder.pinned = try {
                    data.optBoolean("pin")
                } catch (e: JSONException) { false }
                return builder
            }
        }
    }

    companion object {
    }


}
