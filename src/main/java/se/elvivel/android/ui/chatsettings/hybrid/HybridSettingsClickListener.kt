/*
 * Routes taps on hybrid chat settings to the activity's view model, with one listener per action
 * code. Code 0 saves the chat's number to contacts, and only when the number looks plausible. Code
 * 1, code 2 and any other value set the delivery mode to IP-only, SMS-only or smart.
 */
package se.elvivel.android.ui.chatsettings.hybrid

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.elvivel.librarycurrentuser.PhoneNumber

class HybridSettingsClickListener(
    private val activity: HybridSettingsActivity,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.viewModel.chat.let {
                if (PhoneNumber.isPlausible(it.phoneNumber)) {
                    activity.viewModel.run {
                        statsModule.logEvent("chat_number_save_to_contacts", null)
                        // onSaveInContactsClicked runs as a coroutine tied to the view model's
                        // lifetime.
                        viewModelScope.launch {
                            onSaveInContactsClicked()
                        }
                    }
                }
            }

            1 -> activity.viewModel.setDeliveryMode(MessageMode.ONLY_IP)
            2 -> activity.viewModel.setDeliveryMode(MessageMode.ONLY_SMS)
            else -> activity.viewModel.setDeliveryMode(MessageMode.SMART)
        }
    }
}
