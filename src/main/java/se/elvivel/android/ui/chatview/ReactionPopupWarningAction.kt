/*
 * Posts a warning event carrying the long-press-to-react string resource through the view model's
 * warningEvent.
 */
package se.elvivel.android.ui.chatview

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R

internal class ReactionPopupWarningAction(private val viewModel: ChatViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.warningEvent.postEvent(
            ChatViewModel.WarningMessage(
                stringResource = R.string.chatview_long_press_to_react
            )
        )
    }
}
