/*
 * Opens the shared image picker from this activity, tagged as a community avatar pick, each time
 * the view model requests it.
 */
package se.elvivel.android.ui.community.page

import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromActivity

class PickAvatarObserver(private val activity: CommunityPageActivity) : (Unit) -> Unit {
    override fun invoke(u: Unit) {
        activity.showFromActivity(SourcePick.COMMUNITY_AVATAR)
    }
}
