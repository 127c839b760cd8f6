package se.elvivel.android.ui.chatview

import se.elvivel.android.domain.chat.ChatID

internal class ReactionPopupHandler(
    private val viewModel: ChatViewModel
) : (ChatID) -> Unit {

    override fun invoke(chatId: ChatID) {
        val appSp = viewModel.reactionsRepository.appSp
        // The display count lives in appSp under a key built from the chat id's value; e.g. a
        // stored 1 shows the hint and stores 2, after which calls do nothing.
        val key = "reaction_alert_showed_${chatId.value}"
        val value = appSp.getInt(0, key)
        // The reaction hint is shown at most twice per chat
        if (value < 2) {
            ReactionPopupWarningAction(viewModel).invoke()
            appSp.putInt(value + 1, key)
        }
    }
}
