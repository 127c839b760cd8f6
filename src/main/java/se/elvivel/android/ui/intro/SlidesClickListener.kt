/*
 * Handles clicks on the slides screen by mode. Mode 0 pushes the supported locales as a one-shot
 * event; any other mode records terms and consent before opening login.
 */
package se.elvivel.android.ui.intro

import android.view.View
import androidx.lifecycle.MutableLiveData
import se.mitarix.utils.livedata.Event
import se.elvivel.android.app.LocaleUtils

class SlidesClickListener(private val activity: SlidesActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val mode = mode
        when (mode) {
            0 -> {
                activity.viewModel.run {
                    supportedLocales.value = Event(LocaleUtils.getSupportedLocales())
                }
            }
            else -> {
                activity.viewModel.run {
                    agreedOnToS()
                    statsModule.run {
                        consentGranted()
                        // Stores 0 under the show_sliders key, then posts the login event. The
                        // cast throws ClassCastException unless openLoginLiveData is a
                        // MutableLiveData at runtime.
                        appSP.putLong(0L, "show_sliders")
                        (openLoginLiveData as MutableLiveData<Event<Unit>>).value = Event(Unit)
                        logEvent("onboarding_start", null)
                    }
                }
            }
        }
    }
}
