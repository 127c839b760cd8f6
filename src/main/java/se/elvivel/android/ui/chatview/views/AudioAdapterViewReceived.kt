/*
 * Received-message audio row: it inflates its own layout into itself and answers each base-class
 * getter with a child from the view binding, so all behaviour stays in AudioAdapterView.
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
import se.elvivel.android.databinding.AudioReceiveRowLayoutBinding
import se.elvivel.android.ui.misc.PlayPauseCheckBoxButtonView

class AudioAdapterViewReceived @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AudioAdapterView(context, attrs, 0) {

    /**
     * Assigned once in init and never null afterwards; every getter reads from it.
     */
    private val viewBinding: AudioReceiveRowLayoutBinding

    init {
        // Passing this as root attaches the inflated views as children of this row.
        LayoutInflater.from(context)
            .inflate(R.layout.audio_receive_row_layout, this)
        // Binding to this rather than to a separate root works because the views were just added
        // as its children.
        this.viewBinding = AudioReceiveRowLayoutBinding.bind(this)
    }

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
