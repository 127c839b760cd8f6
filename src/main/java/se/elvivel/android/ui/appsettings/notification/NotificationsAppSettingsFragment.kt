/*
 * Shows and edits the notification settings, sharing the view model with the host activity. Each
 * LiveData value is rendered into a settings row, and each switch change is written to the
 * settings store before the LiveData is updated. Tapping the sound row opens the system ringtone
 * picker with request code 50. onActivityResult then stores the picked URI and rebuilds the
 * current sound, or posts an error that appears as a toast.
 */
package se.elvivel.android.ui.appsettings.notification

import android.app.Activity
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsNotificationsBinding
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment

class NotificationsAppSettingsFragment : BaseAppSettingFragment(R.layout.fragment_appsettings_notifications) {
    /**
     * The view model is scoped to the activity, so the sound state outlives this fragment's view.
     */
    private val viewModel by sharedViewModel<NotificationAppSettingsViewModel>()
    private val viewBinding by viewBinding(FragmentAppsettingsNotificationsBinding::bind)

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Only OK results for request code 50 with a non-null intent are handled, so cancelled
        // picks change nothing.
        if (intent != null && resultCode == Activity.RESULT_OK && requestCode == 50) {
            val ringtoneUri = intent.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

            viewModel.run {
                // A null URI is what the picker returns for its silent entry; it is not stored,
                // and the user gets an error toast instead.
                if (ringtoneUri != null) {
                    // Resolving the ringtone can throw SecurityException for a URI the app may not
                    // read; the exception is reported and the stored URI is left unchanged.
                    try {
                        // Only store the URI if it resolves to a ringtone
                        if (notificationSoundManager.getRingtone(ringtoneUri) != null) {
                            notificationSoundManager.prefs.putString("default_notification_uri", ringtoneUri.toString())
                        }
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                        ExceptionReporter.report(null, e)
                    }
                    // This runs even when storing failed, so the row shows whatever the sound
                    // manager now returns as the default, which is not necessarily the picked URI.
                    currentSound.value =
                        notificationSoundManager.let {
                            NotificationAppSettingsViewModel.CurrentNotificationSoundData(
                                it.getDefaultSoundUri(),
                                it.getRingtoneTitle(it.getDefaultSoundUri()),
                            )
                        }
                } else {
                    errorMessage.postEvent(resourceProvider.getString(R.string.notification_sound_not_set))
                }
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.run {
            // The click listener is rebound on each emission, so the picker opens with the latest
            // current URI preselected.
            currentSound.observe(viewLifecycleOwner, NotNullObserver { data ->
                viewBinding.settingNotificationSound.setOnClickListener {
                    val currentRingtoneUri = data.currentRingtoneUri
                    val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.main_chat_new_message_sound))
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentRingtoneUri)
                    startActivityForResult(intent, 50)
                }

                viewBinding.settingNotificationSound.setDescription(data.currentRingtoneName)
            })

            messageRemindEnabled.observe(viewLifecycleOwner, NotNullObserver {
                viewBinding.settingMessageRemind.setSwitchValue(it)
            })

            inChatSoundsEnabled.observe(viewLifecycleOwner, NotNullObserver {
                viewBinding.settingInChatSounds.setSwitchValue(it)
            })

            errorMessage.observe(viewLifecycleOwner, EventObserver {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            })
        }

        setupToolbar(viewBinding.toolbar.toolbarView)

        // The setting is written first and then mirrored into the LiveData, whose observer sets
        // the switch to the same value.
        viewBinding.settingMessageRemind.setOnSwitchChangeListener { value ->
            viewModel.run {
                appSettingsManager.settings.putBoolean("message_remind_enabled", value)
                messageRemindEnabled.value = value
            }
        }

        viewBinding.settingInChatSounds.setOnSwitchChangeListener { value ->
            viewModel.run {
                // The value is stored as 1 or 0 to match how the view model reads it back.
                appSettingsManager.settings.putLong(if (value) 1L else 0L, "in_chat_sounds_enabled")
                inChatSoundsEnabled.value = value
            }
        }
    }

    companion object
}
