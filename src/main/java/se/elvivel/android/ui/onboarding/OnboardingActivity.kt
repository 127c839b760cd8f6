/*
 * Drives the login and onboarding flow in one container screen, reacting to one-shot and value
 * events from OnboardingViewModel. Step events place the phone number, invitation code, PIN or
 * loading fragment, while the completion, group, and restart events start another activity and
 * close this one. Phone autofill goes through Play Services: the phone number hint API on Android
 * 12 and later, and the credentials hint picker below that. Both results, like a login deep link
 * arriving through onNewIntent, end in onPlayServicesPhoneNumberReceived. onCreate registers every
 * observer before it calls viewModel.onStart().
 */
package se.elvivel.android.ui.onboarding

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.showAlertDialog
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.intro.AskToCreateGroupActivity
import se.elvivel.android.ui.intro.UserDataFormActivity
import se.elvivel.android.ui.main.LauncherActivity
import se.elvivel.android.ui.zendesk.ContactSupportActivity
import se.elvivel.android.util.extensions.addFragmentIfAbsent
import se.elvivel.android.util.extensions.createAlertDialog

class OnboardingActivity : BaseActivity(R.layout.activity_with_container) {

    /**
     * Resolved lazily through Koin's viewModel delegate, so the same instance survives
     * configuration changes of this activity.
     */
    val viewModel: OnboardingViewModel by viewModel()

