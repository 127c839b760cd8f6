/*
 * A popup of reaction emojis shown beside a chat message. setUpAdapter fills a horizontal list
 * with either the thumb set (poll messages) or the full set, marking users who already reacted.
 * showAtAnchor measures the popup, places it left or right by message ownership, and picks a
 * vertical offset from the room above and below the anchor. Choosing an emoji dismisses the popup
 * before the callback runs.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.communication.model.isPollMessage
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.reactions.ReactionsPopUpListAdapter
import se.elvivel.android.util.allReactionEmojis
import se.elvivel.android.util.thumbReactionEmojis
import se.elvivel.android.util.ScreenSize

/** @suppress **/
class ReactionPopUp(
    val context: Context,
    private val onReactionSelected: (emoji: String) -> Unit
) : PopupWindow(context) {

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_selector_item_action, null, false)
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable(context.resources, ""))
    }

    fun setUpAdapter(message: Message?) {
        val reactionUsers = message?.findReactionUsers()
        // A null message gets the full emoji set and null reaction users.
        val emojis =
            if (message != null && message.isPollMessage()) {
                thumbReactionEmojis
            } else {
                allReactionEmojis
            }
        // Dismissing first means the popup is already closed when the caller handles the
        // selection.
        val adapter = ReactionsPopUpListAdapter(emojis, reactionUsers) { emoji ->
            dismiss()
            onReactionSelected(emoji)
        }
        val listView = contentView.findViewById<RecyclerView>(R.id.reaction_recycler_view)
        val params = listView.layoutParams
        // The list is two thirds of the screen width, divided first as integers, so a width of
        // 1080 gives 360 * 2 = 720.
        params.width = ((ScreenSize.getInstance(context).width / 3) * 2)
        listView.layoutParams = params
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        listView.adapter = adapter
    }

    fun showAtAnchor(view: View, itemView: RecyclerView, message: Message) {
        setUpAdapter(message)
        // Own messages get a right-aligned popup, others a left-aligned one.
        val popUpPosition = if (message.isOwnMessage()) PopUpPosition.RIGHT_POSITION else PopUpPosition.LEFT_POSITION
        val anchorRect = Rect()
        view.getDrawingRect(anchorRect)
        // Converts the anchor's bounds into the list's coordinates, so top and bottom can be
        // compared with the list height.
        itemView.offsetDescendantRectToMyCoords(view, anchorRect)

        // Measuring with UNSPECIFIED yields the popup's natural size before it is shown, needed
        // for the offsets below.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val x = when (popUpPosition) {
            PopUpPosition.LEFT_POSITION -> 0
            PopUpPosition.RIGHT_POSITION -> ScreenSize.getInstance(context).width - contentView.measuredWidth
        }

        // Offsets are relative to the anchor's bottom, where showAsDropDown places the popup by
        // default.
        val y = when {
            // Too little room both below and above: the popup is centred on the anchor, for
            // example height 200 and anchor 100 gives -(300) / 2 = -150.
            itemView.height - anchorRect.bottom <
                    contentView.measuredHeight
                    && anchorRect.top <
                    contentView.measuredHeight ->
                -(contentView.measuredHeight + view.height) / 2
            // Too little room above only, so the popup drops below the anchor.
            anchorRect.top <
                    contentView.measuredHeight ->
                0
            else ->
                -(contentView.measuredHeight + view.height)
        }

        // Gravity.START aligns the x offset with the anchor's start edge.
        PopupWindowCompat.showAsDropDown(this, view, x, y, Gravity.START)
    }

    enum class PopUpPosition {
        LEFT_POSITION, RIGHT_POSITION
    }
}
