/*
 * Reads network, SIM and phone-type details from the telephony service as normalized strings. Each
 * getter queries the manager again on every access. When the service is absent or throws, a getter
 * falls back to an empty string, or to a fixed label for the phone type. A debug preference can
 * override the SIM country.
 */
package se.elvivel.android.util

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import se.mitarix.utils.AppSP

class SimCardModule(application: Application, val appPrefs: AppSP) {

    data class PhoneNumberFromSIM(val phoneNumber: String, val phoneOperator: String, val countryISO: String)

    /**
     * The cast is nullable, so each getter below handles a missing service instead of failing
     * here.
     */
    val telephonyManager =
        application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    val networkCountryCode : String
        get() {
            return try {
                var x = ""

                @Suppress("DEPRECATION")
                x = telephonyManager?.networkCountryIso?.trim { it <= ' ' }?.lowercase() ?: ""
                return x
            } catch (thr: Exception) {
                thr.printStackTrace()
                ""
            }
        }

    val networkOperatorCode : String
        get() {
            return try {
                var x = ""
                @Suppress("DEPRECATION")
                x = telephonyManager?.networkOperator?.trim { it <= ' ' }?.replace("[^0-9]".toRegex(), "")?.lowercase() ?: ""
                return x
            } catch (thr: Exception) {
                thr.printStackTrace()
                ""
            }
        }

    val simCountryCode : String
        get() {
            // A non-blank debug override wins over the SIM and is returned lowercased. A blank
            // value falls through to the real SIM value.
            val forcedIso = appPrefs.getDebugString("sim_forced_country_iso")
            if (forcedIso.isNotBlank()) {
                return forcedIso.lowercase()
            }

            var sIso = ""
            try {
                if (telephonyManager != null && !TextUtils.isEmpty(telephonyManager.simCountryIso)) {
                    sIso = telephonyManager.simCountryIso.trim { it <= ' ' }.lowercase()
                }
            }
            catch (t: Throwable) {
                t.printStackTrace()
            }
            return sIso
        }

    val simOperatorCode : String
        get() {
            return try {
                var x = ""
                x = telephonyManager?.simOperator?.trim { it <= ' ' }?.replace("[^0-9]".toRegex(), "")?.lowercase() ?: ""
                return x
            } catch (thr: Exception) {
                thr.printStackTrace()
                ""
            }
        }

    val phoneTypeName : String
        get() {
            return try {
                // The three fallbacks stay distinct: "UnknownTM" when there is no service,
                // "Unknown" for an unlisted type, and "FailToGet" when the call throws.
                val phoneType = telephonyManager?.phoneType ?: return "UnknownTM"
                when (phoneType) {
                    TelephonyManager.PHONE_TYPE_NONE -> "NONE"
                    TelephonyManager.PHONE_TYPE_GSM -> "GSM"
                    TelephonyManager.PHONE_TYPE_CDMA -> "CDMA"
                    TelephonyManager.PHONE_TYPE_SIP -> "SIP"
                    else -> "Unknown"
                }
            } catch (thr: Exception) {
                thr.printStackTrace()
                "FailToGet"
            }
        }
}
