/*
 * Builds an alert dialog in the AlertDialogTheme style from the onboarding title and action
 * strings. Its positive button goes to MainOnboardingClickListener, and the close label is paired
 * with DismissDialogClickListener(0).
 */
package se.elvivel.android.ui.main

import androidx.appcompat.app.AlertDialog
import com.desom.app.android.R

internal class SubscribeLiveData8(val activity: MainActivity) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        AlertDialog.Builder(activity, R.style.AlertDialogTheme).apply {
            c(R.string.onboarding_dialog_title)
            setPositiveButton(
                R.string.onboarding_dialog_action,
                MainOnboardingClickListener(activity)
            )
            f(
                activity.getString(R.string.alert_close),
                DismissDialogClickListener(0)
            )
        }.m()
    }

}
