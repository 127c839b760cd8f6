/*
 * Applies LiveData values to StickerSettingsActivity, with the constructor's type picking the
 * branch: a Boolean toggles a wait dialog, type 1 closes the screen on any value, and other types
 * show a String in an alert.
 */
package se.elvivel.android.store

import android.app.ProgressDialog

import androidx.lifecycle.Observer

import se.elvivel.android.R

import se.mitarix.utils.showAlertDialog

class StickerSettingsObserver(
    private val activity: StickerSettingsActivity,
    private val type: Int
) : Observer<Any> {

    override fun onChanged(t: Any) {
        when (type) {
            0 -> {
                if (t as Boolean) {
                    // The null check stops repeated true values from stacking dialogs; clearing
                    // the field on false lets the next true open a new one.
                    if (activity.progressDialog == null) {
                        activity.progressDialog = ProgressDialog.show(
                            activity,
                            "",
                            activity.getString(R.string.please_wait),
                            false
                        )
                    }
                } else {
                    activity.progressDialog?.cancel()
                    activity.progressDialog = null
                }
            }

            1 -> {
                activity.finish()
            }

            else -> {
                t as String
                activity.showAlertDialog(t)
            }
        }
    }
}
