/*
 * Carries the ID of the chat that creation produced, or null, as a serializable result; the Int
 * argument is ignored.
 */
package se.elvivel.android.ui.chatcreation

import java.io.Serializable
import se.elvivel.android.domain.chat.ChatID

class ChatCreationResult(
    @JvmField val chatID: ChatID?,
    @Suppress("UNUSED_PARAMETER") unused: Int
) :  Serializable {
    constructor(chatID: ChatID) : this(chatID, 0)

    constructor() : this(null, 0)
}
