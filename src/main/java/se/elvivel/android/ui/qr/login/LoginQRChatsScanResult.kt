/*
 * Pairs a scan result code with the chat it refers to, if any.
 */
package se.elvivel.android.ui.qr.login

import se.elvivel.android.domain.chat.ChatID

data class LoginQRChatsScanResult(val resultCode: Int, val chatId: ChatID?)
