/*
 * Turns dynamic links into one-shot LiveData events for the screen that observes this view model.
 * There are two entry points. checkIntentFirebaseLink, reached directly or through handleIntent,
 * reports to the main-screen fields and ends with either done or error followed by failed.
 * openLink reports to the chat-screen fields and ends with exactly one open event or showError.
 * Both do their lookups in viewModelScope coroutines and share two private helpers: joinChannel
 * for channel links and getAiPersonaChat for persona links.
 */
package se.elvivel.android.ui.inbox

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chat.EasyJoin
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.AiPersonasRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.FirebaseLink
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.chatview.SupertextEasyJoinLinkOpenerActivity
import se.elvivel.android.ui.main.MainActivity
import se.elvivel.librarynetwork.api.ResultApi

/**
 * Resolves Firebase dynamic links, for the main screen (links that opened the app) and for the
 * chat screen (links tapped in a chat).
 */
class FirebaseLinkViewModel(
    private val firebaseDynamicLinkHandler: FirebaseDynamicLinkHandler,
    private val repository: Repository,
    private val communityRepository: CommunityRepository,
    private val resourceProvider: ResourceProvider,
    private val aiPersonasRepository: AiPersonasRepository,
) : ViewModel() {

    // Main screen
    val communityId = MutableEventLiveData<String>()
    /**
     * Posted only after joining the channel succeeded, and always with a null post ID.
     */
    val channelData = MutableEventLiveData<Message.ChannelData>()
    /**
     * Carries the chat ID and the message ID taken from a chat link.
     */
    val chatMessageIds = MutableEventLiveData<InboxViewModel.ChatMessageIds>()
    /**
     * Receives the persona chat found or created by getAiPersonaChat.
     */
    val chatId = MutableEventLiveData<ChatID>()
    /**
     * On failure, error is posted before failed, so an observer of failed can rely on the text
     * already being sent.
     */
    val error = MutableEventLiveData<String>()
    val done = MutableEventUnitLiveData()
    val failed = MutableEventUnitLiveData()
    /**
     * Written with value rather than postValue, which works because viewModelScope coroutines run
     * on the main dispatcher.
     */
    val loading = MutableLiveData<Boolean>()

    // Chat screen
    val openChat = MutableEventLiveData<ChatID>()
    /**
     * Carries the oldId of the channel's local database row, not the channel ID string from the
     * link.
     */
    val openChannel = MutableEventLiveData<ChatID>()
    /**
     * Each Intent here is ready to start: community links target MainActivity, join links target
     * the join opener, and web links name no class, so the system picks a handler.
     */
    val openCommunity = MutableEventLiveData<Intent>()
    val openQrJoin = MutableEventLiveData<Intent>()
    val openWebLink = MutableEventLiveData<Intent>()
    // No link form in the code leads to a sticker pack yet; the chat screen observes it.
    val openStickerPack = MutableEventUnitLiveData()
    // No link form in the code leads to a user profile yet; the chat screen observes it.
    val openUserProfile = MutableEventLiveData<Long>()
    val showError = MutableEventLiveData<String>()
    /**
     * Stays untouched for group join links, because those return before the coroutine starts.
     */
    val isLoading = MutableLiveData<Boolean>()

    fun handleIntent(intent: Intent) {
        checkIntentFirebaseLink(intent)
    }

    /**
     * Opens what the dynamic link in [intent] points at; an intent without one does nothing.
     */
    fun checkIntentFirebaseLink(intent: Intent) {
        viewModelScope.launch {
            val link = try {
                // A null result means the intent carries no link, and the elvis below then returns
                // without posting anything.
                firebaseDynamicLinkHandler.checkFirebaseLink(intent)
            } catch (e: Exception) {
                // Every start checks its intent: only one that carries a link reports the failure.
                if (intent.data != null) {
                    error.postEvent(resourceProvider.getString(R.string.something_went_wrong))
                    failed.postEmptyEvent()
                }
                return@launch
            } ?: return@launch
            // Set only once a link was found, so an ordinary launch never toggles loading.
            loading.value = true
            // Each branch yields whether something was opened. Chat and community links always
            // count as opened, channel links only when the join succeeds, and persona links only
            // when a chat is found.
            val opened = when (link) {
                is FirebaseLink.ChatLink -> {
                    chatMessageIds.postEvent(InboxViewModel.ChatMessageIds(link.chatId, link.messageId))
                    true
                }
                is FirebaseLink.CommunityLink -> {
                    communityId.postEvent(link.communityId)
                    true
                }
                is FirebaseLink.CommunityCompetitionLink -> {
                    communityId.postEvent(link.communityId)
                    true
                }
                is FirebaseLink.ChannelLink -> openChannelPage(link.channelId)
                is FirebaseLink.ChannelCompetitionLink -> openChannelPage(link.channelId)
                is FirebaseLink.AiPersonaLink -> {
                    val personaChat = getAiPersonaChat(link.aiPersonaID)
                    personaChat?.let { chatId.postEvent(it) }
                    personaChat != null
                }
            }
            // Cleared before done or failed is posted, so observers of those events see loading
            // already false.
            loading.value = false
            if (opened) {
                done.postEmptyEvent()
            } else {
                error.postEvent(resourceProvider.getString(R.string.something_went_wrong))
                failed.postEmptyEvent()
            }
        }
    }

    /**
     * Opens a link tapped in a chat: dynamic links inside the app, group join links in the join
     * screen, anything else in the browser.
     */
    fun openLink(link: String) {
        val uri = Uri.parse(link)
        // Join links are recognised locally and checked before any network lookup; a non-blank
        // code from EasyJoin.fromUrl is enough.
        if (EasyJoin.fromUrl(link).code.isNotBlank()) {
            openQrJoin.postEvent(Intent(Intent.ACTION_VIEW, uri)
                .setClass(repository.context, SupertextEasyJoinLinkOpenerActivity::class.java))
            return
        }
        viewModelScope.launch {
            isLoading.value = true
            val firebaseLink = try {
                firebaseDynamicLinkHandler.handleDynamicLink(link)
            } catch (e: Exception) {
                // Any lookup failure is treated like a plain URL, so the link falls through to the
                // browser.
                null
            }
            when (firebaseLink) {
                null -> openWebLink.postEvent(Intent(Intent.ACTION_VIEW, uri))
                is FirebaseLink.ChatLink -> openChat.postEvent(ChatID(firebaseLink.chatId))
                is FirebaseLink.CommunityLink, is FirebaseLink.CommunityCompetitionLink ->
                    openCommunity.postEvent(Intent(Intent.ACTION_VIEW, uri)
                        .setClass(repository.context, MainActivity::class.java))
                is FirebaseLink.ChannelLink -> openChannelChat(firebaseLink.channelId)
                is FirebaseLink.ChannelCompetitionLink -> openChannelChat(firebaseLink.channelId)
                is FirebaseLink.AiPersonaLink -> {
                    // A null chat here reports the persona_limit text, unlike the main screen,
                    // which reports a generic error.
                    val personaChat = getAiPersonaChat(firebaseLink.aiPersonaID)
                    if (personaChat != null) {
                        openChat.postEvent(personaChat)
                    } else {
                        showError.postEvent(resourceProvider.getString(R.string.persona_limit))
                    }
                }
            }
            isLoading.value = false
        }
    }

    private suspend fun joinChannel(channelId: String): Boolean {
        val result = communityRepository.getAndJoinChannel(channelId)
        // Only Success and SuccessEmpty count as joined; any other ResultApi result counts as a
        // failure.
        return result is ResultApi.Success || result is ResultApi.SuccessEmpty
    }

    private suspend fun openChannelPage(channelId: String): Boolean {
        // Returning false here makes checkIntentFirebaseLink report the failure.
        if (!joinChannel(channelId)) return false
        channelData.postEvent(Message.ChannelData(channelId, null))
        return true
    }

    private suspend fun openChannelChat(channelId: String) {
        // The join result is ignored, so a channel already stored locally still opens even if
        // joining fails.
        joinChannel(channelId)
        val channel = repository.database.mainDao().getChannelById(channelId)
        if (channel != null) {
            openChannel.postEvent(ChatID(channel.oldId))
        } else {
            showError.postEvent(resourceProvider.getString(R.string.something_went_wrong))
        }
    }

    /**
     * The chat with the persona: the stored one, else a new one.
     */
    private suspend fun getAiPersonaChat(personaId: String): ChatID? {
        // A chat ID known to the repository is returned at once, without a network call.
        aiPersonasRepository.getChatIdByPersonaId(personaId)?.let { return it }
        // A persona missing from the local database cannot be started, so the result is null.
        val persona = repository.database.mainDao().getChatIdByPersonaId(personaId) ?: return null
        val response = aiPersonasRepository.startChatWithAiPersona(persona.personaId, persona.personaName)
        // Any result other than Success, or a Success whose status is false, falls through to
        // null.
        if (response is ResultApi.Success && response.data.status) {
            return response.data.chat!!.id
        }
        return null
    }
}
