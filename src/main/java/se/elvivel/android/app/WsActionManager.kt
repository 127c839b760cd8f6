/*
 * Applies server WebSocket actions to the local database and in-app modules, choosing a branch by
 * action type. handleWsAction first records the action's id as a persisted high-water mark through
 * updateLastWsId. It then unwraps the payload and passes the parsed action to the matching
 * repository or module. Some actions refer to a chat that is not stored locally. For those, the
 * chat id is emitted into actionFlow, and a collector started in init fetches the chat through
 * syncNewChat. Many branches run only when a featureGate or remote-config flag is on, so a
 * disabled flag drops that action silently.
 */
package se.elvivel.android.app

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import se.mitarix.utils.AppSP
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.communication.modelws.OnlinePresence
import se.elvivel.android.communication.modelws.PresenceType
import se.elvivel.android.communication.modelws.TypingPresence
import se.elvivel.android.communication.modelws.WsActionAddedAttachmentHistory
import se.elvivel.android.communication.modelws.WsActionBlockedUser
import se.elvivel.android.communication.modelws.WsActionChannelInfo
import se.elvivel.android.communication.modelws.WsActionChannelMember
import se.elvivel.android.communication.modelws.WsActionChannelMute
import se.elvivel.android.communication.modelws.WsActionComment
import se.elvivel.android.communication.modelws.WsActionCommunityMemberUpdate
import se.elvivel.android.communication.modelws.WsActionCompetitionStageFinished
import se.elvivel.android.communication.modelws.WsActionCompetitionSubmissionUpdate
import se.elvivel.android.communication.modelws.WsActionConversationAddUser
import se.elvivel.android.communication.modelws.WsActionConversationDeleted
import se.elvivel.android.communication.modelws.WsActionConversationEdit
import se.elvivel.android.communication.modelws.WsActionConversationEditUser
import se.elvivel.android.communication.modelws.WsActionConversationMessage
import se.elvivel.android.communication.modelws.WsActionConversationRemoveUser
import se.elvivel.android.communication.modelws.WsActionConversationSettingsUpdated
import se.elvivel.android.communication.modelws.WsActionDeleteChannel
import se.elvivel.android.communication.modelws.WsActionDeleteMessage
import se.elvivel.android.communication.modelws.WsActionDeleteStory
import se.elvivel.android.communication.modelws.WsActionDeletedCommunity
import se.elvivel.android.communication.modelws.WsActionDlrSelfSync
import se.elvivel.android.communication.modelws.WsActionFavoriteMessage
import se.elvivel.android.communication.modelws.WsActionFeatureToggle
import se.elvivel.android.communication.modelws.WsActionId
import se.elvivel.android.communication.modelws.WsActionMessageDlr
import se.elvivel.android.communication.modelws.WsActionMuteChat
import se.elvivel.android.communication.modelws.WsActionPackageIdSync
import se.elvivel.android.communication.modelws.WsActionPinnedMessage
import se.elvivel.android.communication.modelws.WsActionPost
import se.elvivel.android.communication.modelws.WsActionReaction
import se.elvivel.android.communication.modelws.WsActionSelfEvent
import se.elvivel.android.communication.modelws.WsActionStoryReactionAdded
import se.elvivel.android.communication.modelws.WsActionStoryView
import se.elvivel.android.communication.modelws.WsActionType
import se.elvivel.android.communication.modelws.WsActionUnPinnedMessage
import se.elvivel.android.communication.modelws.WsActionUpdatedCommunity
import se.elvivel.android.communication.modelws.toCommunityEntityUpdate
import se.elvivel.android.communication.modelws.toCommunityEntityWsUpdate
import se.elvivel.android.communication.modelws.WsActionUserUnregistered
import se.elvivel.android.communication.modelws.WsActionUserUpdated
import se.elvivel.android.communication.modelws.WsActionUserVerified
import se.elvivel.android.db.entity.BlockedUsersEntity
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.api.StoryWrapperApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.phonebook.AccountManagerPhoneBookSyncModule
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.ChatRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.CompetitionRepository
import se.elvivel.android.repository.DLRModule
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.MessagesModule
import se.elvivel.android.repository.NewChannelMemberController
import se.elvivel.android.repository.PresencesModule
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.StoriesRepository
import se.elvivel.android.repository.WsMessageRepository
import se.elvivel.android.repository.saveInDatabase.DatabaseSaverRepository
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ResultApi
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope so the init block can start a long-lived collector. All handling
 * is delegated to the injected repositories and modules, and this class holds only the last-id
 * cache and the chat-sync flow.
 */
