package se.elvivel.android.imagesviewer

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.domain.SupertextTime

/**
 * Text block of the media viewer's bottom bar: the sender or channel title, the message time, a
 * status line and the message text. Its lines are the children declared in the bar's layout.
 */
class MediaViewerTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val titleView: TextView by lazy { findViewById(R.id.message_sender_text_view) }
    private val timeView: TextView by lazy { findViewById(R.id.message_time_text_view) }
    private val statusView: TextView by lazy { findViewById(R.id.message_status_text_view) }
    private val messageView: TextView by lazy { findViewById(R.id.message_text_view) }

    var chatTitle: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    /** The message's time, shown in the short relative form. */
    var fileName: SupertextTime? = null
        set(value) {
            field = value
            timeView.text = value?.formatRelativeDateTime(context)
        }

    var statusText: String? = null
        set(value) {
            field = value
            statusView.text = value
            statusView.setVisibleOrGone(!value.isNullOrBlank())
        }

    var messageText: String? = null
        set(value) {
            field = value
            messageView.text = value
        }

    var showMessageText: Boolean? = null
        set(value) {
            field = value
            messageView.setVisibleOrGone(value == true)
        }

    fun toggleTitle(show: Boolean) {
        titleView.setVisibleOrGone(show)
        timeView.setVisibleOrGone(show)
    }
}
