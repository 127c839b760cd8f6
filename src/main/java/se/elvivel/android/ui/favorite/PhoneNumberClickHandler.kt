/*
 * Shows a bottom dialog for a tapped phone number in the fragment's child fragment manager, built
 * from the click options.
 */
package se.elvivel.android.ui.favorite

import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickBottomDialog
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.bottomdialog.phoneclick.toBottomDialogItems

internal class PhoneNumberClickHandler(
    private val fragment: BaseMessageListFragment) : (PhoneNumberClickDialogOptions) -> Unit {

    override fun invoke(options: PhoneNumberClickDialogOptions) {
        // The options are mapped to dialog items, and sourceName is shown as the name.
        PhoneNumberClickBottomDialog.show(
            manager = fragment.childFragmentManager,
            phone = options.phoneNumber,
            list = options.toBottomDialogItems(),
            name = options.sourceName)
    }
}
