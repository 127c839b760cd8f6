/*
 * Describes one row of the settings list: its title, optional description and icon, row kind,
 * separator flag and click action.
 */
package se.elvivel.android.ui.appsettings

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class AppSettingItem(
    @StringRes
    val titleRes: Int,

    val description: String? = null,

    @DrawableRes
    val iconRes: Int? = null,

    val type: AppSettingItemType = AppSettingItemType.Item.instance,

    val showSeparator: Boolean = false,

    val onClick: (() -> Unit)? = null
)
