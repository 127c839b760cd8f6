package se.elvivel.android.ui.misc.debug

import android.preference.PreferenceManager
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.util.extensions.getSignatureHash

class DebugItemClickListener2(
    private val activity: DebugActivityV2,
    private val index: Int
) : DebugListItem.ItemClickListener {
    override fun onItemClick() {
        // Index 0 logs push registration state, 1 repository debug info, 2 default preferences
        // plus SIM codes, and anything else the signature hash.
        when (index) {
            0 -> {
                activity.log(
                    "IsPushRegistrationSuccess: " +
                            (activity.fcmTokenProvider.isPushRegistrationSuccessOk).toString() + "\n"
                )

                activity.log(
                    "LastPushRegistrationSuccessTime: " +
                            SupertextTime(activity.fcmTokenProvider.lastSuccessTimeOkRegistration).toLogString() + "\n"
                )

                activity.log("FCMtoken: " + activity.fcmTokenProvider.string + "\n")
                activity.log("AndroidID: " + activity.fcmTokenProvider.installationId + "\n")

                activity.log(
                    "ArePlayServicesCompatible: " +
                            (activity.playServicesUtility.isPlayServicesAvailable()).toString() + "\n"
                )
            }
            1 -> activity.log(activity.repository.debugInfo.text)
            2 -> {
                // Each preference becomes one line such as " > key: value"; with no preferences
                // the list part is empty and only the SIM codes follow.
                val keysString = PreferenceManager.getDefaultSharedPreferences(activity).all
                    .entries.fold("") { acc, entry ->
                        acc + " > ${entry.key}: ${entry.value}\n"
                    }

                activity.log(keysString + " - " + activity.simCardModule.simOperatorCode + " - " + activity.simCardModule.simCountryCode)
            }
            else -> {
                val signatureHash = activity.getSignatureHash()
                activity.log(signatureHash)
            }
        }
    }

}
