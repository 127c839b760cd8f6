/*
 * Ends the contacts screen with RESULT_OK and returns the new chat's id under the create_chat
 * extra.
 */
package se.elvivel.android.ui.contacts

import android.app.Activity
import android.content.Intent
import se.elvivel.android.domain.chat.ChatID

class FinishWithChatObserver(
    val activity: ContactsActivity,
) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        val intent = Intent()
        intent.putExtra(
            "create_chat",
            chatId,
        )
        // The result is set before finish so that the caller receives it.
        activity.setResult(Activity.RESULT_OK, intent)
        activity.finish()
    }
}
