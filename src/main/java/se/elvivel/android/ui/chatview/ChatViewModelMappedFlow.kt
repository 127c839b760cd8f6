/*
 * Turns a flow of channel-member-community joins into a Flow<Unit> whose collection drives the
 * chat screen's view-model state. Each upstream value, null included, updates channelJoinMissing
 * and may post chatUnavailableEvent. A non-null value then becomes viewModel.channelJoin and sets
 * the title, avatar, status line, message-input visibility, send permission and competition vote
 * state, depending on whether the chat is a comments or an announcements chat. A Unit goes
 * downstream only after these updates, so downstream collectors see state that is already applied.
 * Nothing runs until this flow is collected, and each collection collects localCommunity anew.
 */
package se.elvivel.android.ui.chatview

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import se.mitarix.utils.livedata.postEmptyEvent
import se.elvivel.android.R
import se.elvivel.android.db.entity.SubmissionStatus
import se.elvivel.android.db.entity.join.ChannelMemberCommunityDbJoin
import se.elvivel.android.ui.chatview.ChatViewModel.MessageInputVisibilityData
import se.elvivel.android.util.views.CompetitionVoteLayout

class ChatViewModelMappedFlow(
    private val viewModel: ChatViewModel,
    private val localCommunity: Flow<ChannelMemberCommunityDbJoin?>
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        localCommunity.collect(object : FlowCollector<ChannelMemberCommunityDbJoin?> {
            override suspend fun emit(valueDbJoin: ChannelMemberCommunityDbJoin?) {
                // True while the join row is absent; the next non-null emission resets it to
                // false.
                viewModel.channelJoinMissing.value = valueDbJoin == null

                // channelJoin is assigned only for non-null values, so this compares against the
                // last non-null join, even if null values arrived in between.
                val hadMemberSettings = viewModel.channelJoin?.memberChannelSettings != null
                val hasNoMemberSettings = valueDbJoin?.memberChannelSettings == null
                val hasNoCompetition = valueDbJoin?.competitorSubmissions == null

                // chatUnavailableEvent fires only on a transition: member settings existed before,
                // are gone now, and no competition data is present. On the first emission
                // channelJoin is null, so no event is posted.
                if (hadMemberSettings && hasNoMemberSettings && hasNoCompetition) {
                    viewModel.chatUnavailableEvent.postEmptyEvent()
                }
                // A null emission stops here: apart from the flags above, all view-model state
                // keeps its previous values.
                valueDbJoin?.let {
                    val existingChannelJoin = viewModel.channelJoin
                    val memberChannelSettings = valueDbJoin.memberChannelSettings
                    // A null channelJoin marks the first non-null emission. The screen view is
                    // logged only then, and only if member settings exist at that moment.
                    if (existingChannelJoin == null) {
                        memberChannelSettings?.let {
                            if (viewModel.chatViewType.isCommentsChat()) {
                                viewModel.statsModule.logScreenView(
                                    "comments_chat_screen",
                                    mapOf("is_owner" to it.isOwner.toString())
                                )
                            } else if (viewModel.chatViewType.isAnnouncementsChat()) {
                                viewModel.statsModule.logScreenView(
                                    "announcements_chat_screen",
                                    mapOf("is_owner" to it.isOwner.toString())
                                )
                            }
                        }
                        // The draft is restored once per view model, not on every later database
                        // update.
                        viewModel.restoreDraftMessage()
                    }
                    // The assignment comes after the first-emission check above; reversing them
                    // would skip the screen-view log and draft restore.
                    viewModel.channelJoin = valueDbJoin
                    val commentUseDirtyFilterEnabled = viewModel.featureGate.isCommentsDirtyFilterEnabled
                    // Cleared on every non-null emission, whatever the chat type.
                    viewModel.inputPlaceholder.value = false
                    if (viewModel.chatViewType.isCommentsChat()) {
                        viewModel.currentChatData.value = null
                        viewModel.actionBarTitle.value = valueDbJoin.channel.channelName
                        // Users without channel support get a read-only bar whose button offers
                        // the channel update instead of the input.
                        if (!viewModel.chatRepository.currentUser.isChannelsSupported()) {
                            viewModel.messageInputVisibility.value = MessageInputVisibilityData(
                                    show = false,
                                    isFilterDirtyWordsLabelVisible = false,
                                    readOnlyLabel = R.string.view_only_channel,
                                    readOnlyButtonLabel = R.string.update_channel,
                                    readOnlyButtonLabelRid = R.id.update_channel_menu_item,
                                    readOnlyButtonAction = UpdateChannelFirstAction(viewModel)
                                )
                        } else {
                            viewModel.messageInputVisibility.value = MessageInputVisibilityData(
                                    show = true,
                                    isFilterDirtyWordsLabelVisible = !commentUseDirtyFilterEnabled
                                )
                        }
                    } else if (viewModel.chatViewType.isAnnouncementsChat()) {
                        val community = valueDbJoin.community
                        // && binds tighter than ||, so this reads as (community present and not
                        // system) or (channel not an announcement). The status line (the
                        // member count) is hidden only for announcement channels whose community is
                        // missing or is a system one.
                        if (community != null && !community.isSystem || !valueDbJoin.channel.isAnnouncement) {
                            // For example, a non-announcement channel with 12 members always shows
                            // the plural text built with 12.
                            viewModel.setStatusLineVisible(true)
                            viewModel.statusLineText.value = viewModel.resourceProvider.context.resources.getQuantityString(
                                    R.plurals.channel_translate_hidden_user_count,
                                    valueDbJoin.channel.membersCount,
                                    valueDbJoin.channel.membersCount
                                )
                        } else {
                            viewModel.setStatusLineVisible(false)
                        }

                        if (!viewModel.chatRepository.currentUser.isChannelsSupported()) {
                            viewModel.messageInputVisibility.value = MessageInputVisibilityData(
                                    show = false,
                                    isFilterDirtyWordsLabelVisible = false,
                                    readOnlyLabel = R.string.view_only_channel,
                                    readOnlyButtonLabel = R.string.update_channel,
                                    readOnlyButtonLabelRid = R.id.update_channel_menu_item,
                                    readOnlyButtonAction = UpdateChannelSecondAction(viewModel)
                                )
                        } else if (valueDbJoin.memberChannelSettings?.permissionWritePost != true &&
                            (valueDbJoin.memberChannelSettings != null || valueDbJoin.channel.readOnly)
                        ) {
                            // Input is hidden when write permission is not explicitly granted and
                            // either member settings exist or the channel is read-only. For
                            // example, null settings on a channel that is not read-only fall
                            // through to show = true, while settings with permissionWritePost
                            // false hide the input.
                            viewModel.messageInputVisibility.value = MessageInputVisibilityData(
                                    show = false
                                )
                        } else {
                            viewModel.messageInputVisibility.value = MessageInputVisibilityData(
                                    show = true
                                )
                        }
                        // A missing community counts as not verified, so no badge is shown.
                        viewModel.verifiedBadgeVisible.value = valueDbJoin.channel.isAnnouncement && community?.isVerified == true

                        // Announcement channels use the plain name and prefer the community
                        // thumbnail. Other channels get a '#'-prefixed name and set
                        // channelAvatarData instead of chatAvatarData.
                        if (valueDbJoin.channel.isAnnouncement) {
                            viewModel.actionBarTitle.value = valueDbJoin.channel.channelName
                            viewModel.chatAvatarData.value = community?.avatarThumbnailUrl ?: valueDbJoin.channel.avatarImageUrl
                        } else {
                            viewModel.actionBarTitle.value = "#${valueDbJoin.channel.channelName}"
                            viewModel.channelAvatarData.value = valueDbJoin.channel.avatarImageUrl
                        }
                    }
                    // Recomputed on each non-null emission, after channelJoin and the input state
                    // above have been set.
                    viewModel.canSendMessage.value = viewModel.canSendMessageNow()
                    val persistedUserChallengeData = viewModel.competitionVoteState
                    val challengesData = valueDbJoin.competitorSubmissions
                    // Both a null competitorSubmissions and an empty submissions list clear the
                    // vote state to null.
                    if (challengesData?.submissionsEntities?.isNotEmpty() == true) {
                        val activeSubmission = challengesData.getLatestSubmission()
                        val uiState = with(challengesData) {
                            // The first match wins. A non-null finishedAt gives Finished even if
                            // the stage count would also match.
                            when {
                                competition.finishedAt != null -> CompetitionVoteLayout.UiStates.Finished(
                                    competition.submissionFileType,
                                    activeSubmission
                                )

                                // For example, activeStage 3 with three submission entities gives
                                // ActiveVote.
                                competition.activeStage == submissionsEntities.size -> CompetitionVoteLayout.UiStates.ActiveVote(
                                    competition.submissionFileType,
                                    activeSubmission
                                )

                                // Applies only when the current user is the competitor and the
                                // latest submission has status PASSED. Every other unfinished case
                                // falls to Finished.
                                competitor.id == viewModel.chatRepository.currentUser.userIdSt3 &&
                                    activeSubmission.status == SubmissionStatus.PASSED -> CompetitionVoteLayout.UiStates.MeNotUploadedFile(
                                        competition.submissionFileType,
                                        activeSubmission
                                    )

                                else -> CompetitionVoteLayout.UiStates.Finished(
                                    competition.submissionFileType,
                                    activeSubmission
                                )
                            }
                        }
                        persistedUserChallengeData.value = uiState
                    } else {
                        persistedUserChallengeData.value = null
                    }
                    // Called on every non-null emission, not just the first.
                    viewModel.listenAtNetworkChanges()
                }
                // Emitted for null values too, so downstream sees one Unit per upstream value.
                collector.emit(Unit)
            }
        })
    }
}
