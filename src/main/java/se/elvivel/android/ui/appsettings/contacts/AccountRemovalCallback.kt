/*
 * Receives the result of an AccountManager account removal: on success it stores 0 for the
 * contacts sync timestamp and writes the two captured flags into the view model's settings,
 * otherwise it posts a not-authorized error through the view model.
 */
package se.elvivel.android.ui.appsettings.contacts

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import java.io.IOException
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R

class AccountRemovalCallback(
    private val viewModel: ContactsAppSettingsViewModel,
    private val contactsEnabled: Boolean,
    private val calendarEnabled: Boolean,
) : AccountManagerCallback<Boolean> {
    override fun run(future: AccountManagerFuture<Boolean>) {
        // Cancellation, authenticator and IO failures from getResult are treated as not removed,
        // so they reach the error branch instead of propagating.
        val removed = try {
            future.getResult()
        } catch (e: OperationCanceledException) {
            false
        } catch (e: AuthenticatorException) {
            false
        } catch (e: IOException) {
            false
        }
        if (removed) {
            viewModel.appSp.putLong(0, "last_contacts_sync_timestamp")
            viewModel.appSettings.isPhonebookSyncEnabled = contactsEnabled
            viewModel.appSettings.isPhonebookContactsSyncEnabled = calendarEnabled
        } else {
            viewModel.errorMessage.postEvent(
                viewModel.resources.getString(R.string.contacts_error_stxt_not_authorized),
            )
        }
    }
}
