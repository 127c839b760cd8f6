/*
 * Resolves each emitted string resource ID and sets the text as the message input's hint.
 */
package se.elvivel.android.ui.chatview

private class EditTextHintObserver(private val activity: ChatViewActivity):(Int)->Unit{
    override fun invoke(hintRes: Int) {
        activity.viewBinding.inputMessage.editTextHint = activity.getString(hintRes)
    }
}
