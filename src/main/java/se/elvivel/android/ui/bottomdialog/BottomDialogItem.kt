/*
 * Value object for one dialog row: an id, string and drawable resource ids and a checked flag. It
 * is Serializable so it can travel in fragment arguments, and it equals another only when all five
 * fields match.
 */
package se.elvivel.android.ui.bottomdialog

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.Serializable

class BottomDialogItem(
    val itemId: Int,
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int? = null,
    @DrawableRes val iconRes: Int? = null,
    val checked: Boolean = false
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BottomDialogItem

        if (itemId != other.itemId) return false
        if (titleRes != other.titleRes) return false
        if (descriptionRes != other.descriptionRes) return false
        if (iconRes != other.iconRes) return false
        return checked == other.checked
    }

    override fun hashCode(): Int {
        var result = itemId
        result = 31 * result + titleRes
        // A null description or icon hashes as 0, but equals still tells null apart from a
        // resource id of 0.
        result = 31 * result + (descriptionRes ?: 0)
        result = 31 * result + (iconRes ?: 0)
        result = 31 * result + checked.hashCode()
        return result
    }
}
