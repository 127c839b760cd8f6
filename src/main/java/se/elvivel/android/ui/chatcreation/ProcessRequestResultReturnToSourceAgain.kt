/*
 * Behaves like the plain return-to-source action: it emits an empty creation result only when a
 * source contact is set.
 */
package se.elvivel.android.ui.chatcreation

internal class ProcessRequestResultReturnToSourceAgain(
    private val viewModel: ChatCreationViewModel
) : () -> Unit {
    override fun invoke() {
        if (viewModel.options.sourceContact != null) {
            viewModel.chatCreationResult.value = ChatCreationResult()
        }
    }
}
