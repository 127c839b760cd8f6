/*
 * Shows the personal QR screen for one group chat, with the group fragment in place of the
 * personal one. On creation it loads the chat named by the "group_id" extra into the shared view
 * model. If that chat has a join code, its join link is drawn as a QR bitmap and header info is
 * posted. A missing chat or a failed render posts an error dialog instead. Last, it asks the view
 * model to select the QR tab, passing whether this is a fresh start.
 */
package se.elvivel.android.ui.qr.group

import android.os.Bundle
import androidx.fragment.app.Fragment
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.qr.base.QRViewModel.DialogData
import se.elvivel.android.ui.qr.base.QRViewModel.QrInfo
import se.elvivel.android.ui.qr.personal.PersonalQRActivity

open class GroupQRActivity : PersonalQRActivity() {

    override fun createFragment(): Fragment {
        return GroupQRFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, so the lookup below then runs with ChatID(0).
        val chatID = ChatID(intent.getLongExtra("group_id", 0))
        with(viewModel) {
            lastScannedCode = ""
            currentChat = repository.getChat(chatID)
            // A local copy of the mutable property lets the when branches smart-cast it to
            // non-null.
            val currentChat = currentChat
            when {
                currentChat == null -> {
                    dialogLiveData.value = Event(DialogData(R.string.app_generic_error, resourceProvider.getString(R.string.no_chat_error_message)))
                }
                // A chat that exists but has no join code matches no branch, so it gets neither a
                // QR code nor a dialog.
                currentChat.hasJoinCode -> {
                    // Names are cut to 25 characters with "..." added: a 30-character name keeps
                    // its first 25 characters plus "...", while a 10-character name stays
                    // unchanged.
                    val rawName = currentChat.name.substring(0, currentChat.name.length.coerceAtMost(25))
                    val truncated = rawName + if (currentChat.name.length > 25) "..." else ""
                    val deepLink = currentChat.getEasyJoin().toUrl(true)

                    val bitmap = qrCodeHelper.renderQr(deepLink, true)
                    // A null bitmap means rendering failed, so an error dialog is shown in place
                    // of the code.
                    if (bitmap == null) {
                        dialogLiveData.value = Event(DialogData(R.string.app_generic_error, resourceProvider.getString(R.string.qr_generation_error)))
                    } else {
                        setQrBitmap(bitmap)

                        //Put together and set title info
                        val headerTitle = if (truncated.isNotBlank()) {
                            // A blank name falls back to a generic join title.
                            resourceProvider.getFormattedString(R.string.do_you_want_to_join_param, truncated)
                        } else {
                            resourceProvider.getString(R.string.you_are_about_to_join)
                        }
                        qrInfoLiveData.value = Event(QrInfo(headerTitle, resourceProvider.getFormattedString(R.string.app_user_param, resourceProvider.getString(R.string.app_name)), 15, currentChat.thumbnailUrl))
                    }
                }
            }
        }
        // isFreshStart is true only on a fresh start, not when restored from saved state.
        viewModel.selectQrCodeTabIfNeeded(intent.getBooleanExtra("select_qr_screen", false), savedInstanceState == null)
    }
}
