/*
 * Backs a channel settings screen. init saves the channel id, starts a server refresh and collects
 * the channel's flow from the local database. Each non-null emission rebuilds the whole list of
 * setting rows, posts it to settingsItems, and posts the avatar and tag events. Row click handlers
 * and the public action methods run in viewModelScope and report back through the LiveData fields
 * at the bottom of the class. channelJoin holds the latest emission and is the shared state those
 * handlers read, so init must run before any other method.
 */
package se.elvivel.android.ui.community.channelpage

import se.elvivel.android.ui.community.page.ActivityLogData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.domain.api.ImageUploadResponseApi
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.MemberChannelSettingsEntity
import se.elvivel.android.db.entity.join.ChannelDbJoin
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.repository.ChannelsRepository
import se.elvivel.android.repository.CommunityRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.appsettings.AppSettingItem
import se.elvivel.android.ui.appsettings.AppSettingItemType
import se.elvivel.android.ui.community.settings.ConfirmationDialogData
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

/**
 * Uses two repositories for channel and community data, a link handler for share links, and a
 * resource provider that turns string resource ids into the text shown under a row's title.
 */
class ChannelPageViewModel(
    private val channelsRepository: ChannelsRepository,
    private val communityRepository: CommunityRepository,
    private val dynamicLinkHandler: FirebaseDynamicLinkHandler,
    private val resourceProvider: ResourceProvider
) : ViewModel() {

    /**
     * Read by confirmDeleteChannel, onLeaveChannelClick, onMuteSelected and the mute row, so
     * calling any of them before init throws UninitializedPropertyAccessException.
     */
    private lateinit var channelId: String
    /**
     * Stays null until the first non-null emission, then is replaced by each later one. Null
     * emissions are skipped, so it never goes back to null once set.
     */
    var channelJoin: ChannelDbJoin? = null

    /**
     * Both coroutines run at the same time and are cancelled when the ViewModel is cleared.
     * Calling init again starts a second pair next to the first.
     */
    fun init(channelId: String) {
        this.channelId = channelId
        viewModelScope.launch { refreshChannel(channelId) }
        viewModelScope.launch { observeChannel(channelsRepository.observeById(channelId)) }
    }

    private suspend fun refreshChannel(channelId: String) {
        // The result of the refresh is dropped, so a failed refresh shows no message and leaves
        // the screen on whatever the flow emits.
        channelsRepository.updateChannel(channelId)
    }

    private suspend fun observeChannel(observable: Flow<ChannelDbJoin?>) {
        // collect suspends for as long as the flow lives. A null emission changes nothing, so the
        // previous list and events stay in place.
        observable.collect { channelDbJoin ->
            if (channelDbJoin != null) {
                // Stored before the rows are built because the click lambdas read channelJoin when
                // clicked. A later emission therefore changes what an older row's click sees,
                // while the row text comes from this emission.
                channelJoin = channelDbJoin

                val memberChannelSettings = channelDbJoin.memberChannelSettings
                // A missing settings entity counts as false for both flags, which hides the admin
                // section and shows the leave row instead of delete.
                val canManageAdmins = memberChannelSettings?.isAdmin == true
                val isOwner = memberChannelSettings?.isOwner == true

                val settings = mutableListOf<AppSettingItem>()
                settings.add(
                    AppSettingItem(
                        R.string.channelsettings_channel_header,
                        type = AppSettingItemType.Header.instance
                    )
                )

                // Read-only or writable channel
                if (channelJoin?.channel!!.readOnly) {
                    // Both branches use the same title and differ only in the subtitle text.
                    settings.add(
                        AppSettingItem(
                            R.string.channelsettings_read_write_settings_title,
                            resourceProvider.getString(R.string.channelsettings_read_only_channel),
                            type = AppSettingItemType.LongTextItem.instance
                        )
                    )
                } else {
                    settings.add(
                        AppSettingItem(
                            R.string.channelsettings_read_write_settings_title,
                            resourceProvider.getString(R.string.channelsettings_write_to_channel),
                            type = AppSettingItemType.LongTextItem.instance
                        )
                    )
                }

                // Change name
                settings.add(
                    AppSettingItem(
                        R.string.channelsettings_change_name,
                        channelDbJoin.channel?.channelName,
                        type = AppSettingItemType.LongTextItem.instance
                    ) {
                        // Every member sees the name row, but the click posts nothing unless
                        // permissionManageChannelInfo is true at click time.
                        channelJoin?.let { nonNullChannel ->
                            val memberSettings = nonNullChannel.memberChannelSettings
                            if (memberSettings?.permissionManageChannelInfo == true) {
                                nameEvent.postEvent(nonNullChannel.channel?.channelName!!)
                            }
                        }
                    }
                )

                // Change description
                settings.add(
                    AppSettingItem(
                        R.string.channelsettings_change_description,
                        channelDbJoin.channel?.channelDescription,
                        type = AppSettingItemType.LongTextItem.instance
                    ) {
                        // Gated the same way as the name row: without permissionManageChannelInfo,
                        // a click does nothing.
                        channelJoin?.let { nonNullChannel ->
                            val memberSettings = nonNullChannel.memberChannelSettings
                            if (memberSettings?.permissionManageChannelInfo == true) {
                                descriptionEvent.postEvent(nonNullChannel.channel?.channelDescription!!)
                            }
                        }
                    }
                )

                // Avatar header
                settings.add(
                    AppSettingItem(
                        R.string.avatar,
                        type = AppSettingItemType.Header.instance
                    )
                )

                // Remove avatar
                settings.add(
                    AppSettingItem(R.string.avatar_remove, iconRes = R.drawable.avatar_unknown_avatar
                    ) {
                        // Every member gets this row. The ViewModel only signals the screen here
                        // and clears no avatar itself.
                        removeAvatarEvent.postEmptyEvent()
                    }

                )

                // The section needs isAdmin. Inside it, the two permission rows also need
                // permissionManageAdmins, so an admin without that flag sees only the header, the
                // activity log and the member list.
                if (canManageAdmins) {
                    // Admin header
                    settings.add(
                        AppSettingItem(
                            R.string.admin,
                            type = AppSettingItemType.Header.instance
                        )
                    )

                    // Admin settings
                    if (channelDbJoin.memberChannelSettings?.permissionManageAdmins == true) {
                        // Both rows post the channel id read from channelJoin at click time, not
                        // from this emission.
                        settings.add(
                            AppSettingItem(
                                R.string.channelsettings_permission_settings,
                                iconRes = R.drawable.ic_choose_admin_black
                            ) {
                                showMembersEvent.postEvent(channelJoin!!.channel.channelId)
                            }
                        )
                        settings.add(
                            AppSettingItem(
                                R.string.channel_permission_settings,
                                iconRes = R.drawable.ic_lock_outline_black_24dp
                            ) {
                                showAdminsEvent.postEvent(channelJoin!!.channel.channelId)
                            }
                        )
                    }

                    // The admins' activity log: the community's, kept under its announcements chat
                    settings.add(
                        AppSettingItem(R.string.view_activity_log, iconRes = R.drawable.ic_list_24px) {
                            // Takes only the first value of the community flow. If that value is
                            // null, nothing is posted and the click has no visible effect.
                            viewModelScope.launch {
                                communityRepository.observeCommunity(channelJoin!!.channel.communityId).first()?.let {
                                    // Builds the data from three ids: the community's
                                    // announcements conversation wrapped in ChatID, the community
                                    // id, and this screen's channel id.
                                    activityLogEvent.postEvent(ActivityLogData(ChatID(it.announcementsConvId), it.id, channelId))
                                }
                            }
                        }
                    )

                    // Member list
                    settings.add(
                        AppSettingItem(R.string.community_channel_add_member, iconRes = R.drawable.ic_person_black_24dp) {
                            // Set with value, not postValue, so it must run on the main thread.
                            // Because this is plain LiveData, an observer that subscribes later
                            // gets the last settings again.
                            channelSettings.value = channelJoin?.memberChannelSettings!!
                        }
                    )
                }

                // Mute settings
                settings.add(
                    AppSettingItem(
                        R.string.channellist_mute_notifications,
                        type = AppSettingItemType.Header.instance
                    )
                )

                // The row's subtitle is the text for the channel's current mute type, resolved
                // through its titleResId.
                val title = resourceProvider.getString(channelDbJoin.channel?.muteType?.titleResId!!)
                settings.add(
                    AppSettingItem(
                        R.string.channellist_mute,
                        title,
                        R.drawable.ic_volume_off_black_24dp
                    ) {
                        // Posts only the channel id. The type the user picks comes back through
                        // onMuteSelected.
                        showMuteEvent.postEvent(channelId)
                    }
                )

                // Delete section
                settings.add(
                    AppSettingItem(
                        R.string.channel_leave,
                        type = AppSettingItemType.Header.instance
                    )
                )

                // Delete channel (only channel owner can do this)
                if (isOwner) {
                    settings.add(
                        AppSettingItem(
                            R.string.channelsettings_delete_title,
                            iconRes = R.drawable.ic_highlight_off_black_24dp
                        ) {
                            // For the owner, this row only opens the dialog. Nothing is deleted
                            // until the screen calls confirmDeleteChannel.
                            confirmationDialogEvent.postEvent(
                                ConfirmationDialogData(
                                    R.string.channelsettings_delete_title,
                                    R.string.channelsettings_delete_message,
                                    R.string.channelsettings_delete_confirmation,
                                    R.drawable.ic_delete_forever_black_24dp
                                )
                            )
                        }
                    )
                } else {
                    settings.add(
                        AppSettingItem(
                            R.string.channel_leave_option,
                            iconRes = R.drawable.ic_exit_to_app_black_24dp
                        ) {
                            // Leaving starts straight away, with no confirmation step, unlike
                            // delete.
                            onLeaveChannelClick()
                        }
                    )
                }

                // postValue is used because this runs inside a coroutine. If two emissions post
                // before the main thread runs, observers receive only the later list.
                settingsItems.postValue(settings)

                val avatarImageUrl = channelDbJoin.channel?.avatarImageUrl

                // Exactly one of imageUrlEvent or noImageEvent fires per emission. A null or
                // blank URL counts as no avatar.
                if (channelDbJoin.channel != null) {
                    if (avatarImageUrl.isNotNullOrBlank()) {
                        imageUrlEvent.postEvent(avatarImageUrl!!)
                    } else {
                        noImageEvent.postUnitEvent()
                    }
                } else {
                    noImageEvent.postUnitEvent()
                }

                // The tag is the channel name with a leading hash, so a channel named general
                // gives "#general".
                channelTagEvent.postEvent("#" + channelDbJoin.channel?.channelName)
            }
        }
    }

    // Share the channel by sharing a link.
    fun onShareLinkClick(channel: ChannelEntity) {
        viewModelScope.launch {
            val shareLink = dynamicLinkHandler.getDynamicFirebaseLinkChannel(channel)

            if (shareLink == null) {
                // A null link is the only failure case here. It signals shareErrorEvent with no
                // text.
                shareErrorEvent.postEmptyEvent()
            } else {
                // The report call finishes before the link is posted, so the share step waits for
                // it.
                dynamicLinkHandler.reportInviteUrlCreated(channel.channelId, shareLink.onlyLink)
                shareLinkEvent.postEvent(shareLink.onlyLink)
            }
        }
    }

    /**
     * Only ResultApi.Success counts as success. Any other result, SuccessEmpty included, shows the
     * generic error.
     */
    fun onTitleChanged(title: String) {
        viewModelScope.launch {
            val result = channelsRepository.updateChannelTitle(channelJoin?.channel!!, title)

            if (result is ResultApi.Success<*>) {
                messageEvent.postEvent(R.string.channel_add_success)
            } else {
                messageEvent.postEvent(R.string.generic_error)
            }
        }
    }

    fun onDescriptionChanged(description: String?) {
        viewModelScope.launch {
            // A null description is sent as an empty string, so passing null clears it.
            val result = channelsRepository.updateChannelDescription(channelJoin?.channel!!, description.orEmpty())

            if (result is ResultApi.Success<*>) {
                messageEvent.postEvent(R.string.isr_success)
            } else {
                messageEvent.postEvent(R.string.generic_error)
            }
        }
    }

    fun confirmDeleteChannel() {
        viewModelScope.launch {
            // Unlike title and leave, deletion also accepts SuccessEmpty. On either result it
            // shows the message and then signals leaveEvent so the screen can close.
            when (channelsRepository.deleteChannel(channelId)) {
                is ResultApi.Success<*>, is ResultApi.SuccessEmpty -> {
                    messageEvent.postEvent(R.string.channelsettings_delete_success)
                    leaveEvent.postEmptyEvent()
                }
                else -> {
                    messageEvent.postEvent(R.string.generic_error)
                }
            }
        }
    }

    fun onLeaveChannelClick() {
        viewModelScope.launch {
            // Only Success is accepted here, so a SuccessEmpty reply to a leave request shows the
            // generic error.
            when (channelsRepository.leaveChannel(channelId)) {
                is ResultApi.Success<*> -> {
                    messageEvent.postEvent(R.string.channel_delete_success)
                    leaveEvent.postEmptyEvent()
                }
                else -> {
                    messageEvent.postEvent(R.string.generic_error)
                }
            }
        }
    }

    fun onChannelAvatarSelected(avatarFile: File) {
        viewModelScope.launch {
            // The file is uploaded first. The avatar update runs inside map's transform and needs
            // the image id from the upload reply.
            val imageUploadResponse = communityRepository.uploadImage(avatarFile)

            // Records the inner update's own result, because map returns the transform's value
            // wrapped again. If the transform never runs, this stays null and the check below
            // fails.
            var updateResult: Any? = null
            val response = imageUploadResponse.map { response ->
                channelsRepository.updateChannelAvatar(
                    channelJoin?.channel!!, (response as ImageUploadResponseApi).image.id
                ).also { updateResult = it }
            }

            // Success needs both the mapped upload result and the recorded update result to be
            // Success. Failure at either step shows the generic error.
            if (response is ResultApi.Success<*> && updateResult is ResultApi.Success<*>) {
                messageEvent.postEvent(R.string.channel_add_avatar_success)
            } else {
                messageEvent.postEvent(R.string.generic_error)
            }
        }
    }

    /**
     * The result of muting is dropped, and no message is posted either way.
     */
    fun onMuteSelected(muteType: MuteTypeV2) {
        viewModelScope.launch {
            channelsRepository.muteChannel(channelId, muteType)
        }
    }

    /**
     * Holds the last list built by observeChannel and is replaced whole on each emission.
     */
    val settingsItems = MutableLiveData<MutableList<AppSettingItem>>()

    val showMembersEvent = MutableEventLiveData<String>()

    val activityLogEvent = MutableEventLiveData<ActivityLogData>()

    /**
     * Set only by the member-list row, with the current member settings.
     */
    val channelSettings = MutableLiveData<MemberChannelSettingsEntity>()

    val showAdminsEvent = MutableEventLiveData<String>()

    val showMuteEvent = MutableEventLiveData<String>()

    /**
     * Carries the string resource id of a result message from the title, description, avatar,
     * delete and leave methods.
     */
    val messageEvent = MutableEventLiveData<Int>()

    /**
     * Signalled after a delete or leave succeeds, right after its success message.
     */
    val leaveEvent = MutableEventUnitLiveData()

    val confirmationDialogEvent = MutableEventLiveData<ConfirmationDialogData>()

    val channelTagEvent = MutableEventLiveData<String>()

    val imageUrlEvent = MutableEventLiveData<String>()

    val noImageEvent = MutableEventUnitLiveData()

    val openAvatarPickerEvent = MutableEventLiveData<String>()

    /**
     * Carries the current channel name from the name row. onTitleChanged is the method that saves
     * a new title.
     */
    val nameEvent = MutableEventLiveData<String>()

    /**
     * Carries the current description from the description row. onDescriptionChanged saves the new
     * text.
     */
    val descriptionEvent = MutableEventLiveData<String>()

    val removeAvatarEvent = MutableEventUnitLiveData()

    /**
     * Carries the link created in onShareLinkClick, after it has been reported.
     */
    val shareLinkEvent = MutableEventLiveData<String>()

    val shareErrorEvent = MutableEventUnitLiveData()

    val shareOptionEvent = MutableEventLiveData<String>()

    /** The channel whose QR code is to be shown. */
    val openQrCodeEvent = MutableEventLiveData<ChannelEntity>()
}
