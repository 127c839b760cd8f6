/*
 * Keeps the user's terms-of-service answer in app preferences under one key and reports an
 * agreement to the server. The stored value moves from 1 to 2 only after the server confirms, so
 * saveTosComplianceStatus(1) must come first.
 */
package se.elvivel.android.repository

import se.elvivel.android.app.ToSCompliance
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.domain.api.SuccessApi
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class SlidesRepository(
    private val toSCompliance: ToSCompliance,
    private val currentUser: CurrentUser,
    private val supertextServiceApi: SupertextServiceApi,
) {

    /**
     * Stores the user's answer to the terms of service; 1 = agreed, not yet reported.
     */
    fun saveTosComplianceStatus(status: Int) {
        toSCompliance.appPreferences.putInt(status, "term_of_service_compliance_status")
    }

    suspend fun reportTosComplianceStatusIfNeeded() {
        // A missing value reads as 0, so only a stored 1 leads to a report; 2 and every other
        // value return at once, making repeat calls no-ops.
        if (toSCompliance.appPreferences.getInt(0, "term_of_service_compliance_status") != 1) {
            return
        }
        if (currentUser.isLogin()) {
            val apiResult = supertextServiceApi.acceptTermsAndPrivacy()
            // On a failed call or success=false the value stays 1, so the next call tries again.
            if (apiResult is ResultApi.Success<*> && (apiResult.data as SuccessApi).success) {
                toSCompliance.appPreferences.putInt(
                    2,
                    "term_of_service_compliance_status"
                )
            }
        }
    }
}
