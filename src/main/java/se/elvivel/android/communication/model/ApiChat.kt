/*
 * Turns a server conversation JSON into an ApiChat domain object. ApiChatFactory.createChat reads
 * the nested conversation object and deserializes each user entry with Gson into UserApi, building
 * User records and AI persona entities from it. It then fills a ChatBuilder with settings, flags,
 * counts, a numeric type, image, mute and easy-join data. Messages are parsed by the
 * ApiListMessages factory, and the last parsed message supplies lastMessageId. The factory's
 * constructor values are its only state, and they are passed into user and message parsing;
 * missing required keys surface as JSONException.
 */
package se.elvivel.android.communication.model

import com.google.gson.GsonBuilder
import java.io.Serializable
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import se.elvivel.android.db.entity.AiPersonaEntity
import se.elvivel.android.domain.Image
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.SupertextTime
import se.elvivel.android.domain.api.ApiImageTypeAdapter
import se.elvivel.android.domain.api.UserApi
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.domain.chat.ChatFlags
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chat.EasyJoin
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.user.User
import se.elvivel.android.domain.user.UserBuilder
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.util.extensions.getNestedJsonObject
import se.elvivel.android.util.extensions.optStringOrNull
import se.elvivel.librarycurrentuser.ImageApi
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.deserializer.DateTimeDeserializer

/**
 * Keeps the parsed messages and the member list beside the chat data held by the Chat base class.
 */
class ApiChat(builder: ChatBuilder, messages: ApiListMessages, val members: List<Any?>) : Chat(builder), Serializable {
    /**
     * Exposes the messages typed as ListMessages, not as the ApiListMessages the constructor
     * receives.
     */
    val messages: ListMessages = messages

