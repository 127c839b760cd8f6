/*
 * Turns a OneSignal OSNotification into what the app needs to show a marketing message: body,
 * title, images, an ID, the chat type and the mute and pin flags. Every value is resolved once in
 * init, with a default when the payload lacks it, and the chat type decides whether the title
 * comes from fixed string resources or from the payload. optString is the shared reader for
 * payload keys, and createForDebug builds a notification from given values so a debug screen can
 * use the same path.
 */
package se.elvivel.android.marketing

import android.content.Context

import com.onesignal.OSNotification
import se.elvivel.android.R

import java.io.Serializable
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import se.elvivel.android.domain.attachments.ImageAttachment
import se.elvivel.android.domain.attachments.MessageImage
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.file.SupportedFileType
import se.elvivel.android.ui.misc.debug.DebugActivityV2
import se.elvivel.librarycurrentuser.hasText

class OneSignalPayloadData constructor(
    context: Context,
    notification: OSNotification
) : Serializable {
    val body: String
    val title: String
    val bigPicture: String?
    val largeIcon: String?
    val messageId: MarketingMessageID
    val additionalData: JSONObject
    val chatType: OneSignalChatType
    val muted: Boolean
    val pinned: Boolean

    init {
        // Falls back to a single space when the notification body has no text.
        body = if (hasText(notification.body)) notification.body else " "
        bigPicture = if (hasText(notification.bigPicture)) notification.bigPicture else null
        largeIcon = if (hasText(notification.largeIcon)) notification.largeIcon else null
        // Without a notification ID, the current nanoTime string serves as the ID.
        messageId =
            if (hasText(notification.notificationId)) MarketingMessageID(notification.notificationId)
            else MarketingMessageID("" + System.nanoTime())
        additionalData = notification.additionalData ?: JSONObject()

        chatType =
            if (additionalData != null) OneSignalChatType.of(optString(additionalData, "type", true))
            else OneSignalChatType.UNDEFINED
        // An absent flag reads as false, and a value that is not a boolean is logged and also read
        // as false; pinned follows the same rule.
        muted = additionalData?.let {
            try {
                if (it.has("muted")) it.getBoolean("muted")
                else false
            } catch (ex: JSONException) {
                ex.printStackTrace()
                false
            }
        } ?: false

        pinned = additionalData?.let {
            try {
                if (it.has("pin")) it.getBoolean("pin")
                else false
            } catch (ex: JSONException) {
                ex.printStackTrace()
                false
            }
        } ?: false

        // The promos and tips types use fixed resource names. Any other type takes the trimmed
        // payload name, with its case kept, and falls back to the app name when that name is
        // missing or blank.
        title = when (chatType.tag) {
            "promos" -> context.getString(R.string.chat_name_promos)
            "tips" -> context.getString(R.string.chat_name_tips)
            else -> additionalData?.let { optString(it, "name", false) }
                ?.takeIf { hasText(it) }
                ?: context.getString(R.string.app_name)
        }
    }

    /**
     * Builds an attachment only when a big picture URL is present, using that URL for both the
     * server and local image and naming the file with the current time in milliseconds.
     */
    fun toImageAttachment(): ImageAttachment? {
        return if (hasText(bigPicture)) {
            val timestamp = System.currentTimeMillis()
            ImageAttachment(
                ImageAttachment.ImageServerData(
                    timestamp,
                    MessageImage(bigPicture!!, null)
                ),
                MessageImage(bigPicture, null),
                SupertextFile(
                    SupportedFileType.JPEG,
                    null,
                    "",
                    timestamp.toString()
                )
            )
        } else {
            null
        }
    }

    companion object {
        /**
         * Returns the trimmed value, lowercased with Locale.ROOT when asked, or null when the key
         * is missing or holds no text; for example, " Promos " with toLowerCase gives "promos".
         */
        fun optString(json: JSONObject, key: String, toLowerCase: Boolean): String? {
            val raw = if (json.has(key)) json.getString(key) else null
            var value: String? = null
            if (hasText(raw)) {
                value = raw!!.trim()
            }
            if (toLowerCase && hasText(value)) {
                value = value!!.lowercase(Locale.ROOT)
            }
            return value
        }

        @Throws(JSONException::class)
        fun createForDebug(
            context: DebugActivityV2,
            chatType: String?,
            body: String,
            imageUrl: String?
        ): OneSignalPayloadData {
            val additionalData = JSONObject()
            additionalData.put("type", chatType)

            val notificationBuilder = OSNotification.OSNotificationBuilder()
                .setNotificationId(System.nanoTime().toString())
                .setBody(body)
                .setAdditionalData(additionalData)
            if (hasText(imageUrl)) {
                notificationBuilder.setBigPicture(imageUrl)
            }
            val notification = notificationBuilder.build()

            return OneSignalPayloadData(context, notification)
        }
    }
}
