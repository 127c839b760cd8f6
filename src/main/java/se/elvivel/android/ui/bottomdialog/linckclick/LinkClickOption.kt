/*
 * Defines the three link actions, each with an id code, a title and an icon. `toBottomDialogItem`
 * turns one into a dialog row, and `optionsByCode` maps a tapped row's id back to its action.
 */
package se.elvivel.android.ui.bottomdialog.linckclick

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import se.elvivel.android.R
import se.elvivel.android.ui.bottomdialog.BottomDialogItem

enum class LinkClickOption(@IdRes val code: Int, @StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
    OPEN(110, R.string.open_url, R.drawable.ic_open_new),
    COPY(111, R.string.copy, R.drawable.ic_copy),
    SHARE(112, R.string.share, R.drawable.ic_share);

    fun toBottomDialogItem(): BottomDialogItem {
        return BottomDialogItem(this.code, this.titleRes, iconRes = this.iconRes)
    }

    companion object {
        /**
         * The codes are distinct, so each key maps to exactly one constant; with duplicate codes,
         * the last constant would win.
         */
        val optionsByCode = values().associateBy { it.code }
    }
}
