/*
 * Asks the persona repository to start a chat with the given persona, then posts either a deep
 * link to the new chat or a persona-limit toast.
 */
package se.elvivel.android.ui.inbox

import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Starts a chat with an AI persona.
 */
internal class StartChatWithAiPersonaCoroutine(private val model: InboxViewModel, private val entity: AiPersonaEntity) {
    suspend operator fun invoke() {
        val response = model.aiPersonasRepository
            .startChatWithAiPersona(entity.personaId, entity.personaName)
        // A successful call whose status is false also falls through to the toast.
        if (response is ResultApi.Success && response.data.status) {
            model.groupDeeplinkChat.postEvent(response.data.chat!!.id)
        } else {
            model.toastEvent.postEvent(
                model.resourceProvider.getString(R.string.persona_limit)
            )
        }
    }
}
