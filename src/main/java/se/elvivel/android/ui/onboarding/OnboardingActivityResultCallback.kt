/*
 * Handles phone-number picker results for the onboarding activity, with kind choosing which flow
 * applies. Kind 0 reads the number from the result intent through the Identity sign-in client and
 * posts the request error message if that throws. Any other kind reads a Credential from the
 * result data on RESULT_OK and passes its id on as the phone number, while result code 1002 posts
 * the same error. Other result codes, a null result or null data do nothing in that branch.
 */
package se.elvivel.android.ui.onboarding

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.identity.Identity
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R

class OnboardingActivityResultCallback(val activity: OnboardingActivity, val kind: Int) : ActivityResultCallback<ActivityResult> {
  override fun onActivityResult(result: ActivityResult) {
    when (kind) {
      0 -> {
        // a missing result fails here, before the error handling below
        result!!
        try {
          val phoneNumberFromIntent = Identity.getSignInClient(activity).getPhoneNumberFromIntent(result.data)
          activity.viewModel.onPlayServicesPhoneNumberReceived(phoneNumberFromIntent)
        } catch (e: Exception) {
          R.string.requesting_phone_number_error.let {
            activity.viewModel.errorMessage.postEvent(it)
          }
        }
      }
      else -> {
        if (result != null) {
          val data = result.data
          if (data != null) {
            val credential: Credential?
            when (result.resultCode) {
              Activity.RESULT_OK -> {
                // A missing Credential extra is skipped without any error message.
                credential = data.getParcelableExtra<Credential>("com.google.android.gms.credentials.Credential")
                if (credential != null) {
                  activity.viewModel.onPlayServicesPhoneNumberReceived(credential.id)
                }
              }
              1002 -> {
                activity.viewModel.errorMessage.postEvent(R.string.requesting_phone_number_error)
              }
            }
          }
        }
      }
    }
  }
}
