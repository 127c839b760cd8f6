package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsActivity

class OpenHybridSettingsObserver(
    private val activity: GroupSettingsActivity
) : (ChatID) -> Unit {
    override fun invoke(chatID: ChatID) {
        // Only the chat id's raw value goes to the hybrid settings screen.
        activity.startActivity(HybridSettingsActivity.intent(activity, chatID.value))
    }
}
