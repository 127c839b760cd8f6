/*
 * Handles phone-number dialog buttons, casting target according to kind: kinds 0 and 1 expect the
 * phone fragment, and any other kind expects an Event, which gets marked handled.
 */
package se.elvivel.android.ui.onboarding

import android.content.DialogInterface
import se.mitarix.utils.livedata.Event

class PhoneNumberDialogClickListener(val target: Any, val kind: Int) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    when (kind) {
      0 -> {
        val fragment = target as EnterPhoneNumberFragment
        // Strips every non-digit, so "+46 70-1" becomes "46701".
        Regex("[^0-9]").replace(fragment.viewBinding.uiMsisdn.text.toString(), "").let {
          fragment.viewModel.onPhoneNumberAction(6, it)
        }
      }
      1 -> {
        val fragment = target as EnterPhoneNumberFragment
        fragment.viewModel.onPhoneNumberEditRequestCanceled()
      }
      else -> {
        val event = target as Event<*>
        event.hasBeenHandled = true
      }
    }
  }
}
