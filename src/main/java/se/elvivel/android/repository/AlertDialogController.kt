package se.elvivel.android.repository

import se.mitarix.utils.AppSP

class AlertDialogController(
    private val appSettings: AppSP,
) {

    /**
     * key is a constructor parameter, not a val, so the constants do not keep it.
     */
    enum class Dialogs(key: String) {
        DIALOG_USER_ADDED_TO_GROUP("user_added_to_group"),
        DIALOG_USER_JOINED_GROUP("user_joined_to_group"),
    }

    // Marks the dialog under key to be shown on the next start (the QR join flows set it).
    fun putAppSettingsBoolean(key: String, value: Boolean) {
        appSettings.putBoolean(key, value)
    }

}
