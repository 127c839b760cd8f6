package se.elvivel.android.repository

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.User
import se.mitarix.utils.AppSP

class ChatHeaderController(
    private val appSp: AppSP,
) {

    /**
     * The pending-recipients header shows again only when the pending users differ from the ones
     * it was last dismissed for.
     */
    fun isPendingAlertChanged(chatID: ChatID, pendingUsers: List<User>): Boolean =
        appSp.getString(pendingAlertKey(chatID), "") != pendingUsersValue(pendingUsers)

    fun dismissPendingAlert(chatID: ChatID, pendingUsers: List<User>) {
        appSp.putString(pendingAlertKey(chatID), pendingUsersValue(pendingUsers))
    }

    private fun pendingAlertKey(chatID: ChatID) = "pending_alert_dismissed_${chatID.value}"

    private fun pendingUsersValue(pendingUsers: List<User>) = pendingUsers.map { it.userId }.sorted().joinToString(",")
}
