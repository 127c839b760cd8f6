/*
 * Shows a bottom sheet listing every AutoDownloadOption for either images or videos, then reports
 * the picked option to its host. show() packs the options and the TYPE into the arguments,
 * onActivityCreated resolves the host as the listener, and onItemSelected maps the tapped item
 * back to an option and forwards it with the stored TYPE.
 */
package se.elvivel.android.ui.appsettings.storage

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import se.elvivel.android.repository.AutoDownloadOption
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class AutoDownloadBottomDialog : BottomDialogListFragment() {
    enum class TYPE {VIDEO, IMAGE}

    lateinit var autoDownloadClickDialogListener: AutoDownloadClickDialogListener

    override fun onItemSelected(bottomDialogItem: BottomDialogItem) {
        super.onItemSelected(bottomDialogItem)
        val checkValue = autoDownloadClickDialogListener
        // Item ids are the settingValue values set in show(), so the lookup finds the matching
        // option; the !! throws if no option matches.
        val downloadOption = AutoDownloadOption.values().firstOrNull { it.settingValue == bottomDialogItem.itemId }!!
        checkValue.onAutoDownloadSelected(
            autoDownloadOption = downloadOption,
            type = requireArguments().getSerializable("download_type") as TYPE
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The parent fragment comes first, so a dialog shown through a childFragmentManager
        // reports to that fragment; the cast throws if the host does not implement the listener.
        autoDownloadClickDialogListener = (parentFragment ?: activity) as AutoDownloadClickDialogListener
    }

    companion object {
        const val DEFAULT_POSITION = 0
        fun show(manager: FragmentManager, type: TYPE) {
            val options = AutoDownloadOption.values().map { BottomDialogItem(it.settingValue, it.labelResourceId) }
            val dialog = AutoDownloadBottomDialog()
            dialog.arguments = bundleOf(
                "options" to BottomDialogListOptions(null, options),
                "download_type" to type
            )
            dialog.show(manager, "AutoDownloadDialog")
        }
    }
}
