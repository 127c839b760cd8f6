/*
 * Reacts to the form's view model signals by leaving the form. Mode 0 opens the
 * ask-to-create-group screen and any other mode opens the launcher, each after hiding the
 * keyboard. The observed value is ignored, so any emission triggers the move.
 */
package se.elvivel.android.ui.intro

import android.content.Intent
import androidx.lifecycle.Observer
import se.mitarix.utils.hideKeyboard
import se.elvivel.android.ui.main.LauncherActivity

class UserDataFormObserver(private val activity: UserDataFormActivity, private val mode: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val mode = mode

        when (mode) {
            0 -> {
                activity.hideKeyboard()
                activity.startActivity(
                    Intent(activity, AskToCreateGroupActivity::class.java).apply {
                        // CLEAR_TOP removes activities above an existing instance of the target.
                        // Finishing afterwards keeps Back from returning to the form.
                        addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                    }
                )
                activity.finish()
            }
            else -> {
                activity.hideKeyboard()
                activity.startActivity(Intent(activity, LauncherActivity::class.java).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                })
                activity.finish()
            }
        }
    }
}
