/*
 * Scan-only variant of the personal QR activity: it hosts ScanQROnlyFragment, inherits the
 * observers that turn scans into RESULT_OK intents, and decodes those results through its own
 * listener interface. handleScanResult uses the same request code and extra keys as
 * PersonalQRActivity, checking the join-chat key first, then the phone number, then the user id.
 * Unlike the parent's version, a join-chat result only reports that a chat was joined; the chat ID
 * and already-joined flag are not read.
 */
package se.elvivel.android.ui.qr.personal

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import se.elvivel.librarycurrentuser.PhoneNumber

class ScanQROnlyActivity : PersonalQRActivity() {
    override fun createFragment(): Fragment {
        return ScanQROnlyFragment()
    }

    companion object {
        const val defaultTab = 0

        // Passes a result of this screen on to the listener; true when it was handled
        fun handleScanResult(
            qrCodeScannerListener: QrCodeScannerListener,
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
        ): Boolean {
            // Any other request code, a non-OK result or a null intent yields false.
            if (requestCode == REQUEST_CHAT_CODE_SCAN_RESULT) {
                if (resultCode != Activity.RESULT_OK)
                    return false
                return when {
                    intent?.hasExtra(EXTRA_JOIN_CHAT_KEY) == true -> {
                        intent.extras?.let {
                            // Only the presence of the join-chat key is checked; its value is not
                            // used.
                            qrCodeScannerListener.onChatJoined()
                            true
                        }
                    }
                    intent?.hasExtra(EXTRA_SCANNED_CODE_KEY) == true -> {
                        intent.extras?.let {
                            // The cast expects the PhoneNumber that PersonalQRActivity stored as
                            // Serializable.
                            val phoneNumber = it.getSerializable(EXTRA_SCANNED_CODE_KEY) as PhoneNumber
                            qrCodeScannerListener.onPersonalCodeScanned(
                                it.getString(EXTRA_DISPLAY_NAME_KEY, ""),
                                phoneNumber
                            )
                            true
                        }
                    }
                    intent?.hasExtra(USER_ID_KEY) == true -> {
                        intent.extras?.let {
                            // Missing user id or nickname values become empty strings.
                            qrCodeScannerListener.onUserIdScanned(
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

    /**
     * Callback for decoded results; unlike QRCodeScannerListener it carries no chat ID.
     */
    interface QrCodeScannerListener {
        fun onUserIdScanned(userId: String, nickname: String)

        fun onPersonalCodeScanned(nickname: String, phoneNumber: PhoneNumber)

        fun onChatJoined()
    }
}
