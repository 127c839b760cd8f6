/*
 * Opens the community page picked by the observed String through CommunityPageActivity.openPage.
 */
package se.elvivel.android.ui.main

import se.elvivel.android.ui.community.page.CommunityPageActivity

class MainActivitySubscribeLiveDataInlined7(private val activity: MainActivity) : (t: Any) -> Unit {
    override fun invoke(value: Any) {
        val t = value as String
        CommunityPageActivity.openPage(activity, t)
    }
}
