/*
 * Extension that lets any BaseActivity open the pinned messages screen for a chat.
 */
package se.elvivel.android.ui.pinmessages

import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.common.BaseActivity

fun BaseActivity.startPinnedMessagesViewFor(chat: Chat) {
    startActivity(
        PinnedMessagesActivity.createIntent(
        this,
        chat
        ))
}
