/*
 * Dialog listener that starts onboarding from MainActivity with true, whichever button was
 * pressed.
 */
package se.elvivel.android.ui.main

import android.content.DialogInterface
import se.elvivel.android.ui.onboarding.OnboardingActivity

class MainOnboardingClickListener(val activity: MainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, position: Int) {
        OnboardingActivity.start(activity, true)
    }
}
