/*
 * Posts the current chat's id as a chatTitle event; currentChat must be non-null when invoked.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent

internal class ChatViewModelRefreshTitle(private val viewModel: ChatViewModel) : Function0<Unit> {
    override fun invoke() {
        viewModel.chatTitle.postEvent(viewModel.currentChat!!.id)
    }
}
