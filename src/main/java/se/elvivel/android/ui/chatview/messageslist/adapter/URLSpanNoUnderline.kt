package se.elvivel.android.ui.chatview.messageslist.adapter

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

/**
 * Link span drawn without an underline. Clicks are handled elsewhere, not by the span.
 */
class URLSpanNoUnderline(url: String) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Set after super, which turns underlining on, so the link keeps its colour and loses only
        // the underline.
        ds.isUnderlineText = false
    }

    override fun onClick(widget: View) {
        // Intentionally empty, the span itself does not handle clicks
    }
}
