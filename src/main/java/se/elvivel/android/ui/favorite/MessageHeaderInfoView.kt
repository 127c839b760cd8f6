/*
 * A header view shown with a message. It inflates its own layout into itself, binds it, and offers
 * setters for the date, reminder and pinned-message texts plus a switch for the detail views.
 */
package se.elvivel.android.ui.favorite

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import se.mitarix.utils.dpToPx
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewMessageHeaderInfoBinding
import se.elvivel.android.ui.common.image.SupertextAvatarView

/**
 * JvmOverloads generates the (Context) and (Context, AttributeSet) constructors, the second being
 * the one XML inflation uses; the style attribute is always 0.
 */
class MessageHeaderInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {

    private val binding: ViewMessageHeaderInfoBinding

    val viewBinding: ViewMessageHeaderInfoBinding get() = binding

    val avatarView: SupertextAvatarView get() = binding.smallAvatar

    init {
        // Inflating with this view as root attaches the layout's children directly, which is why
        // the binding is bound to this view.
        LayoutInflater.from(context).inflate(R.layout.view_message_header_info, this)
        binding = ViewMessageHeaderInfoBinding.bind(this)
        // Only a bottom padding of 5 dp, converted to pixels for the device density, is applied.
        setPadding(0, 0, 0, 5.dpToPx(context))
    }

    /**
     * Shows or hides the sender, chat name, date, avatar and sender-to-chat image together. The
     * reminder and pinned-message texts keep their visibility.
     */
    fun setDetailsVisible(visible: Boolean) {
        binding.senderTextView.setVisibleOrGone(visible)
        binding.chatNameTextView.setVisibleOrGone(visible)
        binding.chatDateTextView.setVisibleOrGone(visible)
        binding.smallAvatar.setVisibleOrGone(visible)
        binding.senderToChatImageview.setVisibleOrGone(visible)
    }

    fun setChatDate(chatDate: String) {
        binding.chatDateTextView.text = chatDate
    }

    fun setReminderInfo(info: String) {
        binding.reminderInfoMessageHeader.text = info

    }

    fun setPinnedMessageText(info: String) {
        binding.pinnedMessageInfoMessageHeader.text = info
    }
}
