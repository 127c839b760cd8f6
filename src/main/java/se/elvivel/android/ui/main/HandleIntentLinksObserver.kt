package se.elvivel.android.ui.main

import se.elvivel.android.ui.inbox.FirebaseLinkViewModel

internal class HandleIntentLinksObserver(val activity: MainActivity) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        /**
         * Handle a deeplink carried by the current intent
         */
        activity.intent.takeIf { it != null }?.data?.takeIf { it != null }
            ?.let { activity.inboxViewModel.handleDeeplink(it) }
        /**
         * Check whether the app was opened by a Firebase link
         */
        val model: FirebaseLinkViewModel = activity.firebaseLinkViewModel
        // Runs on every emission with the same intent, whether or not a deeplink was found above.
        model.checkIntentFirebaseLink(activity.intent)
    }

}
