/*
 * On any Play Services failure, posts the phone-number request error string as an event and
 * discards the exception itself.
 */
package se.elvivel.android.ui.onboarding

import com.google.android.gms.tasks.OnFailureListener
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R

class OnboardingFailureListener(val activity: OnboardingActivity) : OnFailureListener {
  override fun onFailure(exception: Exception) {
    R.string.requesting_phone_number_error.let {
      activity.viewModel.errorMessage.postEvent(it)
    }
  }
}
