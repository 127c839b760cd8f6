/*
 * Parses an edited chat from a Gson reply and copies its fields into the local database through
 * mainDao before returning the chat. The writes run inside this suspend call in the order shown,
 * so the stored values already match the returned object when it comes back.
 */
package se.elvivel.android.repository

import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.util.extensions.isNotNullOrBlank

internal class EditChatResponse(private val repository: Repository) {
    suspend operator fun invoke(jsonElement: JsonElement): ApiChat {
        val jsonObject = JSONObject(jsonElement.toString())
        repository.currentUser.let {
            val editChatObject = ApiChat.ApiChatFactory(2, it.userIdSt3, it.userId).createChat(jsonObject)
            // The image URLs are written only when the chat has a thumbnail, and a null image
            // falls back to empty strings.
            if (editChatObject.hasThumbnail) {
                repository.database.mainDao().updateMessageContentAndStatus(editChatObject.id.value, editChatObject.image?.getFullUrl() ?: "",
                    editChatObject.image?.getThumbnailUrl() ?: "")
            }
            // A null or blank name causes no write.
            if (editChatObject.name.isNotNullOrBlank()) {
                repository.database.mainDao().updateChannelUnreadCount(editChatObject.id.value, editChatObject.name)
            }
            // The write happens only when externalId is non-null, and inside this block `it`
            // refers to the externalId rather than the current user.
            editChatObject.externalId?.let {
                repository.database.mainDao().updateChannelPinned(editChatObject.id.value, it)
            }
            // The settings are written on every edit, whatever the reply contains.
            repository.database.mainDao().updateMessagesByRange(editChatObject.id.value, editChatObject.settings.soundMode,
                editChatObject.settings.previewMode, editChatObject.settings.lightMode, editChatObject.settings.vibrateMode,
                editChatObject.settings.retentionDays, editChatObject.settings.muted)

            return editChatObject
        }
    }
}
