/*
 * Runnable whose index picks what to scroll: index 0 scrolls the dialog's morse input to its right
 * end, and any other index scrolls the messages list to its last item. The target is held as
 * KeyEvent.Callback and cast to the type that matches its index.
 */
package se.elvivel.android.ui.chatview

import android.view.KeyEvent
import android.view.View

class ScrollToEndRunnable(
    private val view: KeyEvent.Callback,
    private val index: Int
) : Runnable {

    override fun run() {
        when (index) {
            0 -> {
                val dialog = view as AddAttachmentOverlayDialog
                // Scroll the morse input to its end
                dialog.viewBinding.inputMorseLayout.morseScrollView.fullScroll(View.FOCUS_RIGHT)
            }
            else -> {
                // Scroll down
                val messagesView = view as MessagesRecyclerListView
                // With no adapter or no items nothing scrolls, which avoids position -1; e.g. 10
                // items scroll to position 9.
                if (messagesView.adapter != null && messagesView.adapter!!.itemCount > 0) {
                    messagesView.scrollToPosition(messagesView.adapter!!.itemCount - 1)
                }
            }
        }
    }
}
