package se.elvivel.android.ui.misc

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import se.elvivel.android.R

/**
 * Play/pause toggle of the audio players: checked while playing, showing the pause icon, else the
 * play icon.
 */
class PlayPauseCheckBoxButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatCheckBox(context, attrs) {

    init {
        setButtonDrawable(R.drawable.play_pause_selector)
    }

    fun setIsPlaying(isPlaying: Boolean) {
        isChecked = isPlaying
    }
}
