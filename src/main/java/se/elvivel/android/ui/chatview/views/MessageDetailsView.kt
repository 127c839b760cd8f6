/*
 * Lays out a horizontal row of message metadata: the time text, the SMS text, the favorite, pin
 * and reminder icons, and optionally a DlrView. The init block reads the colors and the
 * is_neonvibe flag from styled attributes. That flag, true by default, chooses the layout that
 * holds a DlrView. Otherwise dlrView stays null, and every DLR method returns without effect.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import se.elvivel.android.R
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageDlrDetails

class MessageDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs, 0) {
    val dlrView: DlrView?
    val timeView: TextView
    val smsView: TextView
    val favoriteIcon: ImageView
    val pinIcon: ImageView
    val reminderIcon: ImageView

    fun setMessageTime(timeString: String) {
        timeView.text = timeString
    }

    fun setMessageDlrDetails(dlrDetails: MessageDlrDetails) {
        dlrView?.setMessageDlrDetails(dlrDetails)
    }

    fun setOnDlrClickListener(listener: OnClickListener) {
        dlrView?.setOnClickListener(listener)
    }

    // Updates the DLR counter texts and their visibility
    fun updateDlrCounter(isSwedish: Boolean) {
        // Without a DlrView the counter texts do not exist, so the method returns here.
        val swedishDlr = dlrView ?: return

        // The counter shows only when all four conditions hold. For example, count 3 and total 5
        // give "3/5", while a count or total of 0 hides the counter.
        val showCounter =
            swedishDlr.showCounterSms && isSwedish && swedishDlr.dlrCount > 0 && swedishDlr.dlrTotal > 0
        swedishDlr.counterVisible = showCounter
        // The via-SMS text depends on the counter being shown. With status 2, the string resource
        // is formatted with "2" and prefixed with ", ".
        val isVia = showCounter && swedishDlr.dlrStatus > 0
        swedishDlr.txtDlrCounter.text =
            if (showCounter) swedishDlr.dlrCount.toString() + "/" + swedishDlr.dlrTotal else null
        // counterVisible was just set to showCounter, so this visibility always matches the text
        // set above.
        swedishDlr.txtDlrCounter.visibility = if (swedishDlr.counterVisible) VISIBLE else GONE
        var sms: String? = null
        if (isVia) {
            val ofviasms = swedishDlr.context.getString(R.string.dlr_whereof_via_sms)
            sms = ", " + String.format(ofviasms, swedishDlr.dlrStatus.toString())
        }
        swedishDlr.txtDlrCounterSms.text = sms
        swedishDlr.txtDlrCounterSms.visibility = if (isVia) VISIBLE else GONE
    }

    init {
        val a =
            context.obtainStyledAttributes(attrs, R.styleable.attrsGroup9)
        // The finally block recycles the TypedArray even if an inflate or lookup throws.
        try {
            // The one fallback color applies to the time, icon and DLR colors whenever the
            // attribute is absent.
            val defaultColor = Color.rgb(196, 207, 208)
            val timeTextColor = a.getColor(R.styleable.attrsGroup9_messageTimeTextColor, defaultColor)
            val iconColor = a.getColor(R.styleable.attrsGroup9_messageIconColor, defaultColor)
            val dlrTextColor = a.getColor(R.styleable.attrsGroup9_dlrTextColor, defaultColor)
            val isNeonvibe = a.getBoolean(R.styleable.attrsGroup9_is_neonvibe, true)
            if (isNeonvibe) {
                inflate(context, R.layout.view_message_details, this)
                dlrView = findViewById(R.id.dlrView2)
                // updateDlrCounter needs showCounterSms to be true, and this is the only place it
                // is set.
                dlrView?.showCounterSms = true
                dlrView?.setCounterColor(dlrTextColor)
            } else {
                inflate(context, R.layout.view_message_details_without_foo, this)
                dlrView = null
            }
            timeView = findViewById(R.id.message_time)
            smsView = findViewById(R.id.message_sms)
            favoriteIcon = findViewById(R.id.message_favorite_icon)
            pinIcon = findViewById(R.id.message_pin_icon)
            reminderIcon = findViewById(R.id.message_reminder_icon)
            // The SMS text takes the time color; it has no attribute of its own.
            timeView.setTextColor(timeTextColor)
            smsView.setTextColor(timeTextColor)
            ImageViewCompat.setImageTintList(favoriteIcon, ColorStateList.valueOf(iconColor))
            ImageViewCompat.setImageTintList(reminderIcon, ColorStateList.valueOf(iconColor))
            ImageViewCompat.setImageTintList(pinIcon, ColorStateList.valueOf(iconColor))
        } finally {
            a.recycle()
        }
        orientation = HORIZONTAL
    }
}
