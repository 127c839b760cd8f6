/*
 * Reacts to a true or false signal by adding or removing the badge on the inbox item of the
 * activity's bottom navigation, logging each value first.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.R
import se.elvivel.android.util.Logcat

class ChatUnreadBadgeObserver(val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        Logcat.log("MainActivity showBottomMenuChatUnreadBadgeLiveData: $show")
        if (show) {
            // getOrCreateBadge reuses an existing badge, so repeated true values do not stack
            // badges.
            activity.viewBinding.bottomNavigation.getOrCreateBadge(R.id.navigation_inbox)
        } else {
            activity.viewBinding.bottomNavigation.removeBadge(R.id.navigation_inbox)
        }
    }
}
