/*
 * Supplies the sent and received text-message layouts to AttachmentSentReceivedBase. Each factory
 * inflates its layout without attaching it, adds it as a child of this view, and returns the
 * generated binding for that child.
 */
package se.elvivel.android.ui.chatview.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewTextMessageReceivedBinding
import se.elvivel.android.databinding.ViewTextMessageSentBinding

class TextMessageDataView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AttachmentSentReceivedBase<ViewTextMessageSentBinding, ViewTextMessageReceivedBinding>(
    context, attrs, 0, 0
) {
    override fun createSentBinding(): ViewTextMessageSentBinding {
        // Passing this as the parent still produces matching layout params, even though
        // attachToRoot is false. addView then attaches the child exactly once.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_text_message_sent, this, false)
        addView(view)
        return ViewTextMessageSentBinding.bind(view)
    }

    override fun createReceivedBinding(): ViewTextMessageReceivedBinding {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_text_message_received, this, false)
        addView(view)
        return ViewTextMessageReceivedBinding.bind(view)
    }
}
