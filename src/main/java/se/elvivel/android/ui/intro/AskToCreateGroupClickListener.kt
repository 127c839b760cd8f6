/*
 * Handles clicks on the ask-to-create-group screen, with the action chosen by the mode fixed at
 * construction. Each mode posts one navigation event on the activity's view model, then logs one
 * stats event.
 */
package se.elvivel.android.ui.intro

import android.view.View
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.ui.chatcreation.ChatCreationOptions

class AskToCreateGroupClickListener(private val activity: AskToCreateGroupActivity, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val mode = mode
        when (mode) {
            0 -> {
                activity.viewModel.run {
                    chatCreationEvent.postEvent(
                        ChatCreationOptions.fromMode(
                            when (featureGate.remoteConfig.askChatCreationAfterLogin) {
                                1L -> 0
                                2L -> 1
                                else -> 0
                            }
                        )
                    )
                    statsModule.logEvent("onboarding_create_chat", null)
                }
            }
            1 -> {
                activity.viewModel.run {
                    openCommunityListEvent.postUnitEvent()
                    statsModule.logEvent("onboarding_join_community", null)
                }
            }
            else -> {
                // Any mode other than 0 or 1 lands here, so an unexpected mode skips straight to
                // the main screen.
                activity.viewModel.run {
                    openMainEvent.postUnitEvent()
                    statsModule.logEvent("onboarding_create_chat_skip", null)
                }
            }
        }
    }
}
