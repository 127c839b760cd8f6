/*
 * Inflates the image details box layout into this RelativeLayout and exposes the
 * MessageDetailsView found in it, so callers set time and delivery details on that child directly.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import se.elvivel.android.R

class ImageDetailsBoxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs, UNUSED_ZERO_VALUE) {
    val messageDetailsView: MessageDetailsView

    companion object {
        private const val UNUSED_ZERO_VALUE = 0
    }

    init {
        inflate(context, R.layout.view_image_details_box, this)
        messageDetailsView = findViewById(R.id.message_details_data)
    }
}
