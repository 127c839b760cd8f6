/*
 * Builds and shows the mute bottom sheet from a BaseActivity, offering every MuteTypeV2 except
 * NOT_SUPPORTED; each item's id is the type's value, which the dialog maps back on selection.
 */
@file:JvmName("MuteV2BottomDialogKt")

package se.elvivel.android.ui.common

import androidx.core.os.bundleOf
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

fun BaseActivity.showMuteDialog() {
    MuteV2BottomDialog.defaultPosition.let {
        MuteV2BottomDialog().apply {
            arguments = bundleOf("options" to BottomDialogListOptions(
                null,
                MuteTypeV2.values().filter { i -> i != MuteTypeV2.NOT_SUPPORTED }.map { i ->
                    BottomDialogItem(
                        itemId = i.value,
                        titleRes = i.titleResId,
                        iconRes = i.iconResId
                    )
                }
            ))
        }
    }.show(supportFragmentManager, "MuteV2Dialog")
}

/**
 * Plain function form for Java callers, reached as
 * MuteV2BottomDialogKt.showMuteDialogFor(activity).
 */
@JvmName("showMuteDialogFor")
fun showMuteDialog(activity: BaseActivity) = activity.showMuteDialog()
