/*
 * Routes a dialog button press by the action code fixed at construction. Code 0 starts onboarding
 * from the profile activity. Any other value passes the view model's clear-history handler to
 * chatViewType.withChatId.
 */
package se.elvivel.android.ui.common.userprofile

import android.content.DialogInterface

import se.elvivel.android.ui.onboarding.OnboardingActivity

class UserProfileDialogClickListener(
    private val activity: UserProfileActivity,
    private val action: Int,
) : DialogInterface.OnClickListener {
    /**
     * The pressed button index in which is not read; only action chooses the branch.
     */
    override fun onClick(
        di: DialogInterface,
        which: Int,
    ) {
        when (action) {
            0 -> {
                OnboardingActivity.start(
                    activity,
                    true
                )
            }

            else -> {
                activity.viewModel.chatViewType.withChatId(
                    activity.viewModel.onClearChatHistoryClick()
                )
            }
        }
    }
}
