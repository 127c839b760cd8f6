/*
 * Dispatches clicks on the user-profile screen by an integer action code fixed when the listener
 * is created. Each code becomes a view model state change, an event post or a coroutine. Several
 * branches first check whether the current user is unsubscribed and, if so, only post the userBio
 * event. Suspending handlers are launched in viewModelScope so they stop with the view model.
 */
package se.elvivel.android.ui.common.userprofile

import android.view.View

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.ui.chatcreation.AddInPhonebookRequest

class UserProfileViewClickListener(
    private val activity: UserProfileActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(
        v: View,
    ) {
        when (action) {
            0 -> {
                activity.viewModel.chatViewType.withChatId(
                    activity.viewModel.onReInviteClick()
                )
            }

            // Unsubscribed users get the userBio event. Everyone else gets an event carrying a
            // tel: string built from the selected user's cleaned number, which must be non-null.
            1 -> {
                if (activity.viewModel.currentUser.isUnsubscribed) {
                    activity.viewModel.userBio.value = se.mitarix.utils.livedata.Event(Unit)

                } else {
                    activity.viewModel.snackbarMessage.value = Event(
                        "tel:" + activity.viewModel
                            .selectedUser.phoneNumber!!.cleanPhoneNumber
                    )
                }
            }

            // Publishes the selected user's stid to blockVisible and throws if stid is null.
            2 -> {
                activity.viewModel.blockVisible.value =
                    activity.viewModel.selectedUser.stid!!

                return
            }

            // onChatClick suspends, so it runs in viewModelScope instead of on the click itself.
            3 -> {
                activity.viewModel.viewModelScope.launch {
                    activity.viewModel.onChatClick()
                }

                return
            }

            // Checked in order: an unsubscribed current user posts userBio, a blocked selected
            // user is posted to events, and otherwise a Contact copy of the user goes to
            // muteOptions.
            4 -> {
                if (activity.viewModel.currentUser.isUnsubscribed) {
                    activity.viewModel.userBio.value = se.mitarix.utils.livedata.Event(Unit)

                } else if (activity.viewModel.selectedUser.isBlocked()) {
                    activity.viewModel.events.postEvent(
                        activity.viewModel.selectedUser
                    )

                } else {
                    activity.viewModel.muteOptions.value = Event(
                        Contact(
                            ContactBuilder(activity.viewModel.selectedUser)
                        )
                    )
                }

                return
            }

            // Same unsubscribed guard as code 4. Otherwise notificationData receives a Contact
            // built from the selected user.
            5 -> {
                if (activity.viewModel.currentUser.isUnsubscribed) {
                    activity.viewModel.userBio.value = se.mitarix.utils.livedata.Event(Unit)

                } else {
                    activity.viewModel.notificationData.value = Event(
                        Contact(
                            ContactBuilder(activity.viewModel.selectedUser)
                        )
                    )
                }

                return
            }

            // Gives withChatId a listener that, once called with a chat id, launches the
            // sound-notification coroutine.
            6 -> {
                activity.viewModel.chatViewType.withChatId(
                    OnSoundNotificationClickListener(activity.viewModel)
                )

                return
            }

            7 -> {
                // The toggle runs first so that isChecked passes the new state to
                // onAdminCheckBoxSet. Swapping the two lines would pass the old state.
                activity.viewBinding.adminCheckBox.toggle()
                activity.viewModel.chatViewType.withChatId(
                    activity.viewModel.onAdminCheckBoxSet(activity.viewBinding.adminCheckBox.isChecked)
                )

                return
            }

            // Asks to add the user to the phone book with the cleaned number and nickname. The
            // number must be non-null.
            8 -> {
                activity.viewModel.addInPhonebook.postEvent(
                    AddInPhonebookRequest(
                        activity.viewModel.selectedUser.phoneNumber!!.cleanPhoneNumber,
                        activity.viewModel.selectedUser.chatNickname
                    )
                )

                return
            }

            9 -> {
                val shareAiPersona = activity.viewModel.onShareAiPersonaClicked()
                // Only AI personas have a link to fetch; otherwise share without one
                if (activity.viewModel.selectedUser.isAiPersona) {
                    // getPersonaLink suspends, so it is launched here and passed the share
                    // callback.
                    activity.viewModel.viewModelScope.launch {
                        activity.viewModel.getPersonaLink(shareAiPersona)
                    }
                } else {
                    shareAiPersona(null)
                }

                return
            }

            else -> {
                // Any other code launches the unblock coroutine with no success callback.
                activity.viewModel.viewModelScope.launch {
                    OnUnblockUserCoroutine(activity.viewModel, null).invoke()
                }

                return
            }
        }
    }
}