    /**
     * apiVersion decides where the unread count is read from and is passed on to the message
     * factory. loggedUserId marks which user entry supplies the phone number and the mute
     * settings.
     */
    class ApiChatFactory(private val apiVersion: Int, private val loggedUserStId: String, private val loggedUserId: Long) {
        @Throws(JSONException::class)
        fun createChat(json: JSONObject): ApiChat {
            // Every later read comes from this conversation object, not from the top-level json
            // that was passed in.
            val conversationObj = "conversation".getNestedJsonObject(json)
            val chatId = ChatID(conversationObj.getLong("id"))
            // Null when stid is absent; for types 6 and 9, a null here is reported at the end of
            // createChat.
            val sourceKey = "stid".optStringOrNull(conversationObj)
            var usersArray: JSONArray? = null
            // A missing or non-array users key throws here, and the exception is swallowed, so the
            // loop below runs zero times on the empty array.
            try {
                usersArray = conversationObj.getJSONArray("users")
            } catch (ignore: Exception) {
            }
            if (usersArray == null) usersArray = JSONArray()
            val users: MutableMap<Long, User> = HashMap()
            val aiPersonas: MutableList<AiPersonaEntity> = ArrayList()
            var phoneNumber: PhoneNumber? = null
            for (i in 0 until usersArray.length()) {
                // The cast throws ClassCastException if an array element is not an object. Entries
                // whose user is absent or null are skipped.
                val userObj = usersArray[i] as JSONObject
                if (userObj.has("user") && !userObj.isNull("user")) {
                    val us = userObj.getJSONObject("user")
                    // A new Gson with the ImageApi and DateTime adapters is built for each user
                    // entry.
                    val userApi = GsonBuilder()
                            .registerTypeAdapter(ImageApi::class.java, ApiImageTypeAdapter())
                            .registerTypeAdapter(DateTime::class.java, DateTimeDeserializer())
                            .create().fromJson(us.toString(), UserApi::class.java)
                    // Only users carrying aiBot data produce a persona entity, and the !! throws
                    // if such a user has no userStId.
                    userApi.aiBot?.let { persona ->
                        aiPersonas.add(AiPersonaEntity(
                                userApi.userStId!!,
                                userApi.nickname,
                                persona.description,
                                userApi.imageApi?.meta?.url ?: "",
                                userApi.imageApi?.meta?.thumbnail ?: "",
                                persona.joinLink
                        ))
                    }
                    val user = UserBuilder.fromApi(userApi, loggedUserId).build()
                    // Keyed by userId, so a repeated id overwrites the earlier entry.
                    users[user.userId] = user
                    if (user.userId == loggedUserId) {
                        // The phone number comes only from the logged-in user's entry and is
                        // skipped when service_nr is absent, null or "0".
                        if (us.has("service_nr") && !us.isNull("service_nr") && us.getString("service_nr") != "0") {
                            phoneNumber = PhoneNumber.create(us.getString("service_nr"))
                        }
                    }
                }
            }
            val listUsers = ApiListUser(
                    listUsers = users,
                    loggedUserPhoneNumber = phoneNumber,
                    aiPersonaEntities = aiPersonas
            )
            val chatSettings = ApiChatSettingsFactory.createSettings(conversationObj)
            val c = "flags".getNestedJsonObject(conversationObj)
            val flags = ChatFlags(ChatFlags.ChatFlagsBuilder().apply {
                    globalUsername = c.optBoolean("global_username")
                    immutableSettings = c.optBoolean("is_immutable_settings")
                    external = c.optBoolean("is_external")
                    // optBoolean gives false for a missing key, so dlrVisibility is 1 unless
                    // dlr_not_supported is explicitly true.
                    dlrVisibility = if (!c.optBoolean("dlr_not_supported")) 1 else 0
            })
            val timeCreated = SupertextTime.fromSeconds(conversationObj.getLong("created_at"))
            // These defaults are placeholders; id, name, fallbackName, users and muteType are set
            // again below.
            val builder = ChatBuilder().apply {
                    name = ""
                    fallbackName = ""
                    muteType = MuteTypeV2.NOT_SUPPORTED
                    id = chatId
                    this.users = listUsers
                    settings = chatSettings
                    this.flags = flags
                    this.timeCreated = timeCreated
            }
            val messageCount = conversationObj.getInt("message_count")
            val ownerId = (conversationObj.get("owner") as JSONObject).getLong("id")
            val messageFactory = ApiListMessages.ApiMessageListFactory(apiVersion, loggedUserStId, loggedUserId)
            val messages = messageFactory.extractMessagesArray(conversationObj)
            // A chat counts as active if the server reports messages or the response includes at
            // least one.
            val active = messageCount > 0 || messages.length() > 0
            val isGroup = conversationObj.getBoolean("is_group")
            val isPwg = conversationObj.has("group_type") && "png" == conversationObj.getString("group_type")
            val isFeed = conversationObj.has("group_type") && "feed" == conversationObj.getString("group_type")
            val isDiscussionGroup = conversationObj.has("group_type") && "discussion_group" == conversationObj.getString("group_type")
            val isExternalChannel = conversationObj.has("group_type") && "channel" == conversationObj.getString("group_type")
            builder.id = chatId
            builder.sourceKey = sourceKey
            builder.currentUserId = loggedUserId
            // Version 2 and later read the top-level unread_message_count, and older versions read
            // messages.unread_count; either getInt throws if its key is missing.
            builder.unreadCount = if (apiVersion >= 2) conversationObj.getInt("unread_message_count") else conversationObj.getJSONObject("messages").getInt("unread_count")
            val name = if (!conversationObj.isNull("name")) conversationObj.getString("name") else ""
            builder.name = name
            // Only a blank name outside discussion groups gets a fallback built from the member
            // usernames, and only if some users remain.
            builder.fallbackName = if (name.isBlank() && !isDiscussionGroup && listUsers.usersNotRemoved.isNotEmpty()) listUsers.joinUsernames(100, 10) else ""
            builder.messageCount = messageCount
            // A blank owner_stid is stored as null, the same as a missing one.
            builder.topic = "owner_stid".optStringOrNull(conversationObj).let {
                        if (it?.isNotBlank() == true) it else null
                    }
                    // numeric chat type codes
            builder.type = when {
                        isPwg -> 5
                        isFeed -> 6
                        isDiscussionGroup -> 7
                        isExternalChannel -> 9
                        chatSettings.vibrateMode == 1 -> 2
                        // With 3 users and 2 regular users in usersNotRemoved, 3-1 == 2 gives type
                        // 10. An empty usersNotRemoved compares against 0, which needs a size of
                        // 1, so users.size > 1 rules that case out.
                        users.size > 1 && (users.size - 1) == (0.takeIf { listUsers.usersNotRemoved.isEmpty() }
                                ?: listUsers.usersNotRemoved.values.count { it.isRegularUser() })
                        -> 10
                        isGroup -> 1
                        else -> 0
                    }
            builder.image = Image.ImageBuilder.fromJson(conversationObj.getJSONObject("image"), isGroup)
            builder.ownerId = ownerId
            builder.users = listUsers
            // A missing user_settings or mute makes the chain null, and NOT_SUPPORTED is used. A
            // mute object without type passes optString's empty string to fromKey.
            builder.muteType =
                            conversationObj.optJSONObject("user_settings")?.optJSONObject("mute")?.optString("type")
                                    ?.let { MuteTypeV2.fromKey(it) }
                                    ?: MuteTypeV2.NOT_SUPPORTED
            // aiChat is only set for type 0; it takes hasAiPersona from the first other user, or
            // false if there is none.
            if (builder.type == 0) {
                builder.aiChat = listUsers.findFirstOtherUser()?.hasAiPersona ?: false
            }
            // When the logged-in user is not among the users, settingsFlags and muteFlags are left
            // untouched.
            listUsers.getUserById(loggedUserId)?.let {
                builder.settingsFlags = it.muteSetting
                builder.muteFlags = it.muteDuration
            }
            // admin is true when the logged-in user's id is a key in mutedUsers.
            builder.admin = listUsers.mutedUsers.containsKey(loggedUserId)
            builder.phoneNumber = listUsers.loggedUserPhoneNumber
            val lastMessage = messageFactory.createMessages(chatId, messages)
            val lastMessages = lastMessage.messages
            // Left unset when no messages were parsed. Otherwise it takes the server id of the last
            // parsed message.
            if (lastMessages.isNotEmpty()) builder.lastMessageId = lastMessages.last().messageIds.remoteServerId
            builder.active = active
            // An absent or empty pinned_at gives 0. A value such as "42" gives 42L, and
            // non-numeric text makes toLong throw NumberFormatException.
            builder.pinnedTime = if (conversationObj.has("pinned_at")) if (conversationObj.getString("pinned_at").isNotEmpty()) conversationObj.getString("pinned_at").toLong() else 0L else 0L
            // Only a String code is used; a number or JSON null becomes an empty code, which
            // selects EasyJoin.EMPTY.
            val easyJoinMaybe = if (conversationObj.has("code")) conversationObj.get("code") else null
            val easyJoinLinkCode = if (easyJoinMaybe is String) easyJoinMaybe else ""
            ApiEasyJoinCode(chatId, easyJoinLinkCode)
            builder.username = if (easyJoinLinkCode.isNotBlank()) EasyJoin.fromCode(easyJoinLinkCode) else EasyJoin.EMPTY
            // External info is read only for external chats, and each getString throws if its key
            // is missing from external_info.
            if (flags.external && conversationObj.has("external_info")) {
                conversationObj.optJSONObject("external_info")?.let {
                    builder.avatarKey = it.getString("creator_name")
                    builder.title = it.getString("name")
                    builder.subtitle = it.getString("link")
                }
            }
            builder.externalId = "description".optStringOrNull(conversationObj)

            when (builder.type) {
                // Types 6 and 9 without a sourceKey are reported but not thrown, so the chat is
                // still returned.
                6, 9 -> if (sourceKey == null) {
                    val ex = RuntimeException("Missing st3 id in channels")
                    ExceptionReporter.recordException(builder.id.value.toString() + " type" + builder.type, ex)
                }
            }
            return ApiChat(builder, lastMessage, listUsers.members)
        }

    }

}
