/*
 * An action that publishes an empty creation result, but only when the options carry a source
 * contact. Otherwise it does nothing.
 */
package se.elvivel.android.ui.chatcreation

internal class ProcessRequestResultReturnToSource(
    private val viewModel: ChatCreationViewModel
) : () -> Unit {
    override fun invoke() {
        if (viewModel.options.sourceContact != null) {
            viewModel.chatCreationResult.value = ChatCreationResult()
        }
    }
}
