/*
 * Stores one fetched page of channel messages and returns the same page, so it can sit in a
 * suspend mapping chain. Members are saved first, then story-reply ids and messages are written in
 * one Room transaction.
 */
package se.elvivel.android.repository

import androidx.room.withTransaction
import se.elvivel.android.communication.model.ApiMessagesListResult
import se.elvivel.android.domain.attachments.StoryReplyAttachment
import se.elvivel.android.domain.message.Message

// Saves a fetched page of channel messages and returns the page unchanged.
internal class ChannelMessagesLambda(
    private val repository: CommunityRepository,
    private val clearExisting: Boolean,
    private val data: Message.ChannelData
) : suspend (ApiMessagesListResult) -> ApiMessagesListResult {

    override suspend operator fun invoke(result: ApiMessagesListResult): ApiMessagesListResult {
        // The chat id comes from the first message only, and an empty page yields null.
        val chatId = result.apiListMessages.messages.firstOrNull()?.chatId?.value

        // This runs before and outside the transaction, so saved members stay if the transaction
        // fails.
        repository.saveParticipantsAndUsers(
            result.members,
            chatId
        )
        repository.transactionExecutor.database.withTransaction {
            if (clearExisting) {
                // Attachments that are not story replies are dropped; for example, story ids 7 and
                // none give ["7"].
                val storyIds =
                    result.apiListMessages.messages.mapNotNull { (it.attachment as? StoryReplyAttachment)?.storyId?.toString() }
                repository.mainDao.replaceStoryViewers(data.channelId, storyIds)
            }
            repository.databaseSaver.saveMessagesFromServerResponse(result.apiListMessages)
        }
        return result
    }
}
