/*
 * Builds and returns Android notification channels keyed by SupertextNotificationID, wrapping each
 * in a SupertextNotificationChannel. createChannel first asks NotificationManager for an existing
 * channel with the key and builds a new one only if none exists. A new channel is either silent at
 * low importance or audible at default importance, with an optional custom sound on top. The three
 * helper methods each derive an ID and a name, and each passes lowImportance = false and no custom
 * sound.
 */
package se.elvivel.android.communication.notifications

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import androidx.annotation.RequiresApi
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.NotificationModule

@RequiresApi
class NotificationChannelProvider(
        application: Application
) {
    val context: Context = application

    fun createChannel(notificationId: SupertextNotificationID, channelName: String?, lowImportance: Boolean, stxtSound: Uri?): SupertextNotificationChannel {
        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // A channel that already exists is returned unchanged, so channelName, lowImportance and
        // stxtSound take effect only on the first call for a given key.
        var dangerousNotificationChannel = notificationService.getNotificationChannel(notificationId.key)

        if (dangerousNotificationChannel == null) {
            // A null or blank name falls back to BuildValues.buildName; for example, channelName "
            // " gives the build name as the channel title.
            val channelDescription = if (channelName.isNullOrBlank()) BuildValues.buildName else channelName
            // The low-importance branch turns off lights, vibration and sound and hides content on
            // the lock screen.
            dangerousNotificationChannel = if (lowImportance) {
                NotificationChannel(notificationId.key, channelDescription, NotificationManager.IMPORTANCE_LOW)
                        .apply {
                            name = channelDescription
                            setShowBadge(true)
                            enableLights(false)
                            enableVibration(false)
                            importance = NotificationManager.IMPORTANCE_LOW
                            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                            setSound(null, null)
                        }
            } else {
                // The default branch uses the module's LED colour and vibration pattern and the
                // system default notification sound, and turns off bubbles and Do Not Disturb
                // bypass.
                NotificationChannel(notificationId.key, channelDescription, NotificationManager.IMPORTANCE_DEFAULT)
                        .apply {
                            name = channelDescription
                            setShowBadge(true)
                            lightColor = NotificationModule.LED_COLOR
                            vibrationPattern = NotificationModule.VIBRATION_PATTERN
                            val audioAttributes = AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                    .build()
                            setSound(
                                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                                    audioAttributes
                            )
                            importance = NotificationManager.IMPORTANCE_DEFAULT
                            setAllowBubbles(false)
                            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                            setBypassDnd(false)
                        }
            }

            // A custom sound replaces whatever sound the chosen branch set, even the null sound of
            // the low-importance branch, and it uses USAGE_NOTIFICATION rather than the ringtone
            // usage.
            if (stxtSound != null) {
                val audioAttr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                dangerousNotificationChannel.setSound(stxtSound, audioAttr)
            }

            // Only a newly built channel is registered here; an existing one is never
            // re-registered.
            notificationService.createNotificationChannel(dangerousNotificationChannel)
        }

        // Both paths return a wrapper around the same context, manager and channel.
        return SupertextNotificationChannel(context, notificationService, dangerousNotificationChannel)
    }

    fun getChannelForChat(chat: Chat): SupertextNotificationChannel {
        // Chats of type 9 get a "#" prefix, so a displayName of "news" becomes "#news"; other
        // types use the name as is.
        val channelName =
                if (chat.type == 9) "#" + chat.displayName
                else chat.displayName
        val notificationId: SupertextNotificationID =
                SupertextNotificationID.forChat(chat.id)
        return createChannel(notificationId, channelName, lowImportance = false, stxtSound = null)
    }

    /**
     * Uses the same ID scheme as getChannelForChat, so both methods share one channel per chat. A
     * null channelName falls back to the build name.
     */
    fun getChannelForChatId(chatId: ChatID, channelName: String?): SupertextNotificationChannel {
        val notificationId: SupertextNotificationID =
                SupertextNotificationID.forChat(chatId)
        return createChannel(notificationId, channelName, lowImportance = false, stxtSound = null)
    }

    /**
     * The summary channel is keyed by UNREAD_SUMMARY_ID and takes its name from a string resource.
     */
    fun getDefaultChannel(): SupertextNotificationChannel = createChannel(
            SupertextNotificationID.UNREAD_SUMMARY_ID,
            context.getString(R.string.notif_unread_messages),
            lowImportance = false,
            stxtSound = null
    )
}
