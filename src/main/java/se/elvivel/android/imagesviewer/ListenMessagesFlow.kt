/*
 * Wraps a source flow of message data and, for each value it collects, fills the view model's
 * LiveData fields (title, display time, text, reactions, bottom-sheet actions) before passing the
 * same value on downstream. A null value fires only errorEvent. Nothing runs until a collector
 * collects this flow, and each collection collects the source again. Because MutableLiveData.value
 * may only be set on the main thread, collection has to run there.
 */
package se.elvivel.android.imagesviewer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.Event
import se.elvivel.android.R
import se.elvivel.android.domain.message.Message
import se.elvivel.android.repository.Repository
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

/**
 * canModify is combined with the factory's doodle flag. A non-null channelData with a null postId
 * switches the title source.
 */
class ListenMessagesFlow(
    private val source: Flow<Repository.MessageChatCommunityData?>,
    private val viewModel: BaseMediaVisualizerViewModel,
    private val canModify: Boolean,
    private val channelData: Message.ChannelData?
) : Flow<Repository.MessageChatCommunityData?> {
    /**
     * Suspends for as long as the source keeps emitting. The view model is updated for each value
     * before that value is emitted.
     */
    override suspend fun collect(collector: FlowCollector<Repository.MessageChatCommunityData?>) {
        source.collect { messageData ->
            if (messageData != null) {
                // For example, channelData with postId null gives the community channel name as
                // the title. A null channelData, or one with a postId, gives the sender's display
                // name.
                val titleFromChannel = channelData != null && channelData.postId == null
                val message: Message = messageData.message
                val chat = messageData.chat
                val communityData = messageData.community
                // This must be assigned before reactionsState is built below, which reads it back.
                viewModel.message = message
                // If the channel, the community or the sender is missing, the title falls back to
                // an empty string rather than null.
                viewModel.chatTitle.value = (if (titleFromChannel)
                    communityData?.channel?.channelName
                else
                    chat.users.getUserById(message.userId)?.getDisplayName()) ?: ""
                viewModel.fileName.value = message.getDisplayTime()
                // Text made only of whitespace gives false here.
                viewModel.hasText.value = !message.getTrimmedText().isBlank()
                viewModel.messageText.value = message.getTrimmedText()
                // All five conditions must hold. If any one is false, the reaction item (id 18) is
                // left out.
                val canShowReactionMessage =
                    viewModel.featureGate.isMessageReactionsEnabled() && chat.settings.muted && !chat.isOneSignal && !chat.isAiBusiness && viewModel.repository.currentUser.isLogin()
                // The factory receives a one-element list holding a fresh data object built from
                // this chat, message and community. The also block then overrides its flags before
                // the list below is built.
                val allowOption = viewModel.actionMenuChatFactory.createActionsMenu(
                    listOf(Repository.MessageChatCommunityData(chat, message, communityData))
                ).also {
                    // Because of these forced falses, the copy, direct message, debug, delivery
                    // status and reply items (ids 2, 10, 11, 7, 14) are never added here.
                    it.showCopy = false
                    it.showDirectMessage = false
                    it.showDebug = false
                    it.showDeliveryStatus = false
                    it.showReply = false
                    // Doodle stays on only if both canModify and the factory's own flag are true.
                    it.showDoodle = canModify && it.showDoodle
                    it.showReactionMessage = canShowReactionMessage
                    it.allowBlockUser = !chat.isBroadcastMarketing && !chat.isBroadcast && !chat.isActionTextMessageV3
                }
                // When the gate is off, reactionsState is not set, and any earlier value remains
                // in the LiveData.
                if (viewModel.featureGate.isMessageReactionsEnabled()) {
                    viewModel.reactionsState.value =
                        BaseMediaVisualizerViewModel.ShowReactions(
                            viewModel.message,
                            !chat.isBroadcastMarketing && !chat.isBroadcast && !chat.isActionTextMessageV3
                        )
                }
                // Items are listed in the order of this if-chain, not by id. For example, 20 comes
                // after 7, 17 and 19 come before 8, and 18 is last. The numeric id is what
                // identifies the chosen action.
                val actions = ArrayList<BottomDialogItem>()
                if (allowOption.showDelete) actions.add(
                    BottomDialogItem(
                        1,
                        R.string.delete,
                        iconRes = R.drawable.two_dots_vertical
                    )
                )
                if (allowOption.showCopy) actions.add(
                    BottomDialogItem(2, R.string.copy, iconRes = R.drawable.document_copy)
                )
                if (allowOption.showForward) actions.add(
                    BottomDialogItem(3, R.string.forward, iconRes = R.drawable.forward)
                )
                if (allowOption.showShare) actions.add(
                    BottomDialogItem(4, R.string.share, iconRes = R.drawable.share_android)
                )
                if (allowOption.showReminderAdd) actions.add(
                    BottomDialogItem(5, R.string.reminder_set, iconRes = R.drawable.reminder_add)
                )
                if (allowOption.showReminderRemove) actions.add(
                    BottomDialogItem(
                        6,
                        R.string.reminder_remove,
                        iconRes = R.drawable.reminder_remove
                    )
                )
                if (allowOption.showDeliveryStatus) actions.add(
                    BottomDialogItem(7, R.string.delivery_status, iconRes = R.drawable.contact_info)
                )
                if (allowOption.showGoToReadMode) actions.add(
                    BottomDialogItem(
                        20,
                        R.string.studioInfoFragment_title,
                        iconRes = R.drawable.readmode
                    )
                )
                if (allowOption.showReportUser) actions.add(
                    BottomDialogItem(17, R.string.report_user, iconRes = R.drawable.alert_triangle)
                )
                if (allowOption.showReportMessage) actions.add(
                    BottomDialogItem(19, R.string.report_message, iconRes = R.drawable.alert_triangle)
                )
                if (allowOption.showSave) actions.add(
                    BottomDialogItem(8, R.string.save, iconRes = R.drawable.download_attachment)
                )
                if (allowOption.showDoodle) actions.add(
                    BottomDialogItem(9, R.string.write, iconRes = R.drawable.text)
                )
                if (allowOption.showDirectMessage) actions.add(
                    BottomDialogItem(10, R.string.direct_message, iconRes = R.drawable.go_to_chat)
                )
                if (allowOption.showDebug) actions.add(
                    BottomDialogItem(11, R.string.debug, iconRes = R.drawable.channel_info)
                )
                if (allowOption.showAddToFavorite) actions.add(
                    BottomDialogItem(12, R.string.add_to_favorite, iconRes = R.drawable.heart)
                )
                if (allowOption.showRemoveFromFavorite) actions.add(
                    BottomDialogItem(
                        13,
                        R.string.remove_from_favorite,
                        iconRes = R.drawable.heart_ffff
                    )
                )
                if (allowOption.showReply) actions.add(
                    BottomDialogItem(14, R.string.reply, iconRes = R.drawable.resend)
                )
                if (allowOption.showPinMessage) actions.add(
                    BottomDialogItem(15, R.string.pin_message, iconRes = R.drawable.pin)
                )
                if (allowOption.showUnpinMessage) actions.add(
                    BottomDialogItem(16, R.string.unpin_message, iconRes = R.drawable.unpin)
                )
                if (allowOption.showReactionMessage) actions.add(
                    BottomDialogItem(18, R.string.reaction_message, iconRes = R.drawable.sms_reaction)
                )
                // Each update replaces the previous sheet options. The Event wrapper lets
                // observers take each list once.
                viewModel.bottomDialogItems.value = Event(
                    BottomDialogListOptions(null, actions)
                )
            } else {
                // On null, the other fields keep their last values. Only the error event is
                // raised.
                viewModel.errorEvent.value = Event(Unit)
            }
            // Every value, null included, is forwarded unchanged after the side effects above.
            collector.emit(messageData)
        }
    }
}