class WsActionManager(
    private val settings: AppSP,
    private val dlrModule: DLRModule,
    private val presencesModule: PresencesModule,
    private val repository: Repository,
    private val currentUser: CurrentUser,
    private val featureGate: FeatureGate,
    private val messagesModule: MessagesModule,
    private val phoneBookSyncModule: AccountManagerPhoneBookSyncModule,
    private val databaseSaverRepository: DatabaseSaverRepository,
    private val blockUserRepository: BlockUserRepository,
    private val messageRepository: MessageRepository,
    private val wsMessageRepository: WsMessageRepository,
    private val reactionsRepository: ReactionsRepository,
    private val communityRepository: CommunityRepository,
    private val channelsRepository: ChannelsRepository,
    private val competitionRepository: CompetitionRepository,
    private val newChannelMemberController: NewChannelMemberController,
    private val chatRepository: ChatRepository,
    private val storiesRepository: StoriesRepository,
    private val gson: Gson
) : CoroutineScope {
    private val job = Job()

    /**
     * Work launched from this class, currently only the actionFlow collector, runs on the IO
     * dispatcher and is a child of the job above.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job
    /**
     * In-memory copy of the persisted "last_ws_id". The value -1 means not loaded yet, and
     * updateLastWsId reads settings whenever the cached value is 0 or below.
     */
    private var lastWsId: Long = -1
    /**
     * Built with no replay and no buffer, so emit suspends until the collector takes the value.
     * Chat ids are handled one at a time, and a later emit waits while an earlier sync is still
     * running. A value emitted before the collector subscribes is not kept.
     */
    private val actionFlow: MutableSharedFlow<ChatID> = MutableSharedFlow()

    init {
        // The collector runs for the life of the job, turning each queued chat id into a server
        // fetch in arrival order.
        launch {
            actionFlow.collect {
                syncNewChat(it)
            }
        }
    }

    /**
     * This fetches from the server a chat that is missing in the DB
     */
    private suspend fun syncNewChat(chatId: ChatID) {
        // The fetch result is only inspected for success. Any other result is ignored here, with
        // no retry, so a failed chat sync waits for a later action on the same chat.
        when (val resultApi: ResultApi<*> = repository.syncNewChatFromWebSocketAction(chatId)) {
            is ResultApi.Success<*> -> {
                if (featureGate.isBlockUserV2Enabled()) {
                    // The unchecked cast assumes the successful payload of
                    // syncNewChatFromWebSocketAction is an ApiChat. Group alerts are then checked
                    // only under block-user v2.
                    val apiChat: ApiChat = resultApi.data as ApiChat
                    blockUserRepository.verifyChatGroupAlerts(apiChat)
                }
            }
            else -> { }
        }
    }

    /**
     * Entry point for every incoming action, with wsActionType already resolved by the caller. The
     * call suspends through database writes and, for missing chats, until actionFlow accepts the
     * chat id.
     */
    suspend fun handleWsAction(wsActionType: WsActionType, json: JSONObject) {
        val wSAction = WsActionId.fromJson(json)
        // Ping and Unknown actions, and actions whose id is not valid, never move the stored last
        // id. Every other type records its id before its branch runs, even if that branch later
        // returns early.
        if (wSAction.isValid && wsActionType != WsActionType.Ping && wsActionType != WsActionType.Unknown) {
            updateLastWsId(wSAction.id)
        }
        // Payloads are usually wrapped in a "data" object. If it is absent, the whole message is
        // used as the payload so that flat messages still parse.
        var dataJson = json
        if (json.has("data")) {
            dataJson = json.getJSONObject("data")
        }
        when (wsActionType) {
            WsActionType.ConversationMessage -> {
                // The parsed message is written twice: once as a server response through the
                // database saver, and once as a WebSocket message through messageRepository.
                val action = WsActionConversationMessage(
                    wSAction,
                    dataJson,
                    currentUser.fetchUserId(),
                    currentUser.fetchUserIdSt3()
                )
                val listMessages = ListMessages.fromMessage(action.message)
                databaseSaverRepository.saveMessagesFromServerResponse(listMessages, false, true)
                messageRepository.saveWsMessage(action.message)
                // With presence UI on, a typing indicator for this message's sender is removed
                // once the message arrives.
                if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                        featureGate.debug,
                        RemoteConfigSupertextBackend.ALLOW_PRESENCE_UI.name
                    )
                ) {
                    presencesModule.removeTypingPresence(action.message)
                }
                // A delivery report is sent only when sending DLRs is allowed. Receiving DLRs uses
                // a separate flag, ALLOW_RECEIVE_DLR_REQUESTS.
                if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                        featureGate.debug,
                        RemoteConfigSupertextBackend.ALLOW_SEND_DLR_REQUESTS.name
                    )
                ) {
                    dlrModule.reportMessageAsDelivered(action)
                }

                if (featureGate.isBlockUserV2Enabled()) {
                    blockUserRepository.verifyMessageGroupAlerts(action)
                }
            }
            WsActionType.ConversationMessageUpdate -> {
                // An edited message is stored with the same database-saver call as a new one
                // except for the last flag. It skips saveWsMessage, presence, DLR and block
                // checks.
                val action = WsActionConversationMessage(
                    wSAction,
                    dataJson,
                    currentUser.fetchUserId(),
                    currentUser.fetchUserIdSt3()
                )
                val listMessages = ListMessages.fromMessage(action.message)
                databaseSaverRepository.saveMessagesFromServerResponse(listMessages, false, false)
            }
            WsActionType.ConversationMessageDLR2 -> {
                // Incoming delivery reports are parsed and applied only when the receive-DLR flag
                // is on. Otherwise they are dropped without effect.
                if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(featureGate.debug, RemoteConfigSupertextBackend.ALLOW_RECEIVE_DLR_REQUESTS.name)) {
                    val dlr = WsActionMessageDlr(dataJson)
                    dlrModule.onDlrReceivedOnWebSocket(dlr)
                }
            }
            WsActionType.ConversationAddUser -> {
                val action = WsActionConversationAddUser(wSAction, dataJson)
                val chatUser = repository.getChatUser(action.userId, action.chatId)
                // An unknown user or one with a remote id triggers a chat sync
                if (chatUser != null && !chatUser.hasRemoteId()) return
                // The whole chat is re-fetched instead of inserting the single member.
                actionFlow.emit(action.chatId)
            }
            WsActionType.ConversationEdit -> {
                val action = WsActionConversationEdit(wSAction, dataJson)
                // If the chat is not stored, it is queued for a full fetch and the edit itself is
                // not applied. ConversationEditUser, ConversationRemovedUser and
                // ConversationSettingUpdated follow the same pattern.
                if (!wsMessageRepository.isChatInDB(action.chatId)) {
                    actionFlow.emit(action.chatId)
                    return
                }
                wsMessageRepository.updateChatFromWebSocketEdit(action)
            }
            WsActionType.ConversationEditUser -> {
                val action = WsActionConversationEditUser(wSAction, dataJson)
                if (!wsMessageRepository.isChatUserInDB(action.userId, action.chatId)) {
                    actionFlow.emit(action.chatId)
                    return
                }
                wsMessageRepository.updateChatUserFromWebSocketAction(action)
            }
            WsActionType.ConversationRemovedUser -> {
                val action = WsActionConversationRemoveUser(wSAction, dataJson)
                // The current user being removed is handled the same way as the conversation being
                // deleted, before any check for whether the chat is stored.
                if (action.userId == currentUser.fetchUserId()) {
                    repository.onChatDeleted(action.chatId)
                    return
                }
                if (!wsMessageRepository.isChatInDB(action.chatId)) {
                    actionFlow.emit(action.chatId)
                    return
                }
                // For another member's removal in a stored chat, markChatAsRead is called with
                // that member's id and the chat id.
                wsMessageRepository.markChatAsRead(action.userId, action.chatId)
            }
            WsActionType.ConversationDeleted -> {
                val action = WsActionConversationDeleted(wSAction, dataJson)
                repository.onChatDeleted(action.chatId)
            }
            WsActionType.ConversationSettingUpdated -> {
                val action = WsActionConversationSettingsUpdated(wSAction, dataJson)
                if (!wsMessageRepository.isChatInDB(action.chatId)) {
                    actionFlow.emit(action.chatId)
                    return
                }
                wsMessageRepository.updateChatSettings(action)
            }
            WsActionType.UserUpdated -> {
                val action = WsActionUserUpdated(wSAction, dataJson)
                wsMessageRepository.saveWsActionUserUpdated(action)
            }
            WsActionType.SelfEvent -> {
                val action = WsActionSelfEvent(dataJson)
                // Only a true value acts. It stores 1 under "show_sms_fallback" and asks the
                // phone-book module to sync contacts. A false value changes nothing.
                if (action.value) {
                    settings.putLong(1, "show_sms_fallback")
                    phoneBookSyncModule.requestContactsSync()
                }
            }
            WsActionType.DlrSelfSync -> {
                val dlrSelfSync = WsActionDlrSelfSync(wSAction, dataJson)
                dlrModule.saveSelfDlrMap(dlrSelfSync.timesByMessageId)
            }
            WsActionType.PackageIdSync -> {
                val packageIdSync = WsActionPackageIdSync(dataJson)
                // The package id is fed through the same monotonic update as regular action ids,
                // so an id lower than the stored one is ignored.
                updateLastWsId(packageIdSync.id)
            }
            WsActionType.Presence -> {
                if (featureGate.remoteConfigSupertextBackend.isFeatureEnabled(
                        featureGate.debug,
                        RemoteConfigSupertextBackend.ALLOW_PRESENCE_UI.name
                    )
                ) {
                    // Only the "typing" and "online" presence types are handled, and any other
                    // type is ignored. Presence events about the current user are skipped in both
                    // cases so the user never sees their own indicator.
                    val type = PresenceType.getType(dataJson)
                    if ("typing" == type) {
                        val action = TypingPresence.fromJson(dataJson)
                        if (currentUser.fetchUserId() != action.userId) {
                            presencesModule.addTypingPresence(action)
                        }
                    } else if ("online" == type) {
                        val action = OnlinePresence.fromJson(dataJson)
                        if (currentUser.fetchUserId() != action.userId) {
                            presencesModule.putOnlinePresence(action)
                        }
                    }
                }
            }
            WsActionType.FeatureToggle -> {
                val toggle = WsActionFeatureToggle(wSAction, dataJson)
                // The server feature is passed on as parsed, with no flag check here.
                val serverFeature = toggle.serverFeature
                wsMessageRepository.saveServerFeature(serverFeature)
            }
            WsActionType.ConversationMessageDelete -> {
                val action = WsActionDeleteMessage(wSAction, dataJson)
                // Local copies are deleted first so that updateChatLastMessageFromDb recomputes
                // the chat's last message from what remains.
                messageRepository.deleteLocalMessagesByIds(action.deletedMessageIds)
                messageRepository.updateChatLastMessageFromDb(action.chatId)
            }
            WsActionType.PinnedConversation -> {
                val action = WsActionPinnedMessage(dataJson)
                val remoteId = action.pinnedAt
                // A pin passes pinnedAt as the second argument of deleteChannelStatus, while an
                // unpin passes 0L for the same conversation.
                repository.database.mainDao()
                    .deleteChannelStatus(action.conversationId, remoteId)
            }
            WsActionType.UnpinnedConversation -> {
                val action = WsActionUnPinnedMessage(dataJson)
                repository.database.mainDao()
                    .deleteChannelStatus(action.conversationId, 0L)
            }
            WsActionType.AddToFavoriteMessage -> {
                val action = WsActionFavoriteMessage(dataJson)
                // Adding and removing a favourite share one parser and differ only in the boolean
                // given to setMessagesSynced.
                messageRepository.setMessagesSynced(action.messageId, true)
            }
            WsActionType.RemoveFromFavoriteMessage -> {
                val action = WsActionFavoriteMessage(dataJson)
                messageRepository.setMessagesSynced(action.messageId, false)
            }
            WsActionType.AddedAttachmentHistory -> {
                // The attachment message is saved through the database saver with the first flag
                // true and the last false, and no other branch passes this pair.
                val action = WsActionAddedAttachmentHistory(gson, dataJson, currentUser.fetchUserId(), currentUser.fetchUserIdSt3())
                val listMessages = ListMessages.fromMessage(action.message)
                databaseSaverRepository.saveMessagesFromServerResponse(listMessages, true, false)
            }
            WsActionType.PinnedMessage -> {
                // getJSONObject throws a JSONException when "message" is missing, so a pin event
                // must carry the message. The unpin branch below uses optJSONObject and skips the
                // save if the message is absent.
                val action = WsActionConversationMessage(wSAction, dataJson.getJSONObject("message"), currentUser.fetchUserId(), currentUser.fetchUserIdSt3())
                messagesModule.saveConversationMessage(action)
            }
            WsActionType.UnpinnedMessage -> {
                val json = dataJson.optJSONObject("message")
                if (json != null) {
                    val action = WsActionConversationMessage(wSAction, json, currentUser.fetchUserId(), currentUser.fetchUserIdSt3())
                    messagesModule.saveConversationMessage(action)
                }
            }
            WsActionType.MuteType -> {
                // The conversation id and the numeric value of its mute type are stored as a pair
                // through saveMessageId.
                val action = WsActionMuteChat(dataJson)
                val muteId = action.conversationId
                val muteType = action.muteType.value
                wsMessageRepository.saveMessageId(muteId, muteType)
            }
            WsActionType.UserBlocked -> {
                // The blocked user is upserted by id together with the msisdn from the payload.
                val action = WsActionBlockedUser(dataJson)
                val blockedMsisdn = action.blockedUserMsisdn!!
                blockUserRepository.db.mainDao()
                    .upsertBlockedUser(BlockedUsersEntity(action.blockedUserId, blockedMsisdn))
            }
            WsActionType.UserUnblocked -> {
                val action = WsActionBlockedUser(dataJson)
                blockUserRepository.db.mainDao().deleteChannelsByCommunity( action.blockedUserId)
            }
            WsActionType.ReactionsChanged -> {
                // Reaction changes are ignored entirely while message reactions are disabled.
                if (featureGate.isMessageReactionsEnabled()) {
                    val action = WsActionReaction(gson, dataJson).reaction
                    reactionsRepository.updateReactionsDb(action)
                }
            }
            WsActionType.CommunityDeleted -> {
                // Only the community id is read from the deletion payload before the local
                // community is removed.
                val communityId = WsActionDeletedCommunity(gson, dataJson).communityDeleted.communityId
                communityRepository.deleteCommunityFromDb(communityId)
            }
            WsActionType.CommunityUpdated -> {
                // After the local community is updated, only the current user's member settings
                // are rewritten. The last argument is true exactly when the community's ownerId
                // equals the current user's id.
                val action = WsActionUpdatedCommunity(gson, dataJson)
                communityRepository.updateLocalCommunity(action.communityUpdate.toCommunityEntityUpdate())
                communityRepository.mainDao.updateMemberSettings(
                    action.communityUpdate.id,
                    // Update only property of current user.
                    communityRepository.currentUser.userIdSt3,
                    action.communityUpdate.ownerId == currentUser.userIdSt3
                )
            }
            WsActionType.CommunityCreated -> {
                // A created community goes through wsMessageRepository first and then through
                // updateFromWebSocket, unlike an update, which uses updateLocalCommunity. The same
                // owner-flag rewrite follows.
                val action = WsActionUpdatedCommunity(gson, dataJson)
                wsMessageRepository.updateCommunity(action.communityUpdate)
                communityRepository.updateFromWebSocket(action.communityUpdate.toCommunityEntityWsUpdate())
                communityRepository.mainDao.updateMemberSettings(
                    action.communityUpdate.id,
                    // Update only property of current user.
                    communityRepository.currentUser.userIdSt3,
                    action.communityUpdate.ownerId == currentUser.userIdSt3,
                )
            }
            WsActionType.CommunityMemberUpdated -> {
                val action = WsActionCommunityMemberUpdate(gson, dataJson)
                val update = action.update
                // When the event concerns the current user, rows for this community are cleared
                // with the flag false before the member is saved. For any other user, the member
                // is only saved.
                if (update.communityMember.userStid == currentUser.userIdSt3) {
                    val communityId = update.communityId
                    communityRepository.mainDao.deleteChannelMembersWithFlag(communityId, false)
                }
                communityRepository.saveCommunityMembers(update.communityId, update.communityMember)
            }
            WsActionType.CommunityMemberAdded -> {
                val action = WsActionCommunityMemberUpdate(gson, dataJson)
                val update = action.update
                // Added and removed members take the same path, clearing with the flag true for
                // the current user. In every case the member from the event is saved afterwards,
                // so removal also ends in a save call.
                if (update.communityMember.userStid == currentUser.userIdSt3) {
                    val communityId = action.update.communityId
                    communityRepository.mainDao.deleteChannelMembersWithFlag(communityId, true)
                }
                communityRepository.saveCommunityMembers(update.communityId, update.communityMember)
            }
            WsActionType.CommunityMemberRemoved -> {
                val action = WsActionCommunityMemberUpdate(gson, dataJson)
                val update = action.update
                if (update.communityMember.userStid == currentUser.userIdSt3) {
                    val communityId = update.communityId
                    communityRepository.mainDao.deleteChannelMembersWithFlag(communityId, true)
                }
                communityRepository.saveCommunityMembers(update.communityId, update.communityMember)
            }
            WsActionType.ChannelDeleted -> {
                val action = WsActionDeleteChannel(gson, dataJson)
                val channelId = action.deleteChannel.channel.stId
                // The competition id is looked up while the channel row is still present, then
                // used after the delete. If the channel was tied to a competition, the current
                // user's competitor entry and submissions are removed as well.
                val competitionId =
                    channelsRepository.mainDao.getChannelById(channelId)?.competitionId
                channelsRepository.deleteChannelFromDb(channelId)
                if (competitionId != null) {
                    channelsRepository.deleteCompetitorAndSubmissions(competitionId, currentUser.userIdSt3)
                }
            }
            WsActionType.ChannelCreated ,
            WsActionType.ChannelUpdated -> {
                // Created and updated channels share one parser and one save call.
                val action = WsActionChannelInfo(gson, dataJson)
                channelsRepository.saveChannel(action.channel)
            }
            WsActionType.ChannelAdminAdded ,
            WsActionType.ChannelAdminRemoved ,
            WsActionType.ChannelAdminUpdated -> {
                // All three admin events store the member record carried by the event through
                // addChannelMembers, so the record itself holds the new admin state.
                val action = WsActionChannelMember(gson, dataJson)
                val update = action.update
                val listMembers = listOf(update.getChannelMemberApi())
                channelsRepository.addChannelMembers(update.getChannelId(), listMembers)
            }
            WsActionType.ChannelPostCreated -> {
                // The post is saved as a message, its participants are stored against the post's
                // chat id, and then that chat's last message is updated. The arguments -1 and
                // false are passed as they stand.
                val post = WsActionPost(gson, dataJson, currentUser.userId, currentUser.userIdSt3)
                val listMessages = ListMessages.fromMessage(post.message)
                databaseSaverRepository.saveMessagesFromServerResponse(listMessages, false, true)
                val members = post.postWs.participants
                val chatId = post.message.chatId.value
                communityRepository.saveParticipantsAndUsers(members, chatId)

                messageRepository.updateChatLastMessage(post.message, -1, false)
            }
            WsActionType.ChannelPostCommentAdded -> {
                // A comment follows the same three steps as a post, taking its participants from
                // the comment payload.
                val comment = WsActionComment(gson, dataJson, currentUser.userId, currentUser.userIdSt3)
                val listMessages = ListMessages.fromMessage(comment.message)
                databaseSaverRepository.saveMessagesFromServerResponse(listMessages, false, true)
                val members = comment.comment.getParticipants()
                val chatId = comment.message.chatId.value
                communityRepository.saveParticipantsAndUsers(members, chatId)

                messageRepository.updateChatLastMessage(comment.message, -1, false)
            }
            WsActionType.ChannelMemberAdded -> {
                val action = WsActionChannelMember(gson, dataJson)
                val update = action.update
                val listMembers = listOf(update.getChannelMemberApi())
                channelsRepository.addChannelMembers(update.getChannelId(), listMembers)
                // The stored member is published after the write, so listeners of
                // newChannelMemberController see the member already saved.
                newChannelMemberController.publish(action.update)
            }
            WsActionType.ChannelMemberRemoved -> {
                val action = WsActionChannelMember(gson, dataJson)
                val update = action.update
                val isCurrentUser = update.getChannelMemberApi().userStid == currentUser.userIdSt3

                // When the current user is the one removed, the channel's data is cleared first,
                // so the member row below is written after the clear.
                if (isCurrentUser) {
                    val channelId = update.getChannelId()
                    channelsRepository.deleteChannelData(channelId)
                }

                val listMembers = listOf(action.update.getChannelMemberApi())
                channelsRepository.addChannelMembers(action.update.getChannelId(), listMembers)
            }
            WsActionType.InboxChannelAdded -> {
                // The conversation under "conversation" is built with ApiChatFactory and the
                // current user's ids, then saved with the second argument false. A missing
                // "conversation" key throws from getJSONObject.
                val apiFactory = ApiChat.ApiChatFactory(2, currentUser.userIdSt3, currentUser.userId)
                val jsonObject = dataJson.getJSONObject("conversation")
                chatRepository.saveChatsAndMessages(listOf(apiFactory.createChat(jsonObject)), false)
            }
            WsActionType.ChannelMuteType -> {
                val action = WsActionChannelMute(gson, dataJson)
                val update = action.mute
                val listMembers = listOf(update.channelMemberApi)
                // The member record from the mute event is stored before the channel's mute type
                // is written under the same channel id.
                channelsRepository.addChannelMembers(update.id, listMembers)
                channelsRepository.updateChannelMuteDb(update.id, update.muteType.type)
            }
            WsActionType.CompetitionStageFinished -> {
                val action = WsActionCompetitionStageFinished(gson, dataJson)
                val competition = action.competition

                // The single competition is wrapped in a one-element list and saved with the flag
                // true.
                val competitors = listOf(competition.competitionApi)
                competitionRepository.saveCompetitions(competitors, true)
            }
            WsActionType.CompetitionSubmissionAdded ,
            WsActionType.CompetitionSubmissionVoted -> {
                // Added and voted submissions share one parser and are saved under the event's
                // competition and user ids.
                val action = WsActionCompetitionSubmissionUpdate(gson, dataJson)
                val submissionUpdate = action.submissionUpdate
                competitionRepository.saveSubmissionsWsUpdate(submissionUpdate.competitionId,
                    submissionUpdate.userId,
                    submissionUpdate.submissionApi
                )
            }
            WsActionType.StoryCreated ,
            WsActionType.StoryArchived -> {
                // The whole payload is re-parsed by Gson into StoryWrapperApi instead of being
                // read field by field.
                val wrapper = gson.fromJson(dataJson.toString(), StoryWrapperApi::class.java)
                val storyApi = wrapper?.storyApi

                // A story is saved only if activeTill is set and still after now. For example, an
                // archive event whose activeTill is an hour ahead re-saves the story, while one
                // whose activeTill has passed deletes it by id.
                if (storyApi != null && storyApi.activeTill != null && storyApi.activeTill!!.isAfterNow) {
                    storiesRepository.saveStories(listOf(storyApi))
                } else {
                    // Expired or incomplete stories are removed locally
                    val id = wrapper!!.storyApi!!.id
                    storiesRepository.deleteStoryFromDb(id)
                }
            }
            WsActionType.StoryDeleted -> {
                val action = WsActionDeleteStory(dataJson)
                storiesRepository.deleteStoryFromDb(action.storyId)
            }
            WsActionType.StoryViewed -> {
                val action = WsActionStoryView(gson, dataJson)
                storiesRepository.updateStoryViews(action.storyViewUpdate)
            }
            WsActionType.StoryReactionAdded -> {
                val update = WsActionStoryReactionAdded(gson, dataJson).storyReaction
                // Reaction added and reaction removed use the same parser. Adding writes the
                // reaction onto the viewer row for the story and user, and removing deletes that
                // reaction.
                storiesRepository.dao.updateStoryViewer(update.storyId, update.userId, update.reaction)
            }
            WsActionType.StoryReactionRemoved -> {
                val update = WsActionStoryReactionAdded(gson, dataJson).storyReaction
                storiesRepository.deleteStoryReactionDb(update.storyId, update.userId, update.reaction)
            }
            WsActionType.StoryAddedToFeed -> {
                // Unlike StoryCreated, a story added to the feed is saved with no activeTill
                // check.
                val storyApi = gson.fromJson(dataJson.toString(), StoryWrapperApi::class.java)
                storiesRepository.saveStories(listOf(storyApi.storyApi))
            }
            WsActionType.UserVerified -> {
                val verifiedUpdate = WsActionUserVerified(gson, dataJson)
                val update = verifiedUpdate.verifiedUpdate
                // The verified user is updated by id together with the msisdn from the payload.
                wsMessageRepository.updateUserVerified(update.userId, update.msisdn)
            }
            WsActionType.UserUnregistered -> {
                val unregisteredData = WsActionUserUnregistered(gson, dataJson).unregisteredData
                // The user id, the unregisteredAt value and both avatar fields from the payload
                // are passed to saveMessage.
                wsMessageRepository.saveMessage(
                    unregisteredData.userId,
                    unregisteredData.unregisteredAt,
                    unregisteredData.avatar.avatarThumbnail,
                    unregisteredData.avatar.avatar
                )
            }
            else -> {

            }
        }
    }

    /**
     * Keeps the stored id monotonic. For example, with 500 stored, an id of 498 is ignored and 510
     * is written and cached. The stored value is read only while the cache is 0 or below, so a
     * fresh install reads settings on each call until a positive id has been saved.
     */
    fun updateLastWsId(wsActionId: Long) {
        if (lastWsId <= 0) {
            lastWsId = settings.getLong(0L, "last_ws_id")
        }
        if (wsActionId > lastWsId) {
            settings.putLong(wsActionId, "last_ws_id")
            lastWsId = wsActionId
        }
    }
}
