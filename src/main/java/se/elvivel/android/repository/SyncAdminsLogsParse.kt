/*
 * Builds a suspend lambda that turns an admin-log JSON payload into an ApiAdminLogsListResult. The
 * Gson element is serialized and re-parsed as an org.json JSONObject. The required "actions" array
 * becomes messages sorted with MessageReceivedComparator. The optional "participants" array
 * becomes CommunityMemberApi objects. A missing "actions" array makes getJSONArray throw, while a
 * missing participants array just yields no members.
 */
package se.elvivel.android.repository

import com.google.gson.Gson
import com.google.gson.JsonElement
import org.json.JSONObject
import se.elvivel.android.communication.model.ApiAdminLogsListResult
import se.elvivel.android.communication.model.ApiListMessages
import se.elvivel.android.domain.api.CommunityMemberApi
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageBuilder
import se.elvivel.android.domain.message.MessageReceivedComparator
import java.util.Collections

internal fun CommunityRepository.syncAdminsLogsParse(chatId: ChatID): (suspend (JsonElement) -> ApiAdminLogsListResult) =
    { json ->
        val factory =
            ApiListMessages.ApiMessageAdminLogsListFactory(currentUser.userIdSt3, currentUser.userId)

        val objectWrapper = JSONObject(json.toString())
        val metaKey = "actions"
        val jsonArray = objectWrapper.getJSONArray(metaKey)
        val localStid =
            if (metaKey == "actions") objectWrapper.optString("community_id") else null

        val messages = arrayListOf<Message>()
        for (index in 0 until jsonArray.length()) {
            // Entries are read by index, so the message order matches the array until the sort
            // below.
            val jsonObject = jsonArray.getJSONObject(index)
            // Because metaKey is fixed to "actions", the block below runs for every entry, marking
            // each message as not top-level and stamping it with the community id.
            messages.add(MessageBuilder.fromApi(jsonObject, chatId, factory.userId, currentUser.userIdSt3, null).apply {
                if (metaKey == "actions") {
                    isTopLevel = false
                    this.localStid = localStid
                }
            }.let { Message(it) })
        }

        if (messages.size > 0) {
            // Sorting an empty list would do nothing, so the size check only skips the comparator
            // allocation.
            Collections.sort(messages, MessageReceivedComparator())
        }

        val participantsArray = objectWrapper.optJSONArray("participants")
        val members: MutableList<CommunityMemberApi> = arrayListOf()
        if (participantsArray != null) {
            // Each participant is re-serialized to a string and mapped by a new Gson instance, one
            // per entry.
            for (index in 0 until participantsArray.length()) {
                members.add(Gson().fromJson(participantsArray.getJSONObject(index).toString(), CommunityMemberApi::class.java))
            }
        }

        ApiAdminLogsListResult(
            apiListMessages = ApiListMessages(messages),
            members = members
        )
    }
