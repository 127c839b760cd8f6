/*
 * Shows an audio message row whose seek bar, timer, play button and type icon follow a shared
 * player's state. Subclasses only hand over their child views through the abstract getters. bind
 * stores the message id and attachment and paints a starting state. While attached, a main-thread
 * coroutine collects the player's map of statuses and applies the entry keyed by id. The job is
 * created on attach and cancelled on detach, so updates reach the row only while it is in a
 * window.
 */
package se.elvivel.android.ui.chatview.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import se.elvivel.android.R
import se.elvivel.android.domain.attachments.AudioAttachment
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.player.SoundForwardPlayer
import se.elvivel.android.ui.misc.PlayPauseCheckBoxButtonView

@SuppressLint("ViewConstructor")
abstract class AudioAdapterView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) :
    ConstraintLayout(context, attrs, defStyle), CoroutineScope {

    /**
     * Turns a millisecond count into minutes and seconds, e.g. 65000 shows "1:05". UTC keeps the
     * device offset out of the result. Since m is the minute within the hour, clips of an hour or
     * more wrap.
     */
    private val timeFormat = SimpleDateFormat("m:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val messageAudioPlayer: MessageAudioPlayer by KoinJavaComponent.inject(MessageAudioPlayer::class.java)

    /**
     * Assigned only in onAttachedToWindow, so coroutineContext must not be read before the first
     * attach; an unset lateinit throws.
     */
    lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    var audioAttachment : AudioAttachment? = null

    /**
     * Key into the player's status map; until bind sets it, the default 0 is looked up.
     */
    var id = 0L

    companion object {
        private const val DEFAULT_POSITION = 0
    }

    abstract fun getSeekBar(): AppCompatSeekBar
    abstract fun getAudioTimer(): TextView
    abstract fun getAudioTypeIcon(): AppCompatImageView
    abstract fun getMessageDetails(): MessageDetailsView
    abstract fun getPlayButton(): PlayPauseCheckBoxButtonView
    abstract fun getProgress(): ChatCircleProgressView

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        job = Job()

        // Runs until job is cancelled. Emissions are ignored until bind has set an attachment, and
        // so are map entries for other ids.
        launch {
            messageAudioPlayer
                .playerMapState
                .collect { map ->
                    audioAttachment?.let {
                    map[id]?.let { audioStatus ->
                        applyStatus(it, audioStatus)
                    }
                }
            }
        }

    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ends the collection so a detached row stops taking status updates.
        job.cancel()
    }

    /**
     * Example with duration 30000: playing at 12000 sets progress 12000 and shows "0:12", while
     * stopped sets progress 0 and shows "0:30". A position past the duration is clamped to it.
     */
    fun applyStatus(attachment: AudioAttachment, audioStatus: SoundForwardPlayer.AudioStatus) {
        val isPlaying = audioStatus.isPlaying

        val isStopped = audioStatus.isStopped

        var position = audioStatus.timeMilliseconds

        getPlayButton().setIsPlaying(isPlaying)
        val duration = attachment.duration
        // A stopped clip shows its full length while the seek bar is reset
        if (isStopped) {
            position = duration
        }
        if (position > duration) {
            position = duration
        }

        getSeekBar().progress = if (isStopped) 0 else position.toInt()

        val time = timeFormat.format(Date(position))

        getAudioTimer().text = time
        getSeekBar().max = duration.toInt()
    }

    fun bind(id: Long, audioAttachment: AudioAttachment) {
        this.id = id
        this.audioAttachment = audioAttachment
        getSeekBar().setOnTouchListener(TouchBlockListener())

        // Paints a default status at once, so a reused row does not keep the previous clip's state
        // until the player emits.
        applyStatus(audioAttachment, SoundForwardPlayer.AudioStatus())

        getProgress().setMessageId(id)
        // Voice clips get the microphone icon and other audio gets the file icon.
        getAudioTypeIcon().setImageResource(if (audioAttachment.isVoice) R.drawable.ic_microphone_30 else R.drawable.ic_audio_file_01)

    }
}
