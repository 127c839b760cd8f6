/*
 * Handles the two buttons of the interest and occupation step, chosen by mode. Mode 0 checks the
 * birth date before saving the user; every other mode logs a skip and saves the user unchecked.
 */
package se.elvivel.android.ui.intro

import android.view.View
import se.elvivel.android.R
import se.elvivel.librarycurrentuser.hasText

class InterestOccupationClickListener(private val item: InterestOccupationFragment, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val mode = mode
        when (mode) {
            0 -> {
                item.viewModel.run {
                    var text = item.viewBinding.birthDateInput.text.toString()
                    // The user is saved when hasText rejects the input or isValidBirthDate accepts
                    // it. Otherwise nothing is saved and only the minimum-age warning dialog is
                    // shown.
                    if (!text.hasText() || isValidBirthDate(text)) {
                        updateLoggedUser()
                    } else {
                        warningDialogLiveData.value =
                            UserDataFormViewModel.WarningDialog(
                                R.string.create_group_error_title, resourceProvider.getString(
                                    R.string.create_group_error_minimum_age_content
                                )
                            )
                    }
                }
            }
            else -> {
                item.viewModel.run {
                    statsModule.logEvent("onboarding_skip_profile_data", null)
                    updateLoggedUser()
                }
            }
        }
    }
}
