/*
 * Opens a member's profile without the carousel, taking the chat id and the user's id from the
 * received MemberProfileData.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import se.elvivel.android.ui.common.userprofile.UserProfileActivity

class OpenMemberProfileObserver(
    private val activity: GroupSettingsActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        val memberProfileData = p1 as GroupSettingsViewModel.MemberProfileData
        UserProfileActivity.startWithoutCarousel(
            activity,
            memberProfileData.chat.id,
            memberProfileData.user.userId
        )
    }
}
