/*
 * Decides when to ask a logged-in user to rate the app and builds the AlertDialog builders for
 * that request. Usage counters and timestamps are stored in AppSP as longs. updateSentCount and
 * updateSentMediaCount raise the message counters. showIfNeeded checks those counters against the
 * FeatureGate thresholds and stamps each request time, and recordNotNow counts a decline and
 * restarts the waiting period. AppSP takes the value or default first and the key second.
 */
package se.elvivel.android.ui.common

import android.app.Activity
import android.app.AlertDialog

import se.elvivel.android.R

import ratetheapp.listeners.RateChoiceClickListener
import ratetheapp.listeners.RateDialogClickListener

import se.mitarix.utils.AppSP
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.repository.StatsModule
import se.elvivel.librarycurrentuser.CurrentUser

class RateTheAppDialog(
    val prefs: AppSP,
    private val currentUser: CurrentUser,
    private val featureGate: FeatureGate,
    val statsModule: StatsModule
) {

    companion object

    /**
     * Thresholds come from FeatureGate. showIfNeeded uses minLoginHours twice: as the time since
     * the first check and as the minimum gap between two requests.
     */
    class RateTheAppDialogOptions(
        val minMediaSentMsg: Int,
        val minTxtSentMsg: Int,
        val minChatsCreated: Int,
        val minLoginHours: Int,
    )

    fun updateSentCount() {
        /**
         * A missing key reads as 0, so the first call stores 1.
         */
        prefs.putLong(prefs.getLong(0, "rate_sent_txt_count") + 1, "rate_sent_txt_count")
    }

    fun updateSentMediaCount() {
        prefs.putLong(prefs.getLong(0, "rate_sent_media_count") + 1, "rate_sent_media_count")
    }

    /**
     * Asks for a rating once the user has sent enough text and media messages and has used the
     * app for the configured hours, at most once per that many hours, and never again after a
     * review or feedback choice.
     */
    fun showIfNeeded(activity: Activity) {
        // If the user is not logged in, or the do-not-ask flag equals exactly 1, the check ends
        // before anything is recorded.
        if (!currentUser.isLogin() || prefs.getLong(0, "rate_do_not_ask_ever_again") == 1L) return
        val now = System.currentTimeMillis()
        // The first check made while logged in records the start of the waiting period, and later
        // checks reuse that stored time.
        var firstSeen = prefs.getLong(0, "rate_condition_first_seen")
        if (firstSeen == 0L) {
            firstSeen = now
            prefs.putLong(now, "rate_condition_first_seen")
        }
        val options = featureGate.rateTheAppDialogOptions
        // Int times Long widens to Long, so the product cannot overflow Int; 24 hours gives
        // 86,400,000 ms.
        val waitMs = options.minLoginHours * 3_600_000L
        // Any unmet condition returns without showing anything. With no stored last request the
        // value is 0, so the last gap test passes on the first eligible check.
        if (prefs.getLong(0, "rate_sent_txt_count") < options.minTxtSentMsg ||
            prefs.getLong(0, "rate_sent_media_count") < options.minMediaSentMsg ||
            now - firstSeen < waitMs ||
            now - prefs.getLong(0, "rate_condition_last_request") < waitMs
        ) return
        // The time is stamped before the dialog shows, so the next request waits minLoginHours
        // again whichever button is pressed.
        prefs.putLong(now, "rate_condition_last_request")
        @Suppress("DEPRECATION")
        val appOnStore = activity.packageManager.getInstallerPackageName(activity.packageName) == "com.android.vending"
        buildOurAppDialog(activity, appOnStore).show()
    }

    fun buildRateDialog(activity: Activity, showVerifyHint: Boolean): AlertDialog.Builder {
        val neutral = activity.getString(R.string.no_thanks)
        val positive = activity.getString(R.string.positive_btn_rateor_contanct)

            // The dialog is not cancelable, so a back press or an outside touch cannot close it
            // and the user must tap a button. The title depends on showVerifyHint.
            val dialog = AlertDialog.Builder(activity)
                .setCancelable(false)
                .setNeutralButton(
                    neutral,
                    RateDialogClickListener(this, 1)
                )
                .setPositiveButton(
                    positive,
                    RateChoiceClickListener(this, activity, 2)
                )
                .setTitle(
                if(showVerifyHint) activity.getString(R.string.rate_alert_title_mainmenu_01) else activity.getString(R.string.positive_btn_rateor_contanct)
                )
            // The app name fills the format argument of the feedback message.
            dialog.setMessage(
                String.format(
                    activity.getString(R.string.rate_write_feedback_msg),
                    activity.getString(R.string.app_name)
                ))
            return dialog
    }

    /**
     * Returns a builder that the caller must show. With appOnStore the title uses the
     * updated-title string; otherwise it uses the continue-using title.
     */
    fun buildOurAppDialog(activity: Activity, appOnStore: Boolean): AlertDialog.Builder {
        return AlertDialog.Builder(activity)
            .setCancelable(false)
            .setNeutralButton(
                activity.getString(R.string.no_thanks),
                RateDialogClickListener(this, 2)
            )
            .setPositiveButton(
                activity.getString(R.string.yes),
                RateChoiceClickListener(this, activity, 3)
            )
            .setTitle(
                activity.getString(
                    if (appOnStore) R.string.rate_alert_updated_title
                    else R.string.rate_alert_continue_using_title
                )
            )
            .setMessage(activity.getString(R.string.rate_our_app_msg))
    }

    /**
     * Counts declines and resets the last-request time to now, so showIfNeeded waits another
     * minLoginHours from this moment.
     */
    fun recordNotNow() {
        prefs.putLong(prefs.getLong(0, "rate_choose_notnow") + 1, "rate_choose_notnow")
        prefs.putLong(System.currentTimeMillis(), "rate_condition_last_request")
    }
}
