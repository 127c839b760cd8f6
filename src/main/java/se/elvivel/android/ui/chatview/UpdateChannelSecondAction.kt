/*
 * Each call posts a fresh Event on updateAppEvent, the same signal that UpdateChannelFirstAction
 * sends.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.Event

internal class UpdateChannelSecondAction(private val viewModel: ChatViewModel) : () -> Unit {

    override fun invoke() {
        viewModel.updateAppEvent.postValue(Event(Unit))
    }
}
