/*
 * Extension for BaseActivity that builds the two share items, QR scan first and link share second,
 * and shows them in a ShareSelectionBottomDialog.
 */
@file:JvmName("ShareSelectionBottomDialogKt")

package se.elvivel.android.ui.common

import androidx.core.os.bundleOf

import se.elvivel.android.R
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

fun BaseActivity.showShareSelectionDialog() {
    val defaultSelection = ShareSelectionBottomDialog.defaultSelection
    val fragmentManager = supportFragmentManager

    val itemsList = mutableListOf<BottomDialogItem>()
    val itemScan =
        BottomDialogItem(
            itemId = ShareOptionsEnum.SHARE_VIA_QR.id,
            titleRes = R.string.profile_actionlist_option_scan,
            iconRes = R.drawable.ic_scan_qr_white_24dp
        )
    itemsList.add(itemScan)
    val itemLink = BottomDialogItem(
        itemId = ShareOptionsEnum.SHARE_VIA_LINK.id,
        titleRes = R.string.profile_show_qrcode_share,
        iconRes = R.drawable.ic_share_white_24dp
    )
    itemsList.add(itemLink)

    val dialogFragment = ShareSelectionBottomDialog()
    val options = BottomDialogListOptions(
        null,
        itemsList
    )
    // The options go into the fragment arguments under the key "options", so they come back with
    // the fragment when it is recreated.
    dialogFragment.arguments = bundleOf("options" to options)
    // The sheet is shown through the activity's own fragment manager, so it has no parent fragment
    // and this activity must implement ShareSelectionBottomDialogListener.
    dialogFragment.show(
        fragmentManager,
        "ShareSelectionDialog"
    )
}
