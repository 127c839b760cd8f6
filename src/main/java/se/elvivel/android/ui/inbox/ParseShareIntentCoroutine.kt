/*
 * Stores the parsed share content on the view model and, when there is content, posts a title
 * event followed by either a deep link to the shortcut's chat or a toolbar event.
 */
package se.elvivel.android.ui.inbox

import android.content.Intent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.chat.ChatID

/**
 * Parses a share intent from another application.
 */
private class ParseShareIntentCoroutine(private val model: InboxViewModel, private val intent: Intent) {
    suspend operator fun invoke() {
        model.shareIntents = model.parseIntent(intent)

        if (model.shareIntents.hasContent()) {
            model.titleState.postEvent(Unit)
            if (intent.hasExtra("android.intent.extra.shortcut.ID")) {
                // For example, a shortcut ID of "42" becomes ChatID(42).
                val chatID = ChatID(intent.getStringExtra("android.intent.extra.shortcut.ID")!!.toLong())
                model.groupDeeplinkChat.postEvent(chatID)
            } else {
                model.toolbarState.postEvent(Unit)
            }
        }
    }
}
