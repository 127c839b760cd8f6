/*
 * A dialog button that marks the event handled before asking the view model to retry loading the
 * user.
 */
package se.elvivel.android.ui.onboarding

import android.content.DialogInterface
import se.mitarix.utils.livedata.Event

class RetryLoadUserClickListener(
  val event: Event<*>,
  val fragment: EnterPhoneNumberFragment
) : DialogInterface.OnClickListener {
  override fun onClick(dialog: DialogInterface?, which: Int) {
    event.hasBeenHandled = true
    fragment.viewModel.onRetryLoadUser()
  }
}
