/*
 * Gives Koin the recipe for ChatViewModel, resolving all 33 constructor dependencies from the
 * current scope with get(), each looked up by the type of the named parameter it fills.
 */
package se.elvivel.android.di

import org.koin.core.definition.Definition
import se.elvivel.android.ui.chatview.ChatViewModel

/**
 * Named arguments tie each get() to its parameter, so reordering the constructor's parameters does
 * not break this definition. A type with no Koin definition fails when the view model is resolved
 * at runtime, not at compile time.
 */
val ChatViewModelDefinition: Definition<ChatViewModel> = {
    ChatViewModel(
        appSettings = get(),
        presencesModule = get(),
        chatRepository = get(),
        pngRepository = get(),
        dlrModule = get(),
        messagesModule = get(),
        morseMessageModule = get(),
        connectivityWatcher = get(),
        featureGate = get(),
        resourceProvider = get(),
        appConfigSyncRepository = get(),
        stickerRepository = get(),
        messageLinkPreloadModule = get(),
        fileRestrictionModule = get(),
        supertextPath = get(),
        attachmentFactory = get(),
        actionMenuChatFactory = get(),
        playServicesUtility = get(),
        blockUserRepository = get(),
        messageRepository = get(),
        localPersistentRepository = get(),
        reactionsRepository = get(),
        chatHeaderController = get(),
        mentionsRepository = get(),
        communityRepository = get(),
        channelsRepository = get(),
        statsModule = get(),
        firebaseDynamicLinkHandler = get(),
        localeUtils = get(),
        competitionRepository = get(),
        newChannelMemberController = get(),
        aiPersonasRepository = get(),
        storiesRepository = get(),
    )
}
