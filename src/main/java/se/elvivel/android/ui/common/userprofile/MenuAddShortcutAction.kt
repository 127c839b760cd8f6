/*
 * Pins a launcher shortcut for the current chat, built from the chat header fetched from the
 * repository.
 */
package se.elvivel.android.ui.common.userprofile

internal class MenuAddShortcutAction(
    private val viewModel: UserProfileViewModel,
) {
    suspend operator fun invoke() {
        // viewModel.chat must be set before this runs, or the !! throws.
        viewModel.appShortcutManager.createChatPinnedShortcut(viewModel.repository.getChatHeader(viewModel.chat!!.id.value))
    }
}
