/*
 * Turns emitted phone number click options into bottom dialog items and shows the phone number
 * click dialog on the chat screen, passing the number, those items and the options' source name.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.bottomdialog.phoneclick.showPhoneNumberClickDialog
import se.elvivel.android.ui.bottomdialog.phoneclick.toBottomDialogItems

internal class PhoneNumberObserver(private val activity: ChatViewActivity):(PhoneNumberClickDialogOptions)->Unit{
    override fun invoke(options: PhoneNumberClickDialogOptions) {
        val listItems = options.toBottomDialogItems()
        val sourceName = options.sourceName
        activity.showPhoneNumberClickDialog(
            options.phoneNumber, listItems, sourceName
        )
    }
}
