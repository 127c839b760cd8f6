/*
 * Starts chat creation with the given options from the host activity.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class ChatCreationClickHandler(
    private val fragment: BaseMessageListFragment) : (ChatCreationOptions) -> Unit {

    override fun invoke(options: ChatCreationOptions) {
        // The fragment must be attached; otherwise activity!! throws.
        ChatCreationActivity.start(fragment.activity!!, options)
    }
}
