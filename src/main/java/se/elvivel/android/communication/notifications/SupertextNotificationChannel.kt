package se.elvivel.android.communication.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import se.elvivel.android.domain.chat.Chat

/**
 * A registered notification channel with the manager it lives in.
 */
class SupertextNotificationChannel(
    val context: Context,
    val notificationManager: NotificationManager,
    val channel: NotificationChannel
) {

    val channelId: String
        get() = channel.id

    /**
     * Renames the channel after the chat; a registered channel keeps its other settings.
     */
    fun updateChannelName(chat: Chat) {
        channel.name = chat.displayName
        notificationManager.createNotificationChannel(channel)
    }

    fun updateChannel(chat: Chat) {
        updateChannelName(chat)
    }

    /** Opens the system screen of this channel's settings (sound, importance). */
    fun openChannelSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        )
    }
}
