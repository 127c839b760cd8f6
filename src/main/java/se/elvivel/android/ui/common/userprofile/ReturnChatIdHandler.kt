/*
 * Casts the argument to ChatID and passes it to the activity's returnChatResult.
 */
package se.elvivel.android.ui.common.userprofile

import se.elvivel.android.domain.chat.ChatID

private class ReturnChatIdHandler(
    private val activity: UserProfileActivity
) : (Any) -> Unit {
    override fun invoke(p1: Any) {
        val chatID = p1 as ChatID
        activity.returnChatResult(chatID)
    }
}
