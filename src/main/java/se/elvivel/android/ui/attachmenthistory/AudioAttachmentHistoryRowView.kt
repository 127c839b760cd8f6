/*
 * A list row that shows an audio attachment's playback state by following the shared player's
 * state map while the view is attached to a window. Each emission updates the row's seek bar, play
 * button and time label for the message bound by setMessage. A row that has no bound message, or
 * whose message has no entry in the map, is left unchanged. Every attach starts a new Job on the
 * main dispatcher and every detach cancels it, so collection runs only while the view is on
 * screen. Seek bar changes go out through AudioRowSeekBarListener to the OnAudioRowListener.
 */
package se.elvivel.android.ui.attachmenthistory

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.databinding.AudioAttachmentHistoryViewBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.repository.Repository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext

class AudioAttachmentHistoryRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs, 0), CoroutineScope {
    /**
     * Set in onAttachedToWindow, and coroutineContext reads it, so the scope cannot be used before
     * the first attach.
     */
    lateinit var job: Job
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job
    private val audioPlayerLazy: Lazy<MessageAudioPlayer> = KoinJavaComponent.inject(MessageAudioPlayer::class.java)
    val messageAudioPlayer: MessageAudioPlayer get() = audioPlayerLazy.value
    var messageAndChatData: Repository.MessageAndChatData? = null

    /**
     * Formats milliseconds as minutes and seconds; using UTC keeps the local offset out of the
     * result, so 75000 ms shows as 1:15.
     */
    val simpleDateFormat = SimpleDateFormat("m:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private val viewBinding: AudioAttachmentHistoryViewBinding

    init {
        viewBinding = AudioAttachmentHistoryViewBinding.inflate(LayoutInflater.from(context), this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        job = Job()

        launch {
            messageAudioPlayer.playerMapState.collect { playerMap ->
                val messageAndChatData = this@AudioAttachmentHistoryRowView.messageAndChatData
                // The bound message is read again on each emission, so a row rebound by setMessage
                // follows its new message from the next state change.
                if (messageAndChatData != null) {
                    val message = messageAndChatData.message
                    val playerData = playerMap[message.messageIds.id]
                    if (playerData != null) {
                        val isActive = playerData.isPlaying
                        val isStopped = playerData.isStopped
                        val timeMilliseconds = playerData.timeMilliseconds
                        viewBinding.run {
                            // The indicator shows while the message is playing or paused part-way
                            // through, and hides only when playback is stopped and not playing.
                            audioIndicator.setVisibleOrGone(isActive || !isStopped)
                            val audioAttachment = message.asAudio()
                            playPauseCheckBox.setIsPlaying(isActive)
                            (if (!isActive && isStopped) {
                                // In the stopped, idle case the label shows how long ago the
                                // message was received, and the null result leaves the seek bar
                                // progress as it was.
                                playPositionTextView.text = DateUtils.getRelativeTimeSpanString(message.receivedAt.millis).toString()
                                null
                            } else {
                                val duration = audioAttachment.duration
                                // Otherwise the label shows the current position capped at the
                                // clip length, so 95000 ms in a 90000 ms clip shows 1:30; a
                                // stopped state that is still playing shows the full duration.
                                val value = (if (isStopped) duration else timeMilliseconds).coerceAtMost(duration)
                                playPositionTextView.text = simpleDateFormat.format(Date(value))
                                // A stopped playback resets the indicator to the start
                                if (!isStopped) value.toInt() else 0
                            })?.let {
                                // Progress is set to the raw millisecond count.
                                audioIndicator.progress = it
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the row to a message; seek bar changes reach listener tagged with that message.
     */
    fun setMessage(data: Repository.MessageAndChatData, listener: OnAudioRowListener) {
        messageAndChatData = data
        // Replaces any earlier listener, so seeks on a recycled row report the newly bound
        // message.
        viewBinding.audioIndicator.setOnSeekBarChangeListener(AudioRowSeekBarListener(listener, data.message))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the player-state collection started on attach; the next attach creates a new Job.
        job.cancel()
    }

    fun interface OnAudioRowListener {
        fun onSeekBarProgressChanged(message: Message, seekBar: SeekBar, progress: Int, fromUser: Boolean)
    }
}
