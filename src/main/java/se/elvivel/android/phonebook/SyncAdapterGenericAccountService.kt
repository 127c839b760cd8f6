/*
 * Exposes an account authenticator to the system through a bound service. onCreate builds the
 * inner Authenticator, and onBind returns that authenticator's binder, so onBind depends on
 * onCreate having run first. Most authenticator operations throw UnsupportedOperationException,
 * and confirmCredentials returns null. addAccount adds no account: it returns an empty Bundle and
 * posts a task that opens LauncherActivity.
 */
package se.elvivel.android.phonebook

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder

import org.koin.java.KoinJavaComponent

import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.librarycurrentuser.CurrentUser

class SyncAdapterGenericAccountService : Service() {

    /**
     * lateinit is set in onCreate; reading it in onBind before then would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var authenticator: Authenticator

    private val currentUser: Lazy<CurrentUser> =
            KoinJavaComponent.inject(CurrentUser::class.java)

    override fun onBind(intent: Intent): IBinder {
        return authenticator.iBinder
    }

    override fun onCreate() {
        authenticator = Authenticator(this)
    }

    /**
     * It is an inner class so addAccount can call the enclosing service's startActivity and use
     * the service as the Intent's context.
     */
    inner class Authenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

        /**
         * The no-argument Handler binds to the Looper of the thread that builds it, here the
         * thread running the service's onCreate.
         */
        private val handler = Handler()

        private val DEFAULT_VALUE = 0

        override fun getAuthTokenLabel(s: String): String {
            throw UnsupportedOperationException()
        }

        override fun editProperties(accountAuthenticatorResponse: AccountAuthenticatorResponse, string: String): Bundle {
            throw UnsupportedOperationException()
        }

        /**
         * Returns null rather than throwing like the other unused operations.
         */
        override fun confirmCredentials(accountAuthenticatorResponse: AccountAuthenticatorResponse, accojunt: Account, bundle: Bundle): Bundle? {
            return null
        }

        override fun updateCredentials(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, authTokenType: String, bundle: Bundle): Bundle {
            throw UnsupportedOperationException()
        }

        override fun hasFeatures(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, strings: Array<out String>): Bundle {
            throw UnsupportedOperationException()
        }

        override fun addAccount(accountAuthenticatorResponse: AccountAuthenticatorResponse, accountType: String, authKey: String, strings: Array<out String>, bundle: Bundle): Bundle {
            val bundle1: Bundle = Bundle()

            // The runnable only runs later, so bundle1 is returned to the caller before the posted
            // work has run. The account is added by the app itself, so a request from the system
            // settings opens the app instead.
            handler.post {
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // Service context, which has no task of its own.
                startActivity(Intent(this@SyncAdapterGenericAccountService, LauncherActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            // The Bundle is empty, with no account name, type or intent in it.
            return bundle1
        }

        override fun getAuthToken(accountAuthenticatorResponse: AccountAuthenticatorResponse, account: Account, authTokenType: String, bundle: Bundle): Bundle {
            throw UnsupportedOperationException()
        }
    }
}
