/*
 * Joins a group chat from a short join code and turns the outcome into a result the UI can show,
 * and summarises the chat list after a login scan. Both join entry points send the code with the
 * user's nickname and a 0/1 flag to the remote service, then pass the raw result to joinGroup.
 * joinGroup checks the local database for an existing chat, maps server refusals and transport
 * errors to messages, and on acceptance fetches and syncs the group through syncJoinedGroup.
 * scanChatsList stands apart: it syncs the full chat list and picks the newest non-AI chat.
 */
package se.elvivel.android.repository

import se.elvivel.android.R
import se.elvivel.android.communication.api2.SupertextServiceApi
import se.elvivel.android.communication.model.ApiChat
import se.elvivel.android.db.StDb
import se.elvivel.android.domain.api.JoinGroupByCodeApi
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.ui.qr.login.LoginQRChatsScanResult
import se.elvivel.android.util.formatWithPrefix
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarynetwork.api.ApiException
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.mapImmediate

class QRRepository(
    private val repository: Repository,
    private val db: StDb,
    private val currentUser: CurrentUser,
    private val supertextServiceApi: SupertextServiceApi,
    private val resourceProvider: ResourceProvider,
    private val appConfigSyncRepository: AppConfigSyncRepository
) {

    /**
     * Asks the DAO about the code: a null result gives null, and any other result is wrapped in
     * ChatID. joinGroup treats a non-null value as the sign that the user already has this chat.
     */
    suspend fun getChatIdByEasyJoinCode(easyJoinCode: String): ChatID? =
        db.mainDao().deleteCompetitorsForCompetition(easyJoinCode)?.let(::ChatID)

    /**
     * errorReason is text ready to show, either a localized string or the server's own message.
     * apiException is the cause behind it, or an exception built here from the server reason or
     * from "No internet".
     */
    data class GroupJoinError(val apiException: ApiException?, val errorReason: String)
    /**
     * joinSuccess is true only when the service accepted the code and the follow-up group sync
     * also succeeded. In that case chatId comes from the synced chat. Otherwise it comes from the
     * local lookup and may be null.
     */
    data class GroupJoinResult(val groupJoinError: GroupJoinError?, val joinSuccess: Boolean, val chatId: ChatID?, val alreadyInGroup: Boolean)

    /**
     * Users with hasUserIdSt3 go through joinGroupByCode and all others through submitQrCode. Both
     * calls send the phone number formatted with the default country's prefix.
     */
    suspend fun joinGroupByEasyJoinCode(easyJoinCode: String, fromNotificationCountry: Boolean): GroupJoinResult {
        val fromNotificationInt = if (fromNotificationCountry) 1 else 0

        val currentUser = currentUser

        val isUserLoggedIn = currentUser.hasUserIdSt3()

        val phoneNumber = currentUser.phoneNumber
        val country = appConfigSyncRepository.getDefaultUserCountry()

        // A null phone number becomes an empty string, so the request still goes out with an empty
        // number field.
        val formattedPhoneNumber = phoneNumber?.formatWithPrefix(country, false).orEmpty()

        val page = if (isUserLoggedIn) {
            supertextServiceApi.joinGroupByCode(
                code = easyJoinCode,
                phoneNumber = formattedPhoneNumber,
                qrJoinRequested = fromNotificationInt,
                name = currentUser.nickname
            )
        } else {
            supertextServiceApi.submitQrCode(
                code = easyJoinCode,
                phoneNr = formattedPhoneNumber,
                qrCode = fromNotificationInt,
                name = currentUser.nickname
            )
        }

        return joinGroup(page, easyJoinCode)
    }

    /**
     * Sends the stored user id instead of a phone number, and does not check the login state
     * before calling the service.
     */
    suspend fun joinGroupByEasyJoinCodeUnauthenticated(easyJoinCode: String, fromNotificationCountry: Boolean): GroupJoinResult {
        val fromNotificationInt = if (fromNotificationCountry) 1 else 0

        val page = supertextServiceApi.submitStidCode(
            code = easyJoinCode,
            stid = currentUser.userIdSt3,
            qrCode = fromNotificationInt,
            name = currentUser.nickname
        )

        return joinGroup(page, easyJoinCode)
    }

    /**
     * The local lookup runs before the result is inspected. So alreadyInGroup and the fallback
     * chatId describe the database as it was before this join.
     */
    private suspend fun joinGroup(page: ResultApi<*>, easyJoinCode: String): GroupJoinResult {
        val chatId = getChatIdByEasyJoinCode(easyJoinCode)
        val alreadyInGroup = chatId != null

        when (page) {
            is ResultApi.Success, is ResultApi.SuccessEmpty -> {
                // Only a Success that carries a JoinGroupByCodeApi can be a refusal. SuccessEmpty,
                // or any other payload, counts as accepted and goes on to the sync.
                val joinedGroupSuccess = (page as? ResultApi.Success)?.data as? JoinGroupByCodeApi

                if (joinedGroupSuccess != null && !joinedGroupSuccess.success) {
                    // The server reason selects the message to show, and any value not listed
                    // falls back to the no-internet message. The raw reason is still kept in the
                    // ApiException.
                    val serverMessage = joinedGroupSuccess.reason
                    return GroupJoinResult(
                        GroupJoinError(
                            apiException = ApiException(serverMessage, null),
                            resourceProvider.getString(
                                when (serverMessage) {
                                    "invitation_code_orphaned" -> R.string.alert_error_qr_code_orphaned
                                    "invitation_code_deleted" -> R.string.alert_error_qr_code_deleted
                                    "user_not_inviteable" -> R.string.alert_error_qr_code_user_not_inviteable
                                    "invitee_is_blocked" -> R.string.alert_error_qr_code_user_is_blocked
                                    "inviter_is_blocked" -> R.string.alert_error_qr_code_my_self_is_blocked
                                    "user_already_pending_from_invitor" -> R.string.alert_error_user_already_pending
                                    "user_already_in_conversation" -> R.string.alert_error_user_already_in_conversation
                                    "user_in_max_amount_of_groups" -> R.string.alert_error_user_in_max_amount_of_groups
                                    "user_in_cooldown_period" -> R.string.alert_error_user_in_cooldown_period
                                    "user_not_found" -> R.string.alert_error_user_not_found
                                    "chat_full" -> R.string.alert_error_qr_code_chat_full
                                    "creator_out_of_service_numbers" -> R.string.alert_error_creator_out_of_service_numbers
                                    else -> R.string.alert_error_qr_code_no_internet
                                }
                            )
                        ), false, chatId, alreadyInGroup
                    )
                }

                // Acceptance alone is not reported as success. If fetching or syncing the group
                // then fails, the result is an error even though the server accepted the code.
                val joinGroupInfo = syncJoinedGroup(easyJoinCode)

                when (joinGroupInfo) {
                    is ResultApi.Success -> {
                        return GroupJoinResult(null, true, joinGroupInfo.data.id, alreadyInGroup)
                    }
                    is ResultApi.NetworkError -> {
                        return GroupJoinResult(
                            GroupJoinError(
                                ApiException("No internet", null),
                                resourceProvider.getString(R.string.alert_error_qr_code_no_internet)
                            ), false, chatId, alreadyInGroup
                        )
                    }
                    else -> {
                        // Any outcome of the sync other than Success or NetworkError is handled as
                        // a Failure here.
                        val apiError = (joinGroupInfo as ResultApi.Failure).apiRequestException
                        return GroupJoinResult(
                            GroupJoinError(
                                apiError,
                                if (!apiError.errorMessage.isNullOrBlank()) apiError.message!!
                                else "${apiError.errorCode}: ${resourceProvider.getString(R.string.alert_error_qr_code_api_error)}"
                            ), false, chatId, alreadyInGroup
                        )
                    }
                }
            }
            is ResultApi.Failure -> {
                // A failed join request skips the sync and builds its message by the same rule as
                // a failed sync.
                val apiError = page.apiRequestException
                return GroupJoinResult(
                    GroupJoinError(
                        apiError,
                        if (!apiError.errorMessage.isNullOrBlank()) apiError.message!! else "${apiError.errorCode}: ${resourceProvider.getString(R.string.alert_error_qr_code_api_error)}"
                    ), false, chatId, alreadyInGroup
                )
            }
            is ResultApi.NetworkError -> {
                return GroupJoinResult(
                    GroupJoinError(
                        ApiException("No internet", null),
                        resourceProvider.getString(R.string.alert_error_qr_code_no_internet)
                    ), false, chatId, alreadyInGroup
                )
            }
        }
    }

    /**
     * Fetches the group info for the code, and mapImmediate passes the fetched page to
     * syncChatAndLastMessages with the value 40. The ApiChat that comes back is what joinGroup
     * reads the new chat id from.
     */
    suspend fun syncJoinedGroup(easyJoinCode: String): ResultApi<ApiChat> {
        val resultApi = supertextServiceApi
            .getGroupInfoByCode(
                code = easyJoinCode
            )

        return resultApi.mapImmediate { page ->
            repository.syncChatAndLastMessages(ChatID(page.chatId), 40)
        }
    }

    /**
     * Returns null when the full-list sync does not succeed. Otherwise it returns the total number
     * of chats and the id of the newest chat that is not an AI business chat.
     */
    suspend fun scanChatsList(fromNotificationCountry: Boolean): LoginQRChatsScanResult? {
        val api = repository.syncChatsFullList(1, fromNotificationCountry)

        if (api !is ResultApi.Success) {
            return null
        }

        // This count includes AI business chats, although they are skipped when picking the most
        // recent one.
        val chatCount = api.data.chats.size

        var mostRecentGroupChatTime = 0L
        var mostRecentGroupChatId: ChatID? = null

        // Entries that are not Chat are skipped in this search but are still included in
        // chatCount.
        api.data.chats.filterIsInstance<Chat>().forEach {
            if (!it.isAiBusiness) {
                val chatTime = it.timeCreated?.millis ?: 0L
                // The strict comparison keeps the first chat among equal times. A chat with no
                // creation time counts as 0 and is never picked, so the id stays null if no non-AI
                // chat has a time above 0. Example: times 5, 9, 9 select the first chat with 9.
                if (chatTime > mostRecentGroupChatTime) {
                    mostRecentGroupChatTime = chatTime
                    mostRecentGroupChatId = it.id
                }
            }
        }

        return LoginQRChatsScanResult(chatCount, mostRecentGroupChatId)
    }

}
