/*
 * Integer chat type codes that Chat.type is compared against; ChatType itself declares no members.
 */
package se.elvivel.android.domain.chat

import java.io.Serializable

class ChatType : Serializable

object ChatTypes {
    const val ONE_SIGNAL = 20

    const val ACTION_TEXT_MESSAGE_V3 = 9

    const val BROADCAST_MARKETING = 7

    const val AI_BUSINESS = 10

    const val GROUP = 2

    const val FIRST_TIME_CHAT = 5

    const val BROADCAST = 6

    const val PRIVATE = 0
}
