/*
 * Opens the avatar source picker from the activity in group-avatar mode on each emission and
 * ignores the received value.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromActivity

class PickGroupAvatarObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        showFromActivity(activity, SourcePick.GROUP_AVATAR)
    }
}
