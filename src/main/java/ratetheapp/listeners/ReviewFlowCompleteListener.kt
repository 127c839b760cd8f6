/*
 * Handles the result of a Play review-flow request. On success it launches the in-app review and
 * dismisses the rate dialog when that launch finishes. On failure it opens the store page for this
 * app, falling back to the web page.
 */
package ratetheapp.listeners

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import se.elvivel.android.ui.common.RateTheAppDialog

class ReviewFlowCompleteListener(private val dialog: RateTheAppDialog, private val activity: Activity, private val manager: ReviewManager, private val dialogInterface: DialogInterface) : OnCompleteListener<ReviewInfo> {
    override fun onComplete(it: Task<ReviewInfo>) {
        if (it.isSuccessful) {
            val reviewInfo = it.getResult()
            // A null review info skips the launch, so the dialog stays open.
            reviewInfo?.let {
                // The dismiss runs when the launch task completes, whether it succeeded or not.
                manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener { dialogInterface.dismiss() }
            }
        } else {
            // Fall back to the store page, then to the web page if no store app is present
            val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            // NEW_TASK starts the store in its own task and NO_HISTORY keeps it off the back
            // stack.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                activity.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // Only reached when no app can handle the market link; this second start is not
                // wrapped in a try.
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=${activity.packageName}")))
            }
        }
    }
}
