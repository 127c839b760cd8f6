/*
 * Lists auto-download choices, each pairing the integer AppSettingsManager stores with a string
 * resource for its label.
 */
package se.elvivel.android.repository

import androidx.annotation.StringRes
import se.elvivel.android.R

enum class AutoDownloadOption(val settingValue: Int, @StringRes val labelResourceId: Int) {
    NEVER(0, R.string.auto_download_never),
    WIFI(1, R.string.auto_download_wifi),
    MOBILE_DATA_WIFI(2, R.string.auto_download_mobile_data_wifi),
}
