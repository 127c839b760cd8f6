/*
 * Runs the one-time server refresh of favourite messages as a suspending call.
 */
package se.elvivel.android.ui.favorite

internal class OnCreatedAction(private val viewModel: FavoriteMessagesViewModel) {
    suspend fun run() {
        viewModel.repository.updateFavoriteMessages()
    }
}
