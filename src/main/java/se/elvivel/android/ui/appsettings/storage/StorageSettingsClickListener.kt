/*
 * Sends clicks on the storage settings rows by a fixed id given at construction. The clear-storage
 * id posts the cache size through the fragment's ViewModel, and the other ids open the
 * auto-download dialog for images or video.
 */
package se.elvivel.android.ui.appsettings.storage

import android.view.View
import se.mitarix.utils.livedata.postEvent

class StorageSettingsClickListener(
    private val fragment: StorageAppSettingsFragment,
    private val id: Int,
) : View.OnClickListener {

    // 0: clear storage, 1: image auto-download, otherwise: video auto-download
    override fun onClick(v: View?) {
        when (id) {
            0 -> fragment.viewModel.apply {
                // Does the same as onClearStorageClick, but inline.
                storageSizeEvent.postEvent(fileUtils.getCacheSizeString(supertextPath))
            }

            1 -> AutoDownloadBottomDialog.show(
                fragment.childFragmentManager,
                AutoDownloadBottomDialog.TYPE.IMAGE
            )

            else -> AutoDownloadBottomDialog.show(
                fragment.childFragmentManager,
                AutoDownloadBottomDialog.TYPE.VIDEO
            )
        }
    }
}
