package se.elvivel.android.ui.chatview.messageslist.adapter

import android.view.View
import se.elvivel.android.ui.chatview.messageslist.adapter.chatbubble.RowMessageViewHolderBase

/**
 * Creates a row view holder from an inflated view, given as a lambda.
 */
fun interface ViewHolderFactory {
    fun create(view: View): RowMessageViewHolderBase
}
