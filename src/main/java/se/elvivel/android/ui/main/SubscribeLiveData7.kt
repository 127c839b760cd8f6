/*
 * Starts chat creation with the emitted options exactly as received, then swaps in a fade
 * animation.
 */
package se.elvivel.android.ui.main

import com.desom.app.android.R
import se.elvivel.android.ui.chatcreation.ChatCreationActivity
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

internal class SubscribeLiveData7(val activity: MainActivity) : Function1<ChatCreationOptions, Unit> {
    override fun invoke(options: ChatCreationOptions) {
        ChatCreationActivity.start(activity, options)
        // Must follow the start call, because Android applies the override to the transition that
        // was just requested.
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout)
    }

}
