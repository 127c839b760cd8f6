/*
 * Handles the buttons of the rate-the-app dialog, with the kind saying which one. Each branch
 * records the choice in the dialog's prefs; the first two open a follow-up dialog and log a stats
 * event, and the third opens contact support. The last asks the Play review API for a review flow.
 */
package ratetheapp.listeners

import android.app.Activity
import android.content.DialogInterface
import com.google.android.play.core.review.ReviewManagerFactory
import se.elvivel.android.ui.common.RateTheAppDialog
import se.elvivel.android.ui.zendesk.ContactSupportActivity

class RateChoiceClickListener(private val dialog: RateTheAppDialog, private val activity: Activity, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        // Kinds 0, 1 and 2 each have a branch; any other value takes the review path.
        when (kind) {
            0 -> {
                dialogInterface.dismiss()
                dialog.prefs.putLong(1L, "rate_choose_hateit")
                dialog.buildRateDialog(activity, true).show()

                dialog.statsModule.logEvent("rate_app_bad", null)
            }
            1 -> {
                dialogInterface.dismiss()
                dialog.prefs.putLong(1L, "rate_choose_likeit")
                dialog.buildOurAppDialog(activity, true).show()

                dialog.statsModule.logEvent("rate_app_good", null)
            }
            2 -> {
                // Here the choice is saved before the dialog is dismissed, the reverse of the
                // branches above.
                dialog.prefs.putLong(1L, "rate_do_not_ask_ever_again")
                dialogInterface.dismiss()
                ContactSupportActivity.start(activity, "rate-popup")
            }
            else -> {
                // Ask the Play review API for an in-app review flow
                dialog.prefs.putLong(1L, "rate_do_not_ask_ever_again")
                // Uses the activity itself when it has no application context.
                val manager = ReviewManagerFactory.create(activity.applicationContext ?: activity)
                val task = manager.requestReviewFlow()
                // This branch does not dismiss the dialog; ReviewFlowCompleteListener does that
                // once the review flow has been launched.
                task.addOnCompleteListener(ReviewFlowCompleteListener(dialog, activity, manager, dialogInterface))
            }
        }
    }
}
