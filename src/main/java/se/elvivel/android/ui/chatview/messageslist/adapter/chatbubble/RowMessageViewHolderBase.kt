package se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message

/**
 * Base view holder for all message rows types
 */
open class RowMessageViewHolderBase(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    @JvmField
    var message: Message? = null

    /**
     * Null when the row layout has no R.id.content_container, because findViewById returns null
     * rather than throwing.
     */
    @JvmField
    val contentContainer = itemView.findViewById<ViewGroup>(R.id.content_container)

    /** The highlight fade running on this row, kept so it outlives the runnable that starts it. */
    var highlightAnimator: android.animation.ValueAnimator? = null

    var isHighlighted = false

    var animator: ValueAnimator? = null

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
