package se.elvivel.android.ui.chatsettings.groupsettings

import androidx.annotation.StringRes

/**
 * A dialog warning: title and text are string resource ids.
 */
data class WarningMessage(@StringRes val title: Int, @StringRes val text: Int)
