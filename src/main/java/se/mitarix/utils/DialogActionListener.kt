/*
 * Dialog click listener whose behavior is fixed by the action code given at construction: onClick
 * either cancels or dismisses the dialog, and for two codes it does nothing. It runs no callback
 * of its own, so any follow-up work has to come from listeners set on the dialog itself.
 */
package se.mitarix.utils

import android.content.DialogInterface

class DialogActionListener(
    private val action: Int
) : DialogInterface.OnClickListener {

    /**
     * whichButton is never read, so one listener instance has the same effect whether it is
     * attached to the positive, negative or neutral button.
     */
    override fun onClick(dialog: DialogInterface, whichButton: Int) {
        // cancel() differs from dismiss() in that it also fires any OnCancelListener on the dialog
        // before dismissing it; both fire an OnDismissListener.
        when (action) {
            CHAT_CLOSE -> {
                dialog.cancel()
            }

            CHAT_REPORT_SPAM -> {
                dialog.cancel()
            }

            CHAT_REPORT_SPAM_CONFIRM -> {
            }

            // This is a dismiss() path, so an OnCancelListener on the dialog is not called for
            // this code.
            CHAT_UNSEND -> {
                dialog.dismiss()
            }

            CHAT_MESSAGE_CLICK -> {
                dialog.dismiss()
            }

            STORAGE_SETTINGS_CANCEL -> {
                dialog.cancel()
            }

            GROUP_MEMBERS_DISMISS -> {
                dialog.dismiss()
            }

            EDIT_GROUP_NICKNAME_CONFIRM -> {
                dialog.cancel()
            }

            EDIT_GROUP_NICKNAME_GO_BACK -> {
                dialog.cancel()
            }

            SETTING_PREF_THEME -> {
                dialog.dismiss()
            }

            USER_PROFILE_BUTTON_LOCK_CONTACT -> {
                dialog.cancel()
            }

            USER_PROFILE_BUTTON_REPORT_SPAM -> {
                dialog.cancel()
            }

            USER_PROFILE_BUTTON_LOCK -> {
                dialog.dismiss()
            }

            USER_PROFILE_BUTTON_UNLOCK -> {
                dialog.dismiss()
            }

            FORWARD_CANCEL -> {
                dialog.cancel()
            }

            USER_PROFILE_BUTTON_NICKNAME_GO_BACK -> {
                dialog.cancel()
            }

            DEBUG_CONFIRM -> {
                dialog.dismiss()
            }

            DEBUG_OPEN_MENU -> {
                dialog.dismiss()
            }

            DEBUG_CLEAN_CHAT_STORE -> {
                dialog.dismiss()
            }

            DEBUG_FORCE_DUPLICATE_DNS -> {
                dialog.cancel()
            }

            QR_CANCEL -> {
                dialog.cancel()
            }

            QR_ERROR_CANCEL -> {
                dialog.cancel()
            }

            SYNC_ASK_REBOOT -> {
                dialog.cancel()
            }

            SYNC_RESTART -> {
            }

            SYNC_ENABLE -> {
                dialog.cancel()
            }

            SYNC_DISABLE -> {
                dialog.cancel()
            }
            else -> {
                // Any code without its own branch, such as a negative value or 26 and above, falls
                // through to cancel, the same as most listed codes.
                dialog.cancel()
            }
        }
    }

    /**
     * The companion is private, so code outside this class can't name these constants and has to
     * pass the bare number, for example 20 for QR_CANCEL; the values run from 0 to 25 with no
     * gaps.
     */
    private companion object {
        private const val CHAT_CLOSE = 0
        private const val CHAT_REPORT_SPAM = 1
        private const val CHAT_REPORT_SPAM_CONFIRM = 2
        private const val CHAT_UNSEND = 3
        private const val CHAT_MESSAGE_CLICK = 4
        private const val STORAGE_SETTINGS_CANCEL = 5
        private const val GROUP_MEMBERS_DISMISS = 6
        private const val EDIT_GROUP_NICKNAME_CONFIRM = 7
        private const val EDIT_GROUP_NICKNAME_GO_BACK = 8
        private const val SETTING_PREF_THEME = 9
        private const val USER_PROFILE_BUTTON_LOCK_CONTACT = 10
        private const val USER_PROFILE_BUTTON_REPORT_SPAM = 11
        private const val USER_PROFILE_BUTTON_LOCK = 12
        private const val USER_PROFILE_BUTTON_UNLOCK = 13
        private const val FORWARD_CANCEL = 14
        private const val USER_PROFILE_BUTTON_NICKNAME_GO_BACK = 15
        private const val DEBUG_CONFIRM = 16
        private const val DEBUG_OPEN_MENU = 17
        private const val DEBUG_CLEAN_CHAT_STORE = 18
        private const val DEBUG_FORCE_DUPLICATE_DNS = 19
        private const val QR_CANCEL = 20
        private const val QR_ERROR_CANCEL = 21
        private const val SYNC_ASK_REBOOT = 22
        private const val SYNC_RESTART = 23
        private const val SYNC_ENABLE = 24
        private const val SYNC_DISABLE = 25
    }
}
