/*
 * Hosts a QR fragment, turns each scan event from the view model into an activity result and
 * closes, and its companion decodes that result for the caller. onCreate adds the fragment from
 * createFragment only on a fresh start, tells the view model whether to select the QR-code tab,
 * then observes three event streams. Each stream packs its event into an Intent under the keys
 * below, sets RESULT_OK and finishes. A caller launches this screen with
 * REQUEST_CHAT_CODE_SCAN_RESULT and passes its onActivityResult arguments to handleScanResult.
 */
package se.elvivel.android.ui.qr.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import java.io.Serializable
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.qr.QRCodeScannerListener
import se.elvivel.android.ui.qr.base.QRViewModel
import se.elvivel.librarycurrentuser.PhoneNumber

/**
 * Result extra keys are written by the observers in onCreate and read back by handleScanResult, so
 * a renamed key must change on both sides.
 */
const val EXTRA_SELECT_QR_SCREEN_KEY = "select_qr_screen"
const val EXTRA_JOIN_CHAT_KEY = "join_chat_result_key"
const val EXTRA_ALREADY_JOINED_KEY = "already_in_chat_key"
const val EXTRA_SCANNED_CODE_KEY = "personal_code_result_key"
const val EXTRA_DISPLAY_NAME_KEY = "nickname_key"
const val USER_ID_KEY = "user_id_key"
/**
 * Request code that handleScanResult accepts; results arriving under any other code are left
 * unhandled and it returns false.
 */
const val REQUEST_CHAT_CODE_SCAN_RESULT = 37

open class PersonalQRActivity : BaseActivity(R.layout.activity_qr) {

    protected val viewModel: QRViewModel by viewModel()
    /**
     * Subclasses override this to host another fragment; it is only called when the activity
     * starts without saved state.
     */
    open fun createFragment(): Fragment {
        return PersonalQRFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // After recreation the FragmentManager restores the existing fragment itself, so adding
        // one again here would replace the restored fragment.
        if (savedInstanceState == null) {
            val tarnsaction = supportFragmentManager.beginTransaction()
            tarnsaction.replace(R.id.container, createFragment())
            tarnsaction.commit()
        }

        // The view model is asked to show a back button only on a fresh start; after recreation
        // false is passed.
        val showBackButton = savedInstanceState == null
        // A missing extra counts as false.
        val selectQrFragment =
            intent.getBooleanExtra(EXTRA_SELECT_QR_SCREEN_KEY, false)
        viewModel.selectQrCodeTabIfNeeded(selectQrFragment, showBackButton)

        // Each scanned result is handed back to the caller and the screen closes
        viewModel.personalQrPhoneLiveData.observe(this, EventObserver {
            val resultIntent = Intent().apply {
                // The cast picks the Serializable overload of putExtra; handleScanResult reads the
                // value with getSerializable and casts it to PhoneNumber.
                putExtra(EXTRA_SCANNED_CODE_KEY, it.phoneNumber as Serializable)
                putExtra(EXTRA_DISPLAY_NAME_KEY, it.userName)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
        viewModel.easyJoinQrLiveData.observe(this, EventObserver {
            val resultIntent = Intent().apply {
                // Read back with getSerializable and cast to ChatID, together with the
                // already-joined flag.
                putExtra(EXTRA_JOIN_CHAT_KEY, it.chatID)
                putExtra(EXTRA_ALREADY_JOINED_KEY, it.alreadyInChat)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
        viewModel.personalQrSt3IdLiveData.observe(this, EventObserver {
            val resultIntent = Intent().apply {
                // The stdID value is stored under USER_ID_KEY and later read with getString.
                putExtra(USER_ID_KEY, it.stdID)
                putExtra(EXTRA_DISPLAY_NAME_KEY, it.userName)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button behaves like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {
        const val defaultTab = 0

        // Passes a result of this screen on to the listener; true when it was handled
        fun handleScanResult(
            qrCodeScannerListener: QRCodeScannerListener,
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
        ): Boolean {
            // Keys are checked in a fixed order: join-chat, then phone number, then user id. A
            // result holding both EXTRA_JOIN_CHAT_KEY and USER_ID_KEY goes only to
            // onChatIdScanned.
            if (requestCode == REQUEST_CHAT_CODE_SCAN_RESULT) {
                if (resultCode != Activity.RESULT_OK)
                    return false
                return when {
                    intent?.hasExtra(EXTRA_JOIN_CHAT_KEY) == true -> {
                        // If extras is null, let yields null and the trailing ?: false makes the
                        // result false.
                        intent.extras?.let {
                            val chatId = it.getSerializable(EXTRA_JOIN_CHAT_KEY) as ChatID
                            qrCodeScannerListener.onChatIdScanned(
                                chatId,
                                it.getBoolean(EXTRA_ALREADY_JOINED_KEY)
                            )
                            true
                        }
                    }
                    intent?.hasExtra(EXTRA_SCANNED_CODE_KEY) == true -> {
                        intent.extras?.let {
                            val phoneNumber =
                                it.getSerializable(
                                    EXTRA_SCANNED_CODE_KEY
                                ) as PhoneNumber
                            qrCodeScannerListener.onPhoneNumberScanned(
                                it.getString(EXTRA_DISPLAY_NAME_KEY, ""),
                                phoneNumber
                            )
                            true
                        }
                    }
                    intent?.hasExtra(USER_ID_KEY) == true -> {
                        intent.extras?.let {
                            // The user id is passed first and the display name second; each falls
                            // back to an empty string.
                            qrCodeScannerListener.onUrlScanned(
                                it.getString(USER_ID_KEY, ""),
                                it.getString(EXTRA_DISPLAY_NAME_KEY, "")
                            )
                            true
                        }
                    }
                    else -> {
                        false
                    }
                } ?: false
            } else return false
        }
    }
}
