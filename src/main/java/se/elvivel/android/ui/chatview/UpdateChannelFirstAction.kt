/*
 * Each call posts a fresh Event on updateAppEvent, and because it uses postValue it may run off
 * the main thread.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event

internal class UpdateChannelFirstAction(private val viewModel: ChatViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.updateAppEvent.postValue(Event(Unit))
    }
}
