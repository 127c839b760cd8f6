/*
 * Callbacks for a QR scan, one per kind of result: a URL, a phone number, or a chat id with a flag
 * for groups.
 */
package se.elvivel.android.ui.qr

import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarycurrentuser.PhoneNumber

interface QRCodeScannerListener {
    fun onUrlScanned(content: String, url: String)
    fun onPhoneNumberScanned(content: String, phone: PhoneNumber)
    fun onChatIdScanned(chatId: ChatID, isGroup: Boolean)
}
