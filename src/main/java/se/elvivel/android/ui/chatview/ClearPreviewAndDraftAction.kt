/*
 * A no-argument callback that clears the chat view model's preview with argument true, then its
 * chat draft.
 */
package se.elvivel.android.ui.chatview

internal class ClearPreviewAndDraftAction(private val activity: ChatViewActivity) : () -> Unit {
    
    override fun invoke() {
        activity.chatViewModel.apply {
            clearPreview(true)
            clearChatDraft()
        }
    }
    
}
