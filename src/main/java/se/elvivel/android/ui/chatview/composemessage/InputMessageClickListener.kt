/*
 * Turns a click on a compose-bar control into one call on the view's listener, chosen by the fixed
 * action code given when the listener is built.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.view.View

class InputMessageClickListener(
    val view: InputMessageView,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Action codes: 1 camera, 2 attach, 0 send or mic, and any other value media.
        when (action) {
            1 -> {
                view.actionsListener?.onPhotoClicked()
            }
            2 -> {
                view.actionsListener?.onAttachClicked()
            }
            0 -> {
                // The mic is used only outside SMS mode, with nothing typed and no lock; for
                // example, SMS mode with an empty message still calls send.
                if (!view.isSmsMode && view.isEmptyTypedMessageMode && !view.isLocked) {
                    view.actionsListener?.onMicClicked()
                } else {
                    view.actionsListener?.onSendClicked()
                }
            }
            else -> {
                view.actionsListener?.onMediaClicked()
            }
        }
    }
}
