/*
 * For each successful entry in an unpin response, deletes the row with that id and logs
 * message_unpinned. Failed entries are skipped.
 */
package se.elvivel.android.repository

import se.elvivel.android.domain.api.PinMessagesResponse

internal suspend fun unpinMessagesCollect(
    repository: MessageRepository,
    pinMessagesResponse: PinMessagesResponse
) = pinMessagesResponse.also {
    pinMessagesResponse.pinData.filter { it.isSuccess }
        .map {
            repository.db.mainDao().deleteCommunityById(it.pinMessageData.id.toLong())
            repository.analytics.logEvent("message_unpinned", null)
        }
}
