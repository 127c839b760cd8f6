/*
 * Shows a message's delivery state as a tick icon chosen from delivered and read counts, next to
 * counter texts and a warning icon tinted in one color. The constructor inflates the layout, reads
 * a color and an SMS-counter flag from XML attributes, then tints the counters and the warning.
 * setMessageDlrDetails stores the counts and picks the sent, delivered or read icon. A change to
 * read from another icon runs a flip out to edge-on and back, and the current icon's resource id
 * is kept in the tick view's tag so that check can read it.
 */
package se.elvivel.android.ui.chatview.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails

class DlrView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var dlrStatus = 0
    var dlrCount = 0
    var dlrTotal = 0

    var showCounterSms = false
    var counterVisible = false

    val txtDlrCounter: TextView
    val txtDlrCounterSms: TextView
    val txtDlrTickMark: ImageView
    val dlrWarning: ImageView

    /**
     * Turns the tick to 90 degrees about its vertical axis, edge-on, so the drawable can be
     * swapped while unseen; it is shorter than the show step.
     */
    private val tickMarkAnimationHide by lazy {
        ObjectAnimator.ofFloat(txtDlrTickMark, "rotationY", 0f, 90f).apply {
            duration = 100L
            interpolator = AccelerateDecelerateInterpolator()
        }
    }
    /**
     * Brings the tick back from edge-on to flat after the new drawable is set.
     */
    private val tickMarkAnimationShow by lazy {
        ObjectAnimator.ofFloat(txtDlrTickMark, "rotationY", 90f, 0f).apply {
            duration = 250L
            interpolator = AccelerateDecelerateInterpolator()
        }
    }

    init {
        View.inflate(this.context, R.layout.view_dlr, this)

        // Default tint used when the XML attributes give no color.
        var fontColor = Color.rgb(196, 207, 208)

        // Index 0 is read as the color and index 1 as the SMS counter flag; recycling in finally
        // frees the array even if a read throws.
        val typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.attrsGroup5)
        try {
            fontColor = typedArray.getColor(0, fontColor)
            showCounterSms = typedArray.getBoolean(1, false)
        } finally {
            typedArray.recycle()
        }

        txtDlrTickMark = findViewById(R.id.message_dlr_tickmark)
        dlrWarning = findViewById(R.id.dlr_warning)
        txtDlrCounter = findViewById(R.id.message_dlr_counter)
        txtDlrCounterSms = findViewById(R.id.message_dlr_counter_sms)

        setCounterColor(fontColor)

        // Layout preview has no message data, so the read icon is shown as a sample.
        if (isInEditMode) {
            setTickmarkDrawableFromId(R.drawable.ic_dlr_tick_read)
        }
    }

    // The drawable id is kept in the tag so the current icon can be compared later
    private fun setTickmarkDrawableFromId(drawableRes: Int) {
        txtDlrTickMark.setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
        txtDlrTickMark.tag = drawableRes
    }

    fun setCounterColor(fontColor: Int) {
        txtDlrCounter.setTextColor(fontColor)
        txtDlrCounterSms.setTextColor(fontColor)
        dlrWarning.setColorFilter(fontColor)
    }

    fun setMessageDlrDetails(dlr: MessageDlrDetails) {
        dlrCount = dlr.countDelivered

        dlrTotal = dlr.total
        dlrStatus = dlr.viaSms

        // Read is only checked once something is delivered. Example with total 3: countDelivered 0
        // gives sent; countDelivered 2 and countRead 1 gives delivered; countDelivered 3 and
        // countRead 3 gives read.
        if (dlrCount > 0) {
            if (dlr.countRead >= dlrTotal) {
                // Flip to the read icon unless it is already shown
                if (txtDlrTickMark.tag != null && txtDlrTickMark.tag as Int != R.drawable.ic_dlr_tick_read) {
                    // Drops the end listener of an earlier flip so only one swap-and-show runs
                    // when this hide ends.
                    tickMarkAnimationHide.removeAllListeners()
                    // The swap happens at the end of the hide step, while the tick is edge-on.
                    tickMarkAnimationHide.doOnEnd {
                        setTickmarkDrawableFromId(R.drawable.ic_dlr_tick_read)
                        tickMarkAnimationShow.start()
                    }
                    tickMarkAnimationHide.start()
                } else {
                    setTickmarkDrawableFromId(R.drawable.ic_dlr_tick_read)
                }
            } else {
                setTickmarkDrawableFromId(R.drawable.ic_dlr_tick_delivered)
            }
        } else {
            setTickmarkDrawableFromId(R.drawable.ic_dlr_tick_sent)
        }
    }
}
