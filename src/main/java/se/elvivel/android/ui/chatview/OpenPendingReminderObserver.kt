/*
 * Starts the pending-invitation reminder screen from the chat activity for each emitted chat ID.
 */
package se.elvivel.android.ui.chatview

import android.content.Intent
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.pendingreminder.PendingInvitationReminderActivity

internal class OpenPendingReminderObserver(private val activity: ChatViewActivity) : (ChatID) -> Unit {
    override fun invoke(chatId: ChatID) {
        activity.startActivity(Intent(activity, PendingInvitationReminderActivity::class.java).apply {
            // The ChatID goes under "chat_id"; this call compiles only because ChatID matches one
            // of Intent's putExtra overloads.
            putExtra("chat_id", chatId)
        })
    }
    
}
