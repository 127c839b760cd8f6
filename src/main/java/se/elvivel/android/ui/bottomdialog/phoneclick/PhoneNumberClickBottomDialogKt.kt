/*
 * Helpers for opening the phone number dialog from a `BaseActivity` and for turning
 * `PhoneNumberOption` values into dialog rows, in the order given.
 */
@file:JvmName("PhoneNumberClickBottomDialogKt")

package se.elvivel.android.ui.bottomdialog.phoneclick

import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.common.BaseActivity

/**
 * Shows the dialog in the activity's support fragment manager.
 */
fun BaseActivity.showPhoneNumberClickDialog(
    phone: String,
    list: ArrayList<BottomDialogItem>,
    name: String?
) {
    PhoneNumberClickBottomDialog.show(
        supportFragmentManager, phone, list, name
    )
}

/**
 * Each row reuses the option's code as its id, which is how `onItemSelected` maps a tap back to an
 * option.
 */
fun PhoneNumberClickDialogOptions.toBottomDialogItems(): ArrayList<BottomDialogItem> {
    val list = arrayListOf<BottomDialogItem>()
    this.phoneNumberOptionList.forEach { option ->
        list.add(BottomDialogItem(option.code, option.titleRes, iconRes = option.iconRes))
    }
    return list
}