    // Result of the Play Services phone number hint (Android 12 and later)
    private val phoneHintLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Only RESULT_OK is read, so a dismissed hint dialog leaves the flow where it was.
                val phoneNumber =
                    Identity.getSignInClient(this).getPhoneNumberFromIntent(result.data)
                viewModel.onPlayServicesPhoneNumberReceived(phoneNumber)
            }
        }

    // Result of the legacy credentials hint picker
    private val hintPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // When the hint request enables phone number identifiers, the chosen credential's
                // id carries the number. A null credential or id skips the callback.
                val credential: Credential? = result.data?.getParcelableExtra(Credential.EXTRA_KEY)
                credential?.id?.let { viewModel.onPlayServicesPhoneNumberReceived(it) }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a true extra is copied. A false or missing extra leaves verifyAccount as the view
        // model already holds it.
        if (intent.getBooleanExtra(KEY_VERIFY_ACCOUNT, false)) {
            viewModel.verifyAccount = true
        }

        // errorMessage and phoneErrorMessage carry string resource ids. The first becomes a toast
        // and the second becomes a dialog whose button does nothing extra.
        viewModel.errorMessage.observe(this, EventObserver { message ->
            this.showToastResId(message)
        })

        viewModel.phoneErrorMessage.observe(this, EventObserver { message ->
            showAlertDialog(
                getString(message)
            ) {
                // nothing
            }
        })

        // The attempt count fills the format placeholder in login_warning_wrong_pin.
        viewModel.pinAttemptsLeft.observe(this, EventObserver { attemptCount ->
            showAlertDialog(
                String.format(getString(R.string.login_warning_wrong_pin), attemptCount)
            ) {
                // nothing
            }
        })

        viewModel.phoneInputStep.observe(this, EventObserver { _ ->
            addFragmentIfAbsent(
                supportFragmentManager,
                EnterPhoneNumberFragment(),
                TAG_ENTER_PHONE_NUMBER
            )
        })

        viewModel.invitationCodeStep.observe(this, EventObserver { _ ->
            addFragmentIfAbsent(
                supportFragmentManager,
                EnterInvitationCodeFragment(),
                TAG_ENTER_INVITATION_CODE
            )
        })

        viewModel.verificationStep.observe(this, EventObserver { _ ->
            addFragmentIfAbsent(supportFragmentManager, EnterPinFragment(), TAG_ENTER_PIN)
        })

        viewModel.loadingStep.observe(this, EventObserver { _ ->
            addFragmentIfAbsent(supportFragmentManager, LoadingFragment(), TAG_LOADING_LOGIN)
        })

        viewModel.pinCodeAllowed.observe(this, EventObserver { _ ->
            this.createAlertDialog().show()
        })

        // NEW_TASK together with CLEAR_TASK empties the task before LauncherActivity starts, so
        // Back cannot return to onboarding. finish() also ends this instance.
        viewModel.restartStep.observe(this, EventObserver { _ ->
            startActivity(Intent(this, LauncherActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        })

        // Starts the SMS Retriever so a verification SMS can be picked up without SMS permission.
        // The returned task is not observed here.
        viewModel.smsRetrieverRequest.observe(this, NotNullObserver {
            SmsRetriever.getClient(this).startSmsRetriever()
        })

        viewModel.onboardingCompletedData.observe(
            this,
            NotNullObserver { _ ->
                UserDataFormActivity.start(this)
                finish()
            }
        )
        // CLEAR_TOP with NEW_TASK brings up AskToCreateGroupActivity. finish() then removes
        // onboarding from the back stack.
        viewModel.askToCreateGroupStep.observe(this, NotNullObserver {
            startActivity(
                Intent(
                    this,
                    AskToCreateGroupActivity::class.java
                ).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                }
            )
            finish()
        })

        viewModel.contactSupportEvent.observe(
            this,
            EventObserver { _ ->
                ContactSupportActivity.start(this, "login")
            }
        )

        viewModel.whatIsMyNumberRequest.observe(this, EventObserver { _ ->

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val request: GetPhoneNumberHintIntentRequest =
                    GetPhoneNumberHintIntentRequest.builder().build()
                Identity.getSignInClient(this)
                    .getPhoneNumberHintIntent(request)
                    .addOnSuccessListener {
                        val intentSender = it.intentSender
                        phoneHintLauncher.launch(
                            IntentSenderRequest.Builder(intentSender).build()
                        )
                    }
                    .addOnFailureListener {
                        // When the hint intent cannot be built, only a message is shown. The
                        // legacy picker is not tried as a fallback.
                        AlertDialog.Builder(this)
                            .setMessage(R.string.AutoFillFailed)
                            .setPositiveButton("Ok") { _, _ ->
                            }.show()
                    }
            } else {
                val hintRequest: HintRequest = HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build()
                val intent: PendingIntent =
                    Credentials.getClient(this).getHintPickerIntent(hintRequest)
                val intentSender = intent.intentSender
                hintPickerLauncher.launch(IntentSenderRequest.Builder(intentSender).build())
            }
        })

        // Lets the user pick one of the SIM phone numbers supplied in the event.
        viewModel.selectSimPhoneNumberEvent.observe(this, EventObserver { simCards ->
            val adapter = SelectPhoneNumberArrayAdapter(this, simCards)
            AlertDialog
                .Builder(this)
                .setTitle(R.string.AutofillMessage)
                .setNegativeButton(R.string.Abort) { _, _ ->
                    viewModel.amplitude("onboarding_autofilled_none")
                    // Abort logs an analytics event and hands over to openWhatIsMyNumber instead
                    // of using a SIM number.
                    viewModel.openWhatIsMyNumber()
                }
                .setAdapter(adapter) { _, which ->
                    adapter.phones[which].let { whichCard ->
                        viewModel.amplitude("onboarding_autofilled_msisdn_sim")
                        // The tapped row index `which` is looked up in adapter.phones, so the
                        // adapter's rows and that list must stay in the same order.
                        viewModel.phoneNumberFromSIMSelected(whichCard)
                    }
                }
                .show()
        })

        // loginCode is null when the launch intent has no data URI, or when parseLoginDeeplink
        // returns null for it.
        val loginCode = intent?.data?.let {
            viewModel.parseLoginDeeplink(it)
        }

        // A deep link opened while a user is already logged in restarts through LauncherActivity,
        // unless getPinLoginStep() returns exactly 1. For example, step 0 or 2 posts restartStep
        // and skips onStart(), while step 1 falls through to onStart().
        if (loginCode != null
            && viewModel.hasLoggedInUser()
            && viewModel.getPinLoginStep() != 1
        ) {
            // The restartStep observer registered above handles this event by relaunching
            // LauncherActivity and finishing.
            viewModel.restartStep.postEmptyEvent()
            return
        }

        viewModel.onStart()
    }

    /**
     * The activity's intent property is not replaced here, so the deep link check in onCreate is
     * not repeated. A parsed code goes straight to onPlayServicesPhoneNumberReceived, the same
     * entry point the phone number hints use.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent.data?.let {
            viewModel.parseLoginDeeplink(it)
                ?.let { it1 -> viewModel.onPlayServicesPhoneNumberReceived(it1) }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including returns from the hint pickers and from other apps.
        viewModel.checkIfOldAppVersion()
    }

    companion object {
        private const val KEY_VERIFY_ACCOUNT = "verify_account"
        private const val TAG_ENTER_PHONE_NUMBER = "enter_phone_number_tag"
        private const val TAG_ENTER_INVITATION_CODE = "enter_invitation_code_tag"
        private const val TAG_ENTER_PIN = "enter_pin_tag"
        private const val TAG_LOADING_LOGIN = "loading_login_tag"

        /**
         * Always writes KEY_VERIFY_ACCOUNT, true or false, so onCreate never relies on the
         * missing-extra default when the screen is opened through this method.
         */
        fun start(activity: Activity, verifyAccount: Boolean) {
            val intent =
                Intent(
                    activity,
                    OnboardingActivity::class.java
                )
            if (verifyAccount) {
                intent.putExtra(KEY_VERIFY_ACCOUNT, true)
            } else {
                intent.putExtra(KEY_VERIFY_ACCOUNT, false)

            }
            activity.startActivity(intent)
        }
    }
}
