/*
 * Replaces the message input's contents with the MentionsEditable text emitted by the view model.
 */
package se.elvivel.android.ui.chatview

import com.linkedin.android.spyglass.mentions.MentionsEditable

class SetInputTextObserver(private val activity: ChatViewActivity) : (MentionsEditable) -> Unit {
    override fun invoke(text: MentionsEditable) {
        activity.viewBinding.inputMessage.setText(text)
    }
}
