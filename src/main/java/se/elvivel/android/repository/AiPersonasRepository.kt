/*
 * Keeps the local AI persona list in step with the server and opens chats with personas. Personas
 * are read from MainDao as a Flow and refreshed through a rate-limited API call whose results are
 * stored as AiPersonaEntity rows. A chat with a persona is created on the server, then saved
 * through ChatRepository.
 */
package se.elvivel.android.repository

import kotlinx.coroutines.flow.Flow
import org.json.JSONObject
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.android.db.dao.MainDao
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map
import java.util.concurrent.TimeUnit

class AiPersonasRepository(
    val mainDao: MainDao,
    private val api: SupertextServiceApi,
    private val currentUser: CurrentUser,
    private val chatRepository: ChatRepository,
    private val timeProvider: TimeProvider,
) {

    fun getAiPersonas(): Flow<List<AiPersonaEntity>> = mainDao.observeAiPersonas()

    /**
     * Two lookups in turn: observeCertificatesForCommunity maps the persona id to a value, and
     * deleteChannelMembers maps that to a chat id. Null at either step returns null.
     */
    suspend fun getChatIdByPersonaId(addPersonaId: String): ChatID? {
        val fooValue = mainDao.observeCertificatesForCommunity(addPersonaId)
        if (fooValue != null) {
            val chatId = mainDao.deleteChannelMembers(fooValue)
            if (chatId != null) {
                return ChatID(chatId)
            }
        }
        return null
    }

    suspend fun startChatWithAiPersona(
        aiPersonaStid: String,
        aiPersonaName: String,
    ): ResultApi<ApiChatCreationOrAddUser> {
        // Sends one member entry of type "stid" carrying the persona's id and name, with
        // all_invite set to "0".
        val queryMap = mapOf(
            "member[0][name]" to aiPersonaName,
            "member[0][type]" to "stid",
            "member[0][value]" to aiPersonaStid,
            "settings[all_invite]" to "0",
        )
        return api.createConversation(queryMap).map { json ->
            val jsonObj = JSONObject(json.toString())
            val apiChatCreationResponse = ApiChatCreationOrAddUser.ApiChatCreationFactory(
                emptyList(),
                currentUser.userId,
                currentUser.userIdSt3
            ).createFromJson(jsonObj)

            // A returned chat is saved before the response reaches the caller; without a chat
            // nothing is stored.
            apiChatCreationResponse.chat?.let {
                chatRepository.saveChatsAndMessages(listOf(it), false)
            }
            apiChatCreationResponse
        }
    }

    suspend fun updateListAiPersonas(forceUpdate: Boolean) {
        // TimeUnit converts 5 seconds to seconds, so the interval is 5. The block tells
        // timedRequest whether the API call ended as Success.
        timeProvider.timedRequest("last_ai_personas_sync_timestamp_seconds", TimeUnit.SECONDS.convert(5L, TimeUnit.SECONDS), forceUpdate) {
            api.getAiPersonas().map { listApiResponse ->
                val personas = listApiResponse.personas ?: return@map null
                mainDao.insertChatMessages(personas.map { aiPersona ->
                    AiPersonaEntity(
                        personaId = aiPersona.id,
                        personaName = aiPersona.name,
                        personaDescription = aiPersona.description,
                        avatarUrl = aiPersona.avatar.avatar,
                        avatarThumbnailUrl = aiPersona.avatar.avatarThumbnail,
                        joinLink = aiPersona.joinLink
                    )
                })
            } is ResultApi.Success
        }
    }
}
