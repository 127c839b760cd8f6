/*
 * Checks whether Google Play services is available to the application context and shows a matching
 * error to the user. showPlayServicesError does nothing when the check succeeds. For result codes
 * 2, 4, 7 and 8 it shows Google's own error dialog with PLAY_SERVICES_RESULT_CODE. For any other
 * failure it shows a plain app alert.
 */
package se.elvivel.android.app

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import se.mitarix.utils.AppSP
import se.mitarix.utils.DialogActionListener
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity

class PlayServicesUtility(application: Application, private val appSp: AppSP) {
    val context: Context = application

    /**
     * Queries Play services again on every read; no result is cached.
     */
    val isPlayServicesAvailable: Boolean
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    fun showPlayServicesError(activity: BaseActivity) {
        val instance = GoogleApiAvailability.getInstance()
        val resultCode = instance.isGooglePlayServicesAvailable(context)
        when (resultCode) {
            ConnectionResult.SUCCESS -> return
            // The activity receives the dialog's outcome under request code
            // PLAY_SERVICES_RESULT_CODE.
            2, 4, 7, 8 -> instance.showErrorDialogFragment(activity, resultCode, PLAY_SERVICES_RESULT_CODE)
            else -> AlertDialog.Builder(activity).setTitle(R.string.apptitle).setMessage(R.string.missing_google_play_services)
                .setPositiveButton(
                    R.string.ok,
                    DialogActionListener(1)
                )
                .create().show()
        }
    }
}
