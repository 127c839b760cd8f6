/*
 * Backs a list of AI personas, exposing the stored personas as LiveData, a loading flag and
 * one-shot events for errors, chat ids and personas that have no chat yet. init raises the loading
 * flag and asks the repository to refresh; the flag drops when the persona flow next emits through
 * GetAiPersonasCallback. A click first looks up an existing chat, and if there is none the persona
 * is posted back so the screen can call startChatWithAiPersona, which ends in either a chat id or
 * an error event.
 */
package se.elvivel.android.ui.inbox.aipersonas

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.communication.model.ApiChatCreationOrAddUser
import se.elvivel.librarynetwork.api.ResultApi

class AiPersonasListViewModel(private val repository: AiPersonasRepository) : ViewModel() {

    /**
     * Posted when a clicked persona has no chat id yet; the receiver is expected to follow up with
     * startChatWithAiPersona.
     */
    val personaWithoutChatEvent = MutableEventLiveData<AiPersonaEntity>()
    val loading = MutableLiveData<Boolean>()
    /**
     * Carries a string resource id, which is always R.string.ai_personas_list_error here.
     */
    val errorEvent = MutableEventLiveData<Int>()
    val chatIdEvent = MutableEventLiveData<ChatID>()

    /**
     * The stored personas; each list clears the loading flag that init sets (GetAiPersonasCallback).
     */
    val aiPersonas: LiveData<List<AiPersonaEntity>> =
        repository.getAiPersonas().map(GetAiPersonasCallback(this)).asLiveData()

    /**
     * The flag is set before the refresh is launched, so it stays true until the next list
     * emission clears it.
     */
    fun init() {
        loading.value = true
        viewModelScope.launch {
            repository.updateListAiPersonas(true)
        }
    }

    fun onAiPersonaClicked(persona: AiPersonaEntity) {
        viewModelScope.launch {
            // A persona without an existing chat is handed back so a new chat can be offered
            val id = repository.getChatIdByPersonaId(persona.personaId) ?: run {
                personaWithoutChatEvent.postEvent(persona)
                return@launch
            }
            chatIdEvent.postEvent(id)
        }
    }

    fun startChatWithAiPersona(persona: AiPersonaEntity) {
        viewModelScope.launch {
            // Only a Success whose payload has status true yields a chat id; a false status and
            // every other result end in the same error event.
            when (val result = repository.startChatWithAiPersona(persona.personaId, persona.personaName)) {
                is ResultApi.Success<*> -> {
                    val data = result.data as ApiChatCreationOrAddUser
                    if (data.status) {
                        chatIdEvent.postEvent(data.chat!!.id)
                    } else {
                        errorEvent.postEvent(R.string.ai_personas_list_error)
                    }
                }
                else -> errorEvent.postEvent(R.string.ai_personas_list_error)
            }
        }
    }

}
