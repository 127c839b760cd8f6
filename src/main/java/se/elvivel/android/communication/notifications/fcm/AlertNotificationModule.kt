/*
 * Stores the time of each shouldAlertForGroup call per group id in AppSP and compares it with the
 * previous call's time.
 */
package se.elvivel.android.communication.notifications.fcm

import se.mitarix.utils.AppSP

class AlertNotificationModule(private val appSettings: AppSP) {

    fun shouldAlertForGroup(groupId: Int): Boolean {
        val groupLastMessageKey = "last_message_group_$groupId"

        val lastMessageTime = appSettings.getLong(-1L, groupLastMessageKey)
        appSettings.putLong(System.currentTimeMillis(), groupLastMessageKey)

        // True on a group's first call, or when the previous call was under 2000 ms ago; for
        // example, a call at 1000 then one at 2500 gives true.
        return if (lastMessageTime == -1L) {
            true
        } else if (lastMessageTime + 2000 <= (System.currentTimeMillis())) {
            false
        } else {
            true
        }
    }
}
