/*
 * One click listener whose index decides how payload is cast and used: a callback taking the view,
 * an optional no-argument callback, the action of MessageInputVisibilityData, or dismissing an
 * ImageDialog.
 */
package se.elvivel.android.ui.chatview

import android.view.View
import se.elvivel.android.ui.chatcreation.ImageDialog

class ChatViewClickListener(
    private val payload: Any?,
    private val index: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (index) {
            0 -> (payload as (View?) -> Unit).invoke(view)
            // A null payload here makes the click a no-op.
            1 -> (payload as (() -> Unit)?)?.invoke()
            2 -> (payload as ChatViewModel.MessageInputVisibilityData).actionOnClick?.invoke()
            else -> (payload as ImageDialog).dismiss()
        }
    }
}
