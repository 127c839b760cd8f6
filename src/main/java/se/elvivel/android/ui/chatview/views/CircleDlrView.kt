/*
 * Shows one icon for a message's delivery status. setStatus maps the three status codes to
 * drawables, and setBackground stores the chosen id and rebuilds the single child ImageView. The
 * view starts empty until a status is set.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.jvm.JvmOverloads
import se.elvivel.android.R

class CircleDlrView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {
    companion object {
        const val STATUS_SENT = 1
        const val STATUS_DELIVERED = 2
        const val STATUS_READ = 3
    }

    /**
     * 0 means no icon, and rebuildIcon then leaves the layout empty.
     */
    private var iconResId = 0

    init {
        rebuildIcon()
    }

    private fun setBackground(resId: Int) {
        iconResId = resId
        invalidate()
        rebuildIcon()
    }

    fun rebuildIcon() {
        // Children are cleared first, so repeated calls leave at most one image.
        removeAllViews()
        background = null
        gravity = Gravity.CENTER
        if (iconResId <= 0) {
            return
        }
        val image = ImageView(context)
        image.setImageResource(iconResId)
        addView(image)
    }

    fun setStatus(status: Int) {
        // Any value other than 1, 2 or 3 throws RuntimeException instead of leaving the old icon.
        when (status) {
            STATUS_SENT -> setBackground(R.drawable.ic_dlr_view_circle_sent)
            STATUS_DELIVERED -> setBackground(R.drawable.ic_dlr_view_circle_delivered)
            STATUS_READ -> setBackground(R.drawable.ic_dlr_view_circle_read)
            else -> throw RuntimeException(
                "Invalid status $status"
            )
        }
    }
}
