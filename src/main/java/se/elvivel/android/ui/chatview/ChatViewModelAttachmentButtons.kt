/*
 * Builds the attachment-button configuration for the chat input and returns it in a new
 * MutableLiveData. Each flag is read once, when invoke runs, and nothing here updates the LiveData
 * afterwards, so it holds a snapshot. Most flags come from the supertext remote-config backend,
 * checked together with the debug settings. Morse, location and poll buttons follow their own
 * rules.
 */
package se.elvivel.android.ui.chatview

import androidx.lifecycle.MutableLiveData
import se.elvivel.android.domain.RemoteConfigSupertextBackend

internal class ChatViewModelAttachmentButtons(private val viewModel: ChatViewModel) : Function0<MutableLiveData<AttachmentButtonsConfig>> {
    /**
     * Each call creates a separate LiveData, so two callers never share one instance.
     */
    override fun invoke(): MutableLiveData<AttachmentButtonsConfig> =
        viewModel.featureGate.run {
            MutableLiveData<AttachmentButtonsConfig>().apply {
                // Location needs both the remote flag and available Play Services. The poll button
                // needs message reactions enabled and is always off in comments chats.
                value = 
                    AttachmentButtonsConfig(
                        audioEnabled =
                            remoteConfigSupertextBackend.isFeatureEnabled(
                                debug,
                                RemoteConfigSupertextBackend.ALLOW_SEND_AUDIO.key
                            ),
                        yoEnabled =
                            remoteConfigSupertextBackend.isFeatureEnabled(
                                debug,
                                RemoteConfigSupertextBackend.ALLOW_SEND_YO.key
                            ),
                        filesEnabled =
                            remoteConfigSupertextBackend.isFeatureEnabled(
                                debug,
                                RemoteConfigSupertextBackend.ALLOW_SIMPLE_ATTACHMENTS.key
                            ),
                        // A forced debug value takes precedence over the remote config value
                        morseEnabled = (
                            if (debug.isFeatureForced("show_send_morse_audio")) {
                                debug.getForcedLong("show_send_morse_audio")
                            } else {
                                // Whichever branch supplies the number, morse is enabled only when
                                // it equals exactly 1. A value of 0 or 2 leaves it off.
                                remoteConfig.showSendMorseAudio
                            }
                            ) == 1L,
                        locationEnabled =
                            remoteConfigSupertextBackend.isFeatureEnabled(
                                debug,
                                RemoteConfigSupertextBackend.ALLOW_LOCATION_SHARE_V2.key
                            ) &&
                                viewModel.playServicesUtility.isPlayServicesAvailable,
                        mvpPollEnabled = isMessageReactionsEnabled() && !viewModel.chatViewType.isCommentsChat()
                    )
            }
        }
}
