/*
 * Groups the string and drawable resource ids that describe one confirmation dialog.
 */
package se.elvivel.android.ui.community.settings

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ConfirmationDialogData(
    @StringRes val title: Int,
    @StringRes val subtitle: Int,
    @StringRes val actionLabel: Int,
    @DrawableRes val image: Int
)
