/*
 * Builds a Zendesk support request from fallback feedback, sends it, and reports progress and
 * outcome through event LiveData. onFallbackFeedbackInputSubmit posts loading, initializes Zendesk
 * and logs a stats event. It then launches a coroutine in viewModelScope that fills a
 * CreateRequest with a subject, the user's text and the fields from getCustomFields. The
 * sendRequest result decides which message is posted. Each custom field pairs one id constant from
 * the top of the file with a user, device, app or SIM value.
 */
package se.elvivel.android.ui.chatview

import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendesk.sdk.model.request.CreateRequest
import com.zendesk.sdk.model.request.CustomField
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.BuildValues
import se.elvivel.android.R
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.ZenDeskProvider
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser
import java.util.Locale

// Zendesk custom field ids
private const val ZENDESK_PHONE_NUMBER_FIELD_ID = 24811581L
private const val ZENDESK_USER_ID_FIELD_ID = 360007013374L
private const val ZENDESK_VERSION_FIELD_ID = 24997111L
private const val ZENDESK_DEVICE_FIELD_ID = 22998210L
private const val ZENDESK_COUNTRY_CODE_FIELD_ID = 24811491L
private const val ZENDESK_FOCUS_FIELD_ID = 23029210L
private const val ZENDESK_OS_VERSION_FIELD_ID = 22998230L
private const val ZENDESK_SIM_OPERATOR_FIELD_ID = 360006641234L
private const val ZENDESK_SIM_COUNTRY_CODE_FIELD_ID = 360006540053L
private const val ZENDESK_NETWORK_OPERATOR_CODE_FIELD_ID = 360006540413L
private const val ZENDESK_NETWORK_COUNTRY_CODE_FIELD_ID = 360006643234L
private const val ZENDESK_PHONE_TYPE_FIELD_ID = 360006540453L

class FallbackFeedbackDialogViewModel(
    val appSP: AppSP,
    val statsModule: StatsModule,
    private val zenDeskProvider: ZenDeskProvider,
    private val currentUser: CurrentUser,
    private val appConfigSyncRepository: AppConfigSyncRepository,
    private val simCardModule: SimCardModule,
    private val resourceProvider: ResourceProvider,
) : ViewModel() {
    val showFeedbackTypeDialogEvent: MutableEventUnitLiveData = MutableEventUnitLiveData()
    val eventLiveData: MutableEventLiveData<Any> = MutableEventLiveData()
    /**
     * Gets the text for the user once a result arrives: a success string, a connectivity string,
     * or the generic error joined with the server's reason.
     */
    val messageEvent: MutableEventLiveData<String> = MutableEventLiveData()
    /**
     * Posted true as a submission starts and false once sendRequest returns Success or Error.
     */
    val loading: MutableEventLiveData<Boolean> = MutableEventLiveData()
    val feedbackTypeSelected: MutableEventLiveData<FallbackFeedbackType> = MutableEventLiveData()

    /**
     * Returns twelve fields in a fixed order, one per id constant. The list type allows nulls, but
     * every entry added here is a non-null CustomField.
     */
    private suspend fun getCustomFields(feedbackType: FallbackFeedbackType): List<CustomField?> {
        val defaultUserCountry = appConfigSyncRepository.getDefaultUserCountry()
        val countryCode = defaultUserCountry.countryIsoCode
        // Null when the user has no phone number; the field is still added, carrying null.
        val phoneNumberValue = currentUser.phoneNumber?.cleanPhoneNumber
        val userId = currentUser.userId.toString()

        val version = BuildValues.buildName
        val customFields: MutableList<CustomField?> = ArrayList()

        customFields.add(CustomField(ZENDESK_PHONE_NUMBER_FIELD_ID, phoneNumberValue))
        customFields.add(CustomField(ZENDESK_USER_ID_FIELD_ID, userId))
        customFields.add(CustomField(ZENDESK_VERSION_FIELD_ID, version))
        customFields.add(
            CustomField(
                ZENDESK_DEVICE_FIELD_ID,
                Build.MANUFACTURER + ", " + Build.MODEL
            )
        )
        customFields.add(CustomField(ZENDESK_COUNTRY_CODE_FIELD_ID, countryCode))
        // The type's name is lowercased with Locale.ROOT so the result does not depend on the
        // device language, e.g. NOT_NOW becomes fallback_feedback_not_now.
        customFields.add(
            CustomField(
                ZENDESK_FOCUS_FIELD_ID,
                "fallback_feedback_" + feedbackType.name.lowercase(Locale.ROOT)
            )
        )
        // os version
        customFields.add(CustomField(ZENDESK_OS_VERSION_FIELD_ID, "Android " + Build.VERSION.SDK_INT))
        customFields.add(CustomField(ZENDESK_SIM_OPERATOR_FIELD_ID, simCardModule.simOperatorCode))
        customFields.add(CustomField(ZENDESK_SIM_COUNTRY_CODE_FIELD_ID, simCardModule.simCountryCode))
        customFields.add(CustomField(ZENDESK_NETWORK_OPERATOR_CODE_FIELD_ID, simCardModule.networkOperatorCode))
        customFields.add(CustomField(ZENDESK_NETWORK_COUNTRY_CODE_FIELD_ID, simCardModule.networkCountryCode))
        customFields.add(CustomField(ZENDESK_PHONE_TYPE_FIELD_ID, simCardModule.phoneTypeName))

        return customFields
    }

    fun onFallbackFeedbackInputSubmit(type: FallbackFeedbackType, input: String) {
        loading.postEvent(true)

        // Runs before the coroutine is launched, so Zendesk is set up ahead of sendRequest.
        zenDeskProvider.initZendesk()
        // Logged when the user submits, before the outcome is known, so failed sends are counted
        // too.
        statsModule.logEvent("sms_fallback_feedback_submitted", null)

        viewModelScope.launch {
            val request = CreateRequest()
            // Uses the enum name as it stands, e.g. CONFUSING gives Fallback feedback (CONFUSING),
            // followed by the build name.
            val subject = "Fallback feedback (" + type.name + "), " + BuildValues.buildName
            request.apply {
                this.subject = subject
                description = input
                // getCustomFields suspends, so the request is built inside the coroutine rather
                // than before launch.
                customFields = getCustomFields(feedbackType = type)
            }
            val result = zenDeskProvider.sendRequest(request)
            if (result is ZenDeskProvider.SendRequestResult.Success) {
                loading.postEvent(false)
                val msg = resourceProvider.getString(R.string.fallback_feedback_dialog_send_success)
                messageEvent.postEvent(msg)
            } else if (result is ZenDeskProvider.SendRequestResult.Error) {
                loading.postEvent(false)

                // A status of -1 is shown as a connectivity problem. Any other status shows the
                // generic error text, a colon and the server's reason.
                if (result.errorResponse.status == -1) {
                    val msg = resourceProvider.getString(R.string.error_connectivity)
                    messageEvent.postEvent(msg)
                } else {
                    val error = resourceProvider.getString(R.string.generic_error)
                    messageEvent.postEvent(error + ": " + result.errorResponse.reason)
                }
            }
        }
    }
}
