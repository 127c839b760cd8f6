package se.elvivel.android.communication.model

import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.domain.ChatSettings
import se.elvivel.android.util.extensions.getNestedJsonObject

object ApiChatSettingsFactory {
    @Throws(JSONException::class)
    fun createSettings(json: JSONObject): ChatSettings {
        val c = "settings".getNestedJsonObject(json)
        // The first four keys are required, and getInt throws if any is missing. max_size absent
        // or null gives -1. A missing reactions_disabled gives muted true.
        return ChatSettings(ChatSettings.ChatSettingsBuilder().apply {
                soundMode = c.getInt("all_invite")
                vibrateMode = c.getInt("reply_to")
                previewMode = c.getInt("show_numbers_to_all")
                lightMode = c.getInt("user_notifications_to_all")
                notificationPriority = if (c.has("max_size") && !c.isNull("max_size")) c.getInt("max_size") else -1
                retentionDays = c.optInt("pin_message_rules")
                muted = c.optBoolean("reactions_disabled").not()
        })
    }
}
