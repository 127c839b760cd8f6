/*
 * Persists media auto-download choices and phonebook sync flags in an AppSP store under private
 * string keys. Download choices are saved as the option's settingValue integer and mapped back to
 * the enum on read. Sync flags are saved as longs: 1 for on and 0 for off.
 */
package se.elvivel.android.repository

import se.mitarix.utils.AppSP

class AppSettingsManager(
    val settings: AppSP
) {

    companion object {
        private const val AUTO_DOWNLOAD_IMAGE = "auto_download_image"
        private const val AUTO_DOWNLOAD_VIDEO = "auto_download_video"
        private const val PHONEBOOK_CONTACTS_SYNC_ENABLED = "phonebook_contacts_sync_enabled"
        private const val PHONEBOOK_SYNC_ENABLED = "phonebook_sync_enabled"
    }

    val autoDownloadImage: AutoDownloadOption
        get() {
            val intValue = settings.getInt(1, AUTO_DOWNLOAD_IMAGE)
            // firstOrNull picks the option whose settingValue equals the stored int; an int
            // matching none, such as 5, yields null and !! throws.
            return AutoDownloadOption.values().firstOrNull{ it.settingValue == intValue }!!
        }

    val autoDownloadVideo: AutoDownloadOption
        get() {
            val intValue = settings.getInt(1, AUTO_DOWNLOAD_VIDEO)
            return AutoDownloadOption.values().firstOrNull{ it.settingValue == intValue }!!
        }

    fun setAutoDownloadImage(option: AutoDownloadOption) = settings.putInt(option.settingValue, AUTO_DOWNLOAD_IMAGE)

    fun setAutoDownloadVideo(option: AutoDownloadOption) = settings.putInt(option.settingValue, AUTO_DOWNLOAD_VIDEO)

    /**
     * Only a stored 1L reads as enabled; 0, 2 or any other long reads as disabled.
     */
    var isPhonebookContactsSyncEnabled: Boolean
        get() = settings.getLong(0, PHONEBOOK_CONTACTS_SYNC_ENABLED) == 1L
        set(enabled) {
            settings.putLong(if (enabled) 1L else 0L, PHONEBOOK_CONTACTS_SYNC_ENABLED)
        }

    var isPhonebookSyncEnabled: Boolean
        get() = settings.getLong(0, PHONEBOOK_SYNC_ENABLED) == 1L
        set(enabled) {
            settings.putLong(if (enabled) 1L else 0L, PHONEBOOK_SYNC_ENABLED)
        }

}
