/*
 * Shows the community screen whenever the signal fires. It looks up a CommunitySpaceFragment under
 * the "community" tag and creates one only if none is found. It passes that fragment to the
 * transaction under the same tag, then selects the community item in the bottom navigation.
 */
package se.elvivel.android.ui.main

import com.desom.app.android.R
import se.elvivel.android.ui.community.list.CommunitySpaceFragment

internal class SubscribeLiveData53(val activity: MainActivity) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        val fragmentManager = activity.navigation.fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Reuse the community fragment if it is already attached
        val fragment = fragmentManager.findFragmentByTag("community") as CommunitySpaceFragment?
            ?: CommunitySpaceFragment()
        transaction.n(2131362691, fragment, "community")
        transaction.d()
        activity.viewBinding.bottomNavigation.select(
            R.id.community
        )
    }

}
