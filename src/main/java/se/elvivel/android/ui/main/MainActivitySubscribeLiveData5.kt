package se.elvivel.android.ui.main

import se.elvivel.android.R
import se.elvivel.android.util.Logcat

/**
 * Sets or clears the chat menu badge, and logs every change so badge state can be traced.
 */
class MainActivitySubscribeLiveData5(val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        Logcat.log("MainActivity showBottomMenuChatUnreadBadgeLiveData: $show")
        if (show) {
            activity.binding.bottomMenu.setBadgeById(R.id.menu_chat)
        } else {
            activity.binding.bottomMenu.removeBadgeById(R.id.menu_chat)
        }
    }
}
