/*
 * Shows an image thumbnail with two overlay icons, a message icon and a play icon, which callers
 * switch on and off. The constructor inflates the layout and binds the three views by id. Each
 * setter turns its overlay between visible and gone.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import se.elvivel.android.R
import se.mitarix.utils.setVisibleOrGone

class GroupedImageThumbnailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Declared var, so callers may replace this reference, while the two icons stay fixed.
     */
    var image: ImageView
    val messageIcon: AppCompatImageView
    val playIcon: AppCompatImageView

    init {
        View.inflate(context, R.layout.view_grouped_image_thumbnail, this)

        image = findViewById(R.id.image)

        messageIcon = findViewById(se.elvivel.android.R.id.icon_mgs)
        playIcon = findViewById(se.elvivel.android.R.id.icon_play)

    }

    fun setMessageIconVisibility(visible: Boolean) {
        messageIcon.setVisibleOrGone(visible)
    }

    fun setPlayIconVisibility(visible: Boolean) {
        playIcon.setVisibleOrGone(visible)
    }
}
