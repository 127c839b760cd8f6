/*
 * Opens chat creation for each emitted SuggestedChat by putting it into fresh ChatCreationOptions
 * with mode 1 and passing those to ChatCreationActivity.start.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.domain.SuggestedChat
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class SubscribeLiveData54(val activity: MainActivity) : Function1<SuggestedChat, Unit> {
    override fun invoke(it: SuggestedChat) {
        ChatCreationActivity.start(activity, ChatCreationOptions().apply {
            mode = 1
            suggestedChat = it
        })
    }

}
