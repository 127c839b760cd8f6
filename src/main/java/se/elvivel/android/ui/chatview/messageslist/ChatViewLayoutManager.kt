package se.elvivel.android.ui.chatview.messageslist

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Only H0 is overridden here, and it always returns false; everything else is LinearLayoutManager
 * behaviour.
 */
class ChatViewLayoutManager(orientation: Int) : LinearLayoutManager(orientation) {

    override fun H0() = false
}
