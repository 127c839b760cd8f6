/*
 * Holds the notification settings state that the fragment observes: the chosen notification sound,
 * the message-remind switch and the in-chat-sounds switch. Each value is read once from the sound
 * manager or the stored settings when the view model is built. Error messages are sent as one-shot
 * events.
 */
package se.elvivel.android.ui.appsettings.notification

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import se.mitarix.utils.livedata.MutableEventLiveData
import androidx.lifecycle.ViewModel
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.util.NotificationSoundManager

class NotificationAppSettingsViewModel(
    val appSettingsManager: AppSettingsManager,
    val notificationSoundManager: NotificationSoundManager,
    val resourceProvider: ResourceProvider,
) : ViewModel() {
    val errorMessage = MutableEventLiveData<String>()
    /**
     * This is built once at construction, and the fragment replaces it after a new ringtone is
     * picked.
     */
    val currentSound: MutableLiveData<CurrentNotificationSoundData> =
        notificationSoundManager.let {
            val defaultSoundUri = it.getDefaultSoundUri()
            val ringtoneTitle = it.getRingtoneTitle(it.getDefaultSoundUri())
            MutableLiveData(CurrentNotificationSoundData(defaultSoundUri, ringtoneTitle))
        }
    val messageRemindEnabled =
        appSettingsManager.settings.let {
            MutableLiveData(it.getBoolean("message_remind_enabled", true))
        }
    val inChatSoundsEnabled =
        appSettingsManager.settings.let {
            // The setting is stored as a Long, and only a stored value of 1 reads as enabled.
            MutableLiveData(it.getLong(1L, "in_chat_sounds_enabled") == 1L)
        }

    data class CurrentNotificationSoundData(
        val currentRingtoneUri: Uri?,
        val currentRingtoneName: String,
    )
}
