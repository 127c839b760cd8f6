/*
 * Opens the long-click bottom dialog for a member through the activity's fragment manager, casting
 * the received value to User.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.chatsettings.MemberLongClickBottomDialog

class MemberLongClickDialogObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        MemberLongClickBottomDialog.show(activity.supportFragmentManager, p1 as User)
    }
}
