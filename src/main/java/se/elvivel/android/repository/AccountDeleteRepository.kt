/*
 * Runs a two-step account deletion against the API and stores progress under
 * "account_deletion_step". A successful start stores 1, and a successful confirmation with the
 * received code stores 2. Failed results leave the stored step unchanged and are returned as they
 * are.
 */
package se.elvivel.android.repository

import se.mitarix.utils.AppSP
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.ui.appsettings.editaccount.DeleteAccountResponseApi
import se.elvivel.android.ui.appsettings.editaccount.RequestDeleteAccountConfirmApi
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi

class AccountDeleteRepository(
    private val api: SupertextServiceApi,
    user: CurrentUser,
    val appSettings: AppSP,
) {
    suspend fun start(): ResultApi<DeleteAccountResponseApi> {
        val result = api.unregisterAccount()
        if (result is ResultApi.Success) {
            appSettings.putInt(1, "account_deletion_step")
        }
        return result
    }

    /**
     * Nothing here checks that start() ran first; step 2 is written only on success.
     */
    suspend fun confirmAccountDelete(code: String): ResultApi<*> {
        val params = RequestDeleteAccountConfirmApi(code)
        val result = api.confirmAccountDeletion(params)
        if (result is ResultApi.Success) {
            appSettings.putInt(2, "account_deletion_step")
        }
        return result
    }

}
