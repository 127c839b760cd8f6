/*
 * Callback through which AutoDownloadBottomDialog hands the chosen option and media type to its
 * host.
 */
package se.elvivel.android.ui.appsettings.storage

import se.elvivel.android.repository.AutoDownloadOption

interface AutoDownloadClickDialogListener {
    fun onAutoDownloadSelected(autoDownloadOption: AutoDownloadOption, type: AutoDownloadBottomDialog.TYPE)
}
