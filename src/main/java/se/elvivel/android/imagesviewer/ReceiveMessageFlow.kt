/*
 * Turns a message flow into a Boolean flow: for each message, it calls loadImage on the view model
 * and then emits true, so loading runs only while collected.
 */
package se.elvivel.android.imagesviewer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.domain.message.Message

internal class ReceiveMessageFlow(
    private val source: Flow<Message>,
    private val viewModel: ImageVisualizerViewModel
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { message ->
            viewModel.loadImage(message)
            collector.emit(value = true)
        }
    }

}
