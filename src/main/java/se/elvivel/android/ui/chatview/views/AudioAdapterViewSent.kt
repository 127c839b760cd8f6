/*
 * Sent-message audio row: it inflates its layout into itself and returns the binding's children
 * from the getters that AudioAdapterView needs, so playback display logic stays in the base class.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import kotlin.jvm.JvmOverloads
import se.elvivel.android.R
import se.elvivel.android.databinding.AudioSentRowLayoutBinding
import se.elvivel.android.ui.misc.PlayPauseCheckBoxButtonView

class AudioAdapterViewSent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AudioAdapterView(context, attrs, 0) {


    /**
     * Inflating with this as root attaches the views here, and binding the returned root resolves
     * the children. The binding is set only after the base constructor returns, so the getters
     * must not be reached from that constructor.
     */
    private val viewBinding = AudioSentRowLayoutBinding.bind(
        LayoutInflater.from(context).inflate(R.layout.audio_sent_row_layout, this)
    )

    override fun getSeekBar(): AppCompatSeekBar {
        return viewBinding.audioIndicator
    }

    override fun getAudioTimer(): TextView {
        return viewBinding.audioTimer
    }

    override fun getAudioTypeIcon(): AppCompatImageView {
        return viewBinding.iconAudioType
    }

    override fun getMessageDetails(): MessageDetailsView {
        return viewBinding.messageDetails
    }

    override fun getPlayButton(): PlayPauseCheckBoxButtonView {
        return viewBinding.audioPlayButton
    }

    override fun getProgress(): ChatCircleProgressView {
        return viewBinding.circleProgressAudio
    }

}
