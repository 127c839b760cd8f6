/*
 * Prints one group of diagnostics into the debug log, chosen by the list index it was built with.
 * Index 0 reports push registration state, token, installation id and Play Services availability;
 * 1 the repository's debug text; 2 every default shared preference entry plus SIM operator and
 * country codes; any other index the app signature hash.
 */
package se.elvivel.android.ui.misc.debug

import android.preference.PreferenceManager
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.util.extensions.getSignatureHash

class DebugPrintItemClickListener(
    private val activity: DebugActivityV2,
    private val index: Int
) : DebugListItem.ItemClickListener {
    override fun onClick() {
        when (index) {
            0 -> {
                // Registration counts as successful only when the stored int is above zero.
                activity.logMessage(
                    "IsPushRegistrationSuccess: " +
                            (activity.appSP.getInt(-1, "fcm_push_registration_success_ok") > 0).toString() + "\n"
                )

                activity.logMessage(
                    "LastPushRegistrationSuccessTime: " +
                            SupertextTime(activity.appSP.getLong(0, "fcm_push_registration_success_ok_lasttime")).toLogString() + "\n"
                )

                activity.logMessage("FCMtoken: " + activity.fcmTokenProvider.getToken() + "\n")
                activity.logMessage("AndroidID: " + activity.fcmTokenProvider.getInstallationId() + "\n")

                activity.logMessage(
                    "ArePlayServicesCompatible: " +
                            (activity.playServicesUtility.isPlayServicesAvailable).toString() + "\n"
                )
            }
            1 -> activity.logMessage(activity.repository.debugInfo.text)
            2 -> {
                // Each entry becomes a line like " > key: value"; an empty preferences map yields
                // an empty string.
                val keysString = PreferenceManager.getDefaultSharedPreferences(activity).all
                    .entries.fold("") { acc, entry ->
                        acc + " > ${entry.key}: ${entry.value}\n"
                    }

                activity.logMessage(keysString + " - " + activity.simCardModule.simOperatorCode + " - " + activity.simCardModule.simCountryCode)
            }
            else -> {
                val signatureHash = activity.getSignatureHash()
                activity.logMessage(signatureHash)
            }
        }
    }

}
