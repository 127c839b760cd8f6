/*
 * Returns a lambda that stores the parsed admin logs, with showInConversation set to false, and
 * the participants as chat-user entities for chatId.
 */
package se.elvivel.android.repository

import se.elvivel.android.communication.model.ApiAdminLogsListResult
import se.elvivel.android.db.entity.toChatUserEntity
import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.domain.chat.ChatID

/**
 * The input result is returned unchanged so a later step can use it.
 */
internal fun CommunityRepository.syncAdminsLogsSave(chatId: ChatID): suspend (ApiAdminLogsListResult) -> ApiAdminLogsListResult =
    {
        databaseSaver.saveMessagesFromServerResponse(
            messages = it.apiListMessages,
            showInConversation = false
        )

        databaseSaver.database.memberDao().insertCertificates(it.members.filterIsInstance<CommunityMemberApi>().map { it.toChatUserEntity(chatId) })

        it
    }
