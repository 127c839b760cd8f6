/*
 * Turns the repository's channel stream into lists of messages, each paired with a chat, and
 * updates the view model's warning and empty-state LiveData on every upstream emission. It is a
 * cold flow, so each collect starts a new upstream collection.
 */
package se.elvivel.android.ui.community.page

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.elvivel.android.R
import se.elvivel.android.domain.ListUser
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatBuilder
import se.elvivel.android.repository.Repository.ChannelViewData
import se.elvivel.android.repository.Repository.MessageAndChatData

class AnnouncementsMessagesFlow(
    private val upstream: Flow<ChannelViewData>,
    private val viewModel: CommunityAnnouncementsViewModel
) : Flow<List<MessageAndChatData>> {

    override suspend fun collect(collector: FlowCollector<List<MessageAndChatData>>) {
        upstream.collect { flowData ->
            val count = flowData.communityData.community.announcementsCount

            // Only counts above 10 produce a warning text
            if (count <= 10)
                viewModel.limitWarning.value = null
            else {
                // Passes the amount above 10 to the string; for example, a count of 14 passes 4.
                viewModel.limitWarning.value =
                    viewModel.resourceProvider.getFormattedString(
                        R.string.community_announcements_limit_warning,
                        count - 10
                    )
            }

            viewModel.emptyState.value = flowData.messages.messages.isEmpty()

            // Messages flagged isNotSent are dropped, and each kept message gets its own Chat
            // built from the same channel.
            val list2 = flowData.messages.messages.filter {
                !it.isNotSent
            }.map { message ->
                MessageAndChatData(
                    Chat(
                        ChatBuilder(
                            flowData.communityData.channel, ListUser(emptyMap()), 6
                        )
                    ), message
                )
            }

            // Emits once per upstream item, so downstream receives a new list each time the
            // channel data changes.
            collector.emit(list2)
        }
    }
}
