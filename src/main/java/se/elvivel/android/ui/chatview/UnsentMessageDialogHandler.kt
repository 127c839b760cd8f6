package se.elvivel.android.ui.chatview

import se.elvivel.android.R
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions
import androidx.core.os.bundleOf
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageClickBottomDialog
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageOption
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageClickDialogOptions

/**
 * Handles clicks on unsent messages by showing a bottom dialog with the options
 * available for the clicked message.
 */
class UnsentMessageDialogHandler(
    private val activity: ChatViewActivity
) : (UnsentMessageClickDialogOptions) -> Unit {
    override fun invoke(options: UnsentMessageClickDialogOptions) {
        // Each option keeps its code, title and icon in the same order.
        val phoneNumberOptions =
            options.phoneNumberOptionList.map { it as UnsentMessageOption }.map { BottomDialogItem(it.code, it.titleRes, iconRes = it.iconRes) }
        // Shown through this activity's fragment manager, under a fixed unsent-message title, with
        // the clicked row passed along.
        UnsentMessageClickBottomDialog().apply {
            arguments = bundleOf(
                "options" to BottomDialogListOptions(
                    activity.getString(R.string.message_unsent_title),
                    phoneNumberOptions
                ),
                "message_row" to options.messageRow
            )
        }.show(activity.supportFragmentManager, "UnsentMessageClickBottomDialog")
    }
}
