/*
 * When the favorite call succeeded, marks the message as synced, then returns the same SuccessApi.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.SuccessApi

internal suspend fun setMessageFavoriteResponse(
    repository: MessageRepository,
    messageId: Long,
    successApi: SuccessApi
) = successApi.also {
    if (it.success) {
        repository.setMessagesSynced(messageId, true)
    }
}
