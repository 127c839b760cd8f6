package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.chatsettings.hybrid.HybridSettingsActivity

class OpenHybridSettingsObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val chatID = p1 as ChatID
        // The payload must be a ChatID; only its raw value goes to the hybrid settings screen.
        val intent = HybridSettingsActivity.intent(activity, chatID.value)
        activity.startActivity(intent)
    }
}
