/*
 * Resets the activity's navigation and then selects the inbox tab of the bottom navigation. The
 * payload is ignored.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.R

internal class MainActivitySubscribeLiveData20(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        activity.navigation.reset()
        activity.viewBinding.bottomNavigation.selectedItemId = R.id.navigation_inbox
    }
}
