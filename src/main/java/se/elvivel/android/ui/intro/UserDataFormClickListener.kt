package se.elvivel.android.ui.intro

import android.view.View
import com.google.android.material.chip.Chip
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.isEmojiOnly

/**
 * kind picks the action: 0 asks to change the avatar, any other value validates the form and
 * saves it.
 */
class UserDataFormClickListener(
    private val fragment: UserDataFormFragment,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            // Change avatar
            0 -> {
                with(fragment.viewModel) {
                    // Only phone-login users get the change-avatar event; for anyone else the click
                    // does nothing.
                    if (currentUser.isPhoneLogin()) {
                        changeAvatarEvent.value = Event(Unit)
                    }
                }
            }

            // Validate the form and save the user data
            else -> {
                // Interests are matched by chip label, so a chip's text must equal an interest's
                // name in selectableInterests to be saved.
                val interests = fragment.viewBinding.interestsGroup
                    .checkedChipIds
                    .map { chipId -> fragment.viewBinding.interestsGroup.findViewById<View>(chipId) as Chip }
                    .filter { it.isChecked }
                    .map { it.text.toString() }

                fragment.viewModel.apply {
                    val nickNameString = fragment.viewBinding.nicknameEditText.text.toString().trim()
                    when {
                        // Length is counted after trimming, so "  a " counts as 1 and is rejected.
                        // The 2 in the message must match this limit.
                        nickNameString.length < 2 -> warningDialogLiveData.value =
                            UserDataFormViewModel.WarningDialog(
                                R.string.something_went_wrong,
                                resourceProvider.getFormattedString(
                                    R.string.two_or_more_valid_characters_mandatory,
                                    2
                                )
                            )

                        // The emoji check runs only when the nickname is at least two characters
                        // long.
                        nickNameString.isEmojiOnly() -> warningDialogLiveData.value =
                            UserDataFormViewModel.WarningDialog(
                                R.string.something_went_wrong,
                                resourceProvider.getString(
                                    R.string.emojis_only_nickname_violation
                                )
                            )

                        else -> {
                            meBuilder.nickname = nickNameString
                            meBuilder.interests = selectableInterests
                                .filter { it.name in interests }
                                .map { it.id }

                            // meBuilder must be filled in before either branch. With a non-blank
                            // userIdSt3, openInterestOccupationEvent is posted instead of calling
                            // updateLoggedUser.
                            if (currentUser.userIdSt3.isNotBlank()) {
                                openInterestOccupationEvent.postUnitEvent()
                            } else updateLoggedUser()
                        }
                    }
                }
            }
        }
    }
}
