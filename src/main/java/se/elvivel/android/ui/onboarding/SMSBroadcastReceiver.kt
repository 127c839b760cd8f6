/*
 * Handles SMS Retriever broadcasts. On a success status with a message, it logs a stats event and
 * sends the message text into PinSMSModule's events. On a timeout it logs a separate event, and
 * any other status is ignored. Both dependencies are fetched lazily from Koin.
 */
package se.elvivel.android.ui.onboarding

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.koin.java.KoinJavaComponent
import se.elvivel.android.repository.PinSMSModule
import se.elvivel.android.repository.StatsModule

internal class SMSBroadcastReceiver : BroadcastReceiver() {

    private val pinSmsModule by KoinJavaComponent.inject<PinSMSModule>(PinSMSModule::class.java)
    private val statsModule by KoinJavaComponent.inject<StatsModule>(StatsModule::class.java)

    override fun onReceive(context: Context?, intent: Intent) {
        // A broadcast without extras cannot carry a status or a message, so it is dropped.
        val extras = intent.extras ?: return
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action.orEmpty()) {
            // A missing status gives a null code, which matches neither branch and is ignored.
            when (val statusCode = (extras.get(SmsRetriever.EXTRA_STATUS) as Status?)?.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String?
                    message?.let {
                        statsModule.logEvent("sms_pin_retriever_success", null)
                        // If the message is null, nothing is logged or emitted.
                        pinSmsModule.events.tryEmit(it)
                    }
                }

                CommonStatusCodes.TIMEOUT -> statsModule.logEvent("timeout_sms_pin_retriever", null)
            }
        }
    }
}
