package se.elvivel.android.ui.chatview.composemessage

import android.view.View

class InputMessageClickListener(
    val view: InputMessageView,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Action codes: 1 emoji, 2 attach, 0 send or mic, and any other value media.
        when (action) {
            1 -> {
                view.actionsListener?.onEmojiClick()
            }
            2 -> {
                view.actionsListener?.onAttachClick()
            }
            0 -> {
                // One button does both jobs. It starts recording only outside SMS mode, with
                // nothing typed and not locked. Otherwise it sends.
                if (!view.isSmsMode && view.isEmptyTypedMessageMode && !view.isLocked) {
                    view.actionsListener?.onMicClick()
                } else {
                    view.actionsListener?.onSendClick()
                }
            }
            else -> {
                view.actionsListener?.onMediaClick()
            }
        }
    }
}
