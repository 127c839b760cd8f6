/*
 * Backs the storage settings screen by holding the current auto-download labels, a network usage
 * snapshot and two one-shot events for the view. Clearing storage takes two steps.
 * onClearStorageClick posts the formatted cache size so the screen can confirm, and
 * onClearStorageSpaceClick then empties the cache directories and posts a message. setAutoDownload
 * writes the chosen option to AppSettingsManager and updates the matching label LiveData.
 */
package se.elvivel.android.ui.appsettings.storage

import android.net.TrafficStats
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.repository.AutoDownloadOption
import se.elvivel.android.R
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.AppSettingsManager
import se.elvivel.android.repository.NetworkUsage
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.util.extensions.FileUtils
import se.elvivel.android.util.extensions.ensureDirectoryExists
import se.elvivel.android.util.extensions.formatBytes

class StorageAppSettingsViewModel(
    val appSettingsManager: AppSettingsManager,
    val resourceProvider: ResourceProvider,
    val fileUtils: FileUtils,
    val supertextPath: SupertextPath,
) : ViewModel() {
    /**
     * Carries the formatted cache size once per request, and the view uses it to show the
     * clear-storage confirmation.
     */
    val storageSizeEvent = MutableEventLiveData<String>()
    val messageEvent = MutableEventLiveData<String>()
    /**
     * Both labels start from the options already saved in AppSettingsManager, and setAutoDownload
     * replaces them on the main thread through value.
     */
    val imageAutoDownload = MutableLiveData(resourceProvider.getString(appSettingsManager.autoDownloadImage.labelResourceId))
    val videoAutoDownload = MutableLiveData(resourceProvider.getString(appSettingsManager.autoDownloadVideo.labelResourceId))
    /**
     * The TrafficStats counters for this app's uid are read only once, when the ViewModel is
     * created, so the figures do not refresh while the screen stays open.
     */
    val networkUsage = MutableLiveData(
        NetworkUsage(
            sentDataAmount = TrafficStats.getUidTxBytes(android.os.Process.myUid()).formatBytes(),
            receivedDataAmount = TrafficStats.getUidRxBytes(android.os.Process.myUid()).formatBytes(),
        )
    )

    /** Posts the current cache size; the screen asks for confirmation before clearing. */
    fun onClearStorageClick() {
        storageSizeEvent.postEvent(fileUtils.getCacheSizeString(supertextPath))
    }

    /**
     * Every type other than IMAGE is treated as video, and each option is saved before its label
     * changes.
     */
    fun setAutoDownload(option: AutoDownloadOption, type: AutoDownloadBottomDialog.TYPE) {
        val label = resourceProvider.getString(option.labelResourceId)
        if (type == AutoDownloadBottomDialog.TYPE.IMAGE) {
            appSettingsManager.setAutoDownloadImage(option)
            imageAutoDownload.value = label
        } else {
            appSettingsManager.setAutoDownloadVideo(option)
            videoAutoDownload.value = label
        }
    }

    fun onClearStorageSpaceClick() {
        // Runs in viewModelScope, so the work is cancelled if the ViewModel is cleared partway
        // through.
        viewModelScope.launch {
            // Size is read before clearing so the message can report what was freed
            val cacheSize = fileUtils.getCacheSizeString(supertextPath)
            fileUtils.clearGlideCache()
            // Each directory is created if it is missing before it is emptied.
            val attachmentDataCacheDir = File(supertextPath.dataDir, "attachments").apply {
                ensureDirectoryExists()
            }
            val exoCache = File(attachmentDataCacheDir, "exo_cache").apply {
                ensureDirectoryExists()
            }
            // exo_cache sits inside attachments, so it is emptied before its parent, and the
            // parent's existence is checked again afterwards.
            FileUtils.deleteEverythingInDirectory(exoCache)
            FileUtils.deleteEverythingInDirectory(supertextPath.storiesTempDir)
            attachmentDataCacheDir.ensureDirectoryExists()
            FileUtils.deleteEverythingInDirectory(attachmentDataCacheDir)
            File(supertextPath.dataDir, "attachments_comp_temp").apply {
                ensureDirectoryExists()
            }.also {
                FileUtils.deleteEverythingInDirectory(it)
            }
            FileUtils.deleteEverythingInDirectory(supertextPath.attachmentsTempDir)
            // The message reports the size measured before deletion, not whatever space is left.
            messageEvent.postEvent(
                resourceProvider.getString(
                    R.string.s_was_deleted,
                    cacheSize
                )
            )
        }
    }
}
