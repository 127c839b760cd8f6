/*
 * Files a support request through the ZenDesk SDK and reports the outcome through LiveData. The UI
 * fills email, description, subject and attachmentUri, then calls sendSupportMessage. That method
 * builds a CreateRequest through getRequest and getCustomFields, uploads any attachment first, and
 * then sends the request. Failures and the sent confirmation both arrive as messages on
 * errorMessage. Every path through sendSupportMessage ends by setting isSending and loading back
 * to false.
 */
package se.elvivel.android.ui.zendesk

import android.net.Uri
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendesk.sdk.model.request.CreateRequest
import com.zendesk.sdk.model.request.CustomField
import com.zendesk.service.ErrorResponse
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.ZenDeskProvider
import se.elvivel.android.util.SimCardModule
import se.elvivel.librarycurrentuser.CurrentUser

class ContactSupportViewModel(
    val zenDeskProvider: ZenDeskProvider,
    val prefs: AppSP,
    val currentUser: CurrentUser,
    private val simCardModule: SimCardModule,
    private val appConfigSyncRepository: AppConfigSyncRepository,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    val draftDescription = MutableLiveData<String>()
    val draftEmail = MutableLiveData<String>()
    val emailFieldVisible = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()


    val emailError = MutableEventLiveData<Unit>()

    /**
     * A null email is sent as "unknown" in the email custom field.
     */
    var email: String? = null
    /**
     * When set, this file is uploaded before the request is sent, and a failed upload cancels the
     * send.
     */
    var attachmentUri: Uri? = null
    /**
     * Becomes the request body and is cleared after a successful send.
     */
    var description: String = ""
    /**
     * Sent only as a custom field; the request's own subject is built from the version name.
     */
    var subject: String = ""

    /**
     * Carries error texts and also the text confirming that the request was sent.
     */
    val errorMessage = MutableEventLiveData<String>()
    val sentEvent = MutableLiveData<Unit>()

    var isSending = false
    val attachmentName = MutableLiveData<String>()
    val descriptionError = MutableEventLiveData<Unit>()

    /**
     * Read from the package manager on every access, so one request reads it twice: once in the
     * subject and once in the version field.
     */
    private val versionName: String
        get() = resourceProvider.context.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName.toString() }

    private fun showError(errorResponse: ErrorResponse) {
        // Status -1 means the request never reached the server
        val errorText = when (errorResponse.status) {
            -1 -> resourceProvider.getString(R.string.zendesk_error_no_internet)
            else -> "${resourceProvider.getString(R.string.zendesk_error_unknown)}:${errorResponse.reason}"
        }
        // For example, status 500 with reason "Server Error" posts the unknown-error text followed
        // by ":Server Error".
        errorMessage.postEvent(errorText)
    }

    fun sendSupportMessage() {
        viewModelScope.launch {
            // The request and its custom fields are built before any upload, so this work is done
            // even when the upload fails.
            val request = getRequest()
            val uri = attachmentUri
            if (uri != null) {
                val uploadResult = zenDeskProvider.uploadFile(uri)
                when (uploadResult) {
                    is ZenDeskProvider.UploadResult.Error -> {
                        isSending = false
                        loading.postValue(false)
                        showError(uploadResult.errorResponse)
                        // Returning here skips both the send and the reset at the end of the
                        // coroutine, which is why the flags are reset just above.
                        return@launch
                    }
                    is ZenDeskProvider.UploadResult.Success -> {
                        // A null token gives an empty list, so the request is sent with no
                        // attachment.
                        request.attachments = listOfNotNull(uploadResult.response.token)
                    }
                }
            }

            val result = zenDeskProvider.sendRequest(request)
            when (result) {
                is ZenDeskProvider.SendRequestResult.Error -> {
                    showError(result.errorResponse)
                }
                is ZenDeskProvider.SendRequestResult.Success -> {
                    description = ""
                    // Empties the stored draft description and email only after the server accepts
                    // the request.
                    prefs.putString("PREF_ZENDESK_DRAFT_MSG_DESC", "")
                    prefs.putString("PREF_ZENDESK_DRAFT_MSG_EMAIL", "")
                    errorMessage.postEvent(resourceProvider.getString(R.string.zendesk_error_sent))
                    // Posted as a plain LiveData value, unlike the event wrappers used for errors.
                    sentEvent.postValue(Unit)
                }
            }
            // Runs after a send error as well as after a success.
            loading.postValue(false)
            isSending = false
        }
    }

    /**
     * Pairs fixed numeric field ids with string values, adding them in a fixed order.
     */
    private suspend fun getCustomFields(): ArrayList<CustomField> {
        val customFields = ArrayList<CustomField>()

        // When this is false, the phone number and user id are both sent as "NoLogin".
        val simInfoAvailable = currentUser.isPhoneLogin()
        val subjectString: String = subject
        val simOperatorCode = simCardModule.simOperatorCode
        val email: String = email ?: "unknown"
        val simCountryCode = simCardModule.simCountryCode
        val networkOperatorCode = simCardModule.networkOperatorCode
        val networkCountryCode = simCardModule.networkCountryCode
        val type = simCardModule.phoneTypeName
        // If the phone number or its cleaned form is null, toString sends the text "null".
        val phoneNumberString = if (simInfoAvailable) currentUser.phoneNumber?.cleanPhoneNumber.toString() else "NoLogin"
        val userIdString = if (simInfoAvailable) currentUser.userId.toString() else "NoLogin"
        val supertextVersion = versionName
        val os = Build.VERSION.SDK_INT.toString()
        // Joins the manufacturer and the model with a comma, for example "Maker, Model".
        val deviceInfo = "${Build.MANUFACTURER}, ${Build.MODEL}"

        // Phone number
        var field = CustomField(24811581L, phoneNumberString)
        customFields.add(field)

        // Subscriber id
        field = CustomField(360007013374L, userIdString)
        customFields.add(field)

        // Version
        field = CustomField(24997111L, supertextVersion)
        customFields.add(field)

        // Mobile and device
        field = CustomField(22998210L, deviceInfo)
        customFields.add(field)

        // Country
        field = CustomField(24811491L, appConfigSyncRepository.getDefaultUserCountry().countryIsoCode)
        customFields.add(field)

        // Email
        field = CustomField(23029210L, email)
        customFields.add(field)

        // OS version
        field = CustomField(22998230L, "Android ${os}")
        customFields.add(field)

        // Subject
        field = CustomField(22834304L, subjectString)
        customFields.add(field)

        // SIM operator code
        field = CustomField(360006641234L, simOperatorCode)
        customFields.add(field)

        // SIM country code
        field = CustomField(360006540053L, simCountryCode)
        customFields.add(field)

        // Network operator code
        field = CustomField(360006540413L, networkOperatorCode)
        customFields.add(field)

        // Network country code
        field = CustomField(360006643234L, networkCountryCode)
        customFields.add(field)

        // Phone type
        field = CustomField(360006540453L, type)
        customFields.add(field)

        return customFields
    }

    /**
     * The subject combines a fixed prefix with the app version, and the user's subject goes into a
     * custom field instead.
     */
    private suspend fun getRequest(): CreateRequest {
        val request = CreateRequest()
        request.subject = "Supertext Android, $versionName"
        request.description = description
        request.customFields = getCustomFields()
        return request
    }

}
