/*
 * Integer mute levels, plus a merge rule that combines a current setting with an imported one.
 */
package se.elvivel.android.domain

import java.io.Serializable

class MuteType : Serializable {

    companion object {

        val CHAT = 0
        val PUSH_NOTIFICATION = 1
        val ALL = 2

        /**
         * Returns ALL only when both inputs are PUSH_NOTIFICATION, and CHAT only when both are
         * CHAT. Every other pair, such as CHAT with ALL, gives PUSH_NOTIFICATION.
         */
        fun mergeMuteTypes(currentMuteType: Int, importedMuteType: Int): Int {
            return when {
                currentMuteType == PUSH_NOTIFICATION && importedMuteType == PUSH_NOTIFICATION -> ALL
                currentMuteType == CHAT && importedMuteType == CHAT -> CHAT
                else -> PUSH_NOTIFICATION
            }
        }

    }

}
