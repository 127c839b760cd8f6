/*
 * Turns taps on chat rows, attachments, phone numbers and chat headers into one-shot events that
 * the chat screen observes. Which event fires, if any, depends on message state, attachment type,
 * chat flags and app configuration. Each public handler reads its inputs, may suspend in
 * viewModelScope for repository, contact or sticker lookups, and then sets or posts an Event on
 * one of the LiveData fields; no handler returns a value. onRowClick is the main entry point: it
 * routes sent attachments into onAttachmentClick, unsent messages into a dialog whose options
 * depend on allowSendSMSInChat, and event rows into pinned or description events. Download
 * cancellation works on the downloader's single current download and its queue.
 */
package se.elvivel.android.ui.chatview

import se.elvivel.android.R
import se.elvivel.android.domain.attachments.LocationAttachment
import android.content.Context
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.io.File
import org.joda.time.DateTime
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.app.PlayServicesUtility
import se.elvivel.android.communication.connectivity.base.ConnectivityWatcher
import se.elvivel.android.domain.attachments.Attachment
import se.elvivel.android.domain.attachments.AttachmentType
import se.elvivel.android.domain.attachments.EventType
import se.elvivel.android.domain.attachments.StickerAttachment
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.contact.Contact
import se.elvivel.android.domain.contact.ContactBuilder
import se.elvivel.android.domain.message.ListMessages
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.Message.ChannelData
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.domain.user.User
import se.elvivel.android.file.AttachmentDownloaderModule
import se.elvivel.android.file.AttachmentSettings
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.player.MessageAudioPlayer
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AppConfigSyncRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberClickDialogOptions
import se.elvivel.android.ui.bottomdialog.phoneclick.PhoneNumberOption
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageClickDialogOptions
import se.elvivel.android.ui.bottomdialog.unsentmessageclick.UnsentMessageOption
import se.elvivel.android.ui.chatcreation.ChatCreationOptions
import se.elvivel.android.ui.chatcreation.SupertextContactsManager
import se.elvivel.android.ui.chatview.ChatViewModel.ChatViewType
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRow
import se.elvivel.android.ui.chatview.messageslist.adapter.MessageRowChatBubble
import se.elvivel.android.util.extensions.isNonEmptyFile
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.matchesPhoneNumber
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber
import se.elvivel.librarynetwork.api.ResultApi

/**
 * All collaborators are public constructor vals. Besides them, the class holds only the event
 * LiveData fields, and every emission wraps its payload in Event.
 */
class MessageClickHandlerViewModel(
    val stickerRepository: StickerRepository,
    val statsModule: StatsModule,
    val appConfigSyncRepository: AppConfigSyncRepository,
    val connectivityWatcher: ConnectivityWatcher,
    val attachmentDownloaderModule: AttachmentDownloaderModule,
    val messageAudioPlayer: MessageAudioPlayer,
    val contactsManager: SupertextContactsManager,
    val repository: Repository,
    val supertextPath: SupertextPath,
    val resourceProvider: ResourceProvider,
    val currentUser: CurrentUser,
    val playServicesUtility: PlayServicesUtility,
) : ViewModel() {
    /**
     * Emitted for image, GIF and video clicks, and for special rows that have no flagged messages.
     */
    val groupedMediaEvents = MutableLiveData<Event<ClickedGroupedMediaRow>>()
    val unsentMessageEvents = MutableLiveData<Event<UnsentMessageClickDialogOptions>>()
    /**
     * Carries the sticker attachment's messageId when no pack id is stored for it;
     * stickerFoundEvents carries the found pack id instead.
     */
    val stickerNotFoundEvents = MutableLiveData<Event<Long>>()
    val stickerFoundEvents = MutableLiveData<Event<Long>>()
    val openDocumentEvents = MutableLiveData<Event<OpenLocalDocument>>()
    val openLinkEvents = MutableLiveData<Event<String>>()
    /**
     * Holds strings already resolved through resourceProvider, from download failures and from
     * group sharing network errors.
     */
    val errorMessageEvents = MutableLiveData<Event<String>>()

    val phoneNumberOptionEvents = MutableLiveData<Event<PhoneNumberClickDialogOptions>>()
    val privateChatInfoEvents = MutableLiveData<Event<Chat>>()
    val groupMembersEvents = MutableLiveData<Event<Long>>()
    val descriptionChangedEvents = MutableLiveData<Event<ChatID>>()
    val userProfileEvents = MutableLiveData<Event<UserProfileData>>()
    val oneToOneChatEvents = MutableLiveData<Event<ChatID>>()
    val chatCreationEvents = MutableLiveData<Event<ChatCreationOptions>>()
    val pinnedMessageChatEvents = MutableLiveData<Event<Chat>>()

    /**
     * A location click goes to exactly one of these two, chosen by
     * playServicesUtility.isPlayServicesAvailable at the moment of the click.
     */
    val locationWithPlayServicesEvents = MutableLiveData<Event<LocationAttachment.LocationData>>()
    val locationWithoutPlayServicesEvents = MutableLiveData<Event<LocationAttachment.LocationData>>()
    /**
     * Unlike its neighbours this is a MutableEventLiveData, filled through postEvent.
     */
    val storyReplyExpiredEvents: MutableEventLiveData<String> = MutableEventLiveData()
    val copyTextEvents = MutableLiveData<Event<String>>()

    /**
     * Passed to AttachmentSettings as the failure callback. It uses setValue, which LiveData
     * allows only on the main thread.
     */
    private val onAttachmentDownloadError: (Int) -> Unit = { errorMessageId ->
        errorMessageEvents.value = Event(resourceProvider.getString(errorMessageId))
    }

    /**
     * With several messages, each is formatted by formatForShare(null) and joined with newlines.
     * With one message, only its trimmed text is copied, or an empty string when the text is null.
     * The list must not be empty, since first() throws on an empty list.
     */
    fun onCopyMessageTextContent(messages: List<Message>) {
        if (messages.size > 1) {
            copyTextEvents.postEvent(messages.joinToString("\n", transform = { it.formatForShare(null) }))
        } else {
            val firstMessage = messages.first()
            val messageText: String = firstMessage.text?.trim() ?: ""
            copyTextEvents.postEvent(messageText)
        }
    }

    /**
     * The download id is the message's local database id as a string. If it matches the download
     * in progress, that download is cancelled and its worker stopped: the ExoPlayer downloader
     * flag for video, the coroutine job for anything else. Then currentDownload is cleared and the
     * queue is processed again. For any other id, only cancelDownload is called and the active
     * download keeps running.
     */
    fun onAttachmentDownloadCancel(message: Message) {
        val attachmentDownloadManager = attachmentDownloaderModule.downloadManager
        val attachmentDownloadId = message.messageIds.localDbId.toString()
        if (attachmentDownloadId == attachmentDownloadManager.currentDownload?.downloadId) {
            attachmentDownloadManager.cancelDownload(message.messageIds.localDbId.toString())
            val attachment: Attachment? = message.attachment
            if (attachment?.type == AttachmentType.VIDEO) {
                attachmentDownloadManager.exoPlayerDownloader.isCancelled = true
            } else {
                attachmentDownloadManager.downloadJob?.cancel()
            }
            // processCacheQueue runs only after currentDownload has been cleared, so the queue no
            // longer sees the cancelled download as current.
            attachmentDownloadManager.currentDownload = null
            attachmentDownloadManager.processCacheQueue()
        } else {
            attachmentDownloadManager.cancelDownload(message.messageIds.localDbId.toString())
        }
    }

    /**
     * Both branches emit the clicked user's id, paired with a ChatViewType built either from the
     * channel data or from the chat id.
     */
    fun onUserProfileClick(row: MessageRow<*>, user: User) {
        val channelData: ChannelData? = row.message?.channelData
        val chat: Chat? = row.chat
        // Channel data takes precedence over the chat. When there is no channel data and the chat
        // is null or isOneSignal, no event is emitted.
        if (channelData != null) {
            userProfileEvents.postEvent(
                UserProfileData(
                    ChatViewType.ChannelView(channelData),
                    user.userId,
                )
            )
        } else if (chat != null && !chat.isOneSignal) {
            userProfileEvents.postEvent(
                UserProfileData(
                    ChatViewType.ChatView(chat.id),
                    user.userId,
                )
            )
        }
    }

    /**
     * Positions are forwarded only while playing, so pause or stop callbacks leave the player with
     * the last position reported during playback.
     */
    fun onAudioPlaybackChanged(
        message: Message,
        position: Int,
        isPlaying: Boolean
    ) {
        if (isPlaying) {
            messageAudioPlayer.updatePosition(position, message.messageIds.localDbId)
        }
    }

    /**
     * Dispatches on attachment type; a null attachment or an unlisted type falls into the else
     * branch and does nothing. onRowClick calls this only after its sending-status and type
     * checks.
     */
    fun onAttachmentClick(clickedMessage: Message) {
        when (clickedMessage.attachment?.type) {
            AttachmentType.IMAGE, AttachmentType.GIF, AttachmentType.VIDEO -> {
                // The media list is built from this single message and clickedMessage is null,
                // unlike grouped rows from onRowClick. Doodling is disabled for marketing-chat
                // messages.
                val listMessages = ListMessages.fromMessage(clickedMessage)
                groupedMediaEvents.value = Event(
                    ClickedGroupedMediaRow(
                        listMessages,
                        null,
                        enableDoodle = !clickedMessage.isMarketingChat,
                    )
                )
            }

            AttachmentType.LOCATION -> {
                if (playServicesUtility.isPlayServicesAvailable) {
                    locationWithPlayServicesEvents.postEvent(clickedMessage.asLocation().locationData)
                } else {
                    locationWithoutPlayServicesEvents.postEvent(
                        clickedMessage.asLocation().locationData
                    )
                }
            }

            AttachmentType.STORY -> {
                val currentDate = DateTime.now()
                val storyCreationDate = clickedMessage.asStoryReply().createdAt
                if (currentDate < storyCreationDate) {
                    storyReplyExpiredEvents.postEvent(
                        clickedMessage.asStoryReply().text.orEmpty()
                    )
                }
            }

            AttachmentType.STICKER -> {
                // The pack lookup runs in viewModelScope, whose main dispatcher lets the result be
                // set with value after the DAO call. The sticker's messageId is both the lookup
                // key and the not-found payload.
                viewModelScope.launch {
                    val attachment: StickerAttachment = clickedMessage.attachment as StickerAttachment
                    val id = stickerRepository.mainDao.getStickerPackId(attachment.messageId)

                    if (id != null) {
                        stickerFoundEvents.value = Event(id)
                    } else {
                        stickerNotFoundEvents.value = Event(attachment.messageId)
                    }
                }
            }

            // Logs "vcard_open" or "document_open". A local copy that is a non-empty file is
            // opened only when its MIME type is non-blank, and nothing is emitted otherwise. A
            // missing or empty file is downloaded first, and onSuccess opens it.
            AttachmentType.FILE, AttachmentType.VCARD -> {
                val isVCard = clickedMessage.attachment?.type == AttachmentType.VCARD
                statsModule.logEvent(
                    if (isVCard) "vcard_open" else "document_open",
                    null
                )
                val attachment = clickedMessage.attachment!!
                val file = attachment.requiredFile.resolveFile(supertextPath)
                if (file.isNonEmptyFile) {
                    val mimeType = attachment.file?.fileType?.mimeType
                    if (mimeType != null && mimeType.isNotBlank()) {
                        openDocumentEvents.value = Event(OpenLocalDocument(file!!, mimeType))
                    }
                } else {
                    // Runs after a successful download and posts rather than sets the event. It
                    // rebuilds a File from the URI's path, which must be non-null, and takes the
                    // MIME type from requiredFile.
                    val onSuccess: (Uri) -> Unit = { uri ->
                        val fileType = clickedMessage.attachment!!.requiredFile.fileType
                        openDocumentEvents.postEvent(
                            OpenLocalDocument(
                                uri.path?.let(::File)!!,
                                fileType.mimeType
                            )
                        )
                    }
                    // Bundles the message with the success callback and the shared error callback
                    // for downloadAttachment.
                    val attachmentSettings =
                        AttachmentSettings(
                            clickedMessage,
                            null,
                            onSuccess,
                            onAttachmentDownloadError
                        )
                    attachmentDownloaderModule.downloadAttachment(attachmentSettings)
                }
            }

            // Uses the local file when the attachment has one and it resolves to a URI; otherwise
            // it streams from the server link, which must then be non-null. The local URI is
            // resolved twice.
            AttachmentType.AUDIO -> {
                val uri: Uri = if (clickedMessage.asAudio().hasFile() &&
                    clickedMessage.asAudio().requiredFile.resolveUri(supertextPath) != null
                ) {
                    clickedMessage.asAudio().requiredFile.resolveUri(supertextPath)!!
                } else {
                    Uri.parse(clickedMessage.asAudio().serverData!!.link)
                }
                // The local database id keys playback, the same id that onAudioPlaybackChanged
                // passes to updatePosition.
                messageAudioPlayer.playMessage(
                    clickedMessage.messageIds.localDbId,
                    uri,
                    true
                )
            }

            // A null or blank URL opens nothing; instead it is reported together with the
            // message's debug string.
            AttachmentType.LINK -> {
                val link = clickedMessage.asLink().url
                if (link.isNotNullOrBlank()) {
                    openLinkEvents.value = Event(link)
                } else {
                    val e = RuntimeException("Empty link")
                    ExceptionReporter.recordException(clickedMessage.toDebugString(), e)
                }
            }

            else -> Unit
        }
    }

    /**
     * clickedMessage overrides the row's own message; when it is null, the row must carry a
     * message. Special rows are handled by their message list. Ordinary rows go through a when
     * whose first matching branch wins.
     */
    fun onRowClick(
        row: MessageRowChatBubble<*>,
        clickedMessage: Message?
    ) {
        val message = clickedMessage ?: row.message!!

        if (row.isSpecialRow) {
            // With no flagged messages, the media viewer opens at the clicked message, and
            // doodling is enabled only if no message in the row comes from a marketing chat. With
            // flagged but unread messages, retry or delete is offered. Any other special row emits
            // nothing.
            if (row.messages.hasNoFlaggedMessages()) {
                val enableDoodle = row.messages.messages.none {
                    it.isMarketingChat
                }
                groupedMediaEvents.value = Event(
                    ClickedGroupedMediaRow(
                        row.messages,
                        message,
                        enableDoodle
                    )
                )
            } else if (row.messages.hasUnread()) {
                unsentMessageEvents.value = Event(
                    UnsentMessageClickDialogOptions(
                        row,
                        arrayListOf(
                            UnsentMessageOption.TRY_AGAIN,
                            UnsentMessageOption.DELETE
                        )
                    )
                )
            }
        } else {
            val attachment: Attachment? = message.attachment
            when {
                // Branch order matters. A sent message with a file, sticker or location opens
                // directly. Sent links and stories open only inside a known chat that is neither
                // first-time nor broadcast marketing; for example, a sent LINK with no file in a
                // first-time chat emits nothing.
                message.sendingStatus == MessageSendingStatus.Sent &&
                    attachment != null && (
                    attachment.hasFile() ||
                        attachment.type == AttachmentType.STICKER ||
                        attachment.type == AttachmentType.LOCATION
                    ) -> {
                    onAttachmentClick(message)
                }

                message.sendingStatus == MessageSendingStatus.Sent &&
                    attachment != null && (
                    attachment.type == AttachmentType.LINK ||
                        attachment.type == AttachmentType.STORY
                    ) -> {
                    val chat = row.chat
                    if (chat != null && !chat.isFirstTimeChat && !chat.isBroadcastMarketing) {
                        onAttachmentClick(message)
                    }
                }

                // The dialog is built in viewModelScope because allowSendSMSInChat suspends. Retry
                // and delete are always offered, while VIA_SMS and COPY are offered only for
                // messages without an attachment, and VIA_SMS also needs allowSendSMSInChat. An
                // unsent text in a non-private chat with a plausible number, an allowed MCC and a
                // network operator gets all four options.
                message.sendingStatus == MessageSendingStatus.NotSent -> {
                    val clickedMessage = message
                    viewModelScope.launch {
                        val allowSendSms = if (clickedMessage.hasAttachment()) {
                            false
                        } else {
                            allowSendSMSInChat(row.chat)
                        }

                        val options = mutableListOf(
                            UnsentMessageOption.TRY_AGAIN,
                            UnsentMessageOption.DELETE
                        )
                        if (allowSendSms) {
                            options.add(UnsentMessageOption.VIA_SMS)
                        }
                        if (!clickedMessage.hasAttachment()) {
                            options.add(UnsentMessageOption.COPY)
                        }

                        unsentMessageEvents.value = Event(
                            UnsentMessageClickDialogOptions(
                                row,
                                ArrayList(options)
                            )
                        )
                    }
                }

                // Pin and unpin events open the pinned-message view for the row's chat, which must
                // be non-null, and return. A description change emits the message's chat id. Other
                // event types, and non-event messages in any sending state not matched above, emit
                // nothing.
                attachment?.type == AttachmentType.EVENT -> {
                    val eventAttachment = message.asEvent()
                    if (eventAttachment.eventType == EventType.CONVERSATION_MESSAGE_PINNED ||
                        eventAttachment.eventType == EventType.CONVERSATION_MESSAGE_UNPINNED
                    ) {
                        pinnedMessageChatEvents.value = Event(row.chat!!)
                        return
                    }
                    if (attachment?.type == AttachmentType.EVENT &&
                        message.asEvent().eventType == EventType.CONVERSATION_DESCRIPTION_CHANGED
                    ) {
                        descriptionChangedEvents.postEvent(message.chatId)
                    }
                }
            }
        }
    }

    fun onPhoneNumberClick(phoneNumber: String) {
        // The contact lookup and both configuration reads suspend, so the whole dialog is
        // assembled inside viewModelScope.
        viewModelScope.launch {
            val contact = contactsManager.getContactInfoByPhoneNumberOrNull(phoneNumber)
            val contactExists = contact != null
            val isInvited = contact?.pending == true
            // The number counts as the user's own only for a phone login whose stored number
            // matches under the default user country.
            val isOwnNumber = currentUser.isPhoneLogin() &&
                currentUser.phoneNumber?.matchesPhoneNumber(
                    phoneNumber,
                    appConfigSyncRepository.getDefaultUserCountry()
                ) == true
            // sourceName is the "you" string for the own number, else the contact's nickname,
            // which is null for an unknown number.
            val nameOrNumber = when {
                isOwnNumber -> resourceProvider.getString(R.string.you)
                else -> contact?.nickName
            }
            // supported is true when the configured supported countries yield a country for this
            // number, matched with the default user country.
            val supported = appConfigSyncRepository.getAppConfiguration().let { config ->
                val deviceCountry = appConfigSyncRepository.getDefaultUserCountry()
                val supportedCountries = config.supportedCountries
                supportedCountries.findCountryForPhone(
                    phoneNumberToMatch = phoneNumber,
                    country = deviceCountry
                )
            } != null

            phoneNumberOptionEvents.value = Event(
                PhoneNumberClickDialogOptions(
                    phoneNumber = phoneNumber,
                    sourceName = nameOrNumber,
                    phoneNumberOptionList = buildList {
                        // Options appear in the order they are added. The own number gets only
                        // COPY. An unknown, non-pending number in a supported country gets CALL,
                        // CHAT, CREATE_GROUP, SHARE, COPY and SAVE_IN_PHONEBOOK. A pending contact
                        // loses CHAT and CREATE_GROUP.
                        if (!isOwnNumber) {
                            add(PhoneNumberOption.CALL)
                        }
                        if (!isInvited && !isOwnNumber && supported) {
                            add(PhoneNumberOption.CHAT)
                            add(PhoneNumberOption.CREATE_GROUP)
                        }
                        if (!isOwnNumber) {
                            add(PhoneNumberOption.SHARE)
                        }
                        add(PhoneNumberOption.COPY)
                        if (!isOwnNumber && !contactExists) {
                            add(PhoneNumberOption.SAVE_IN_PHONEBOOK)
                        }
                    }
                )
            )
        }
    }

    fun onChatInfoClick(chat: Chat) {
        // A private chat emits the Chat itself on privateChatInfoEvents; any other chat emits
        // only its raw id on groupMembersEvents.
        if (chat.isPrivate) {
            privateChatInfoEvents.value = Event(chat)
        } else {
            // chat.id.value unwraps the ChatID to the Long that groupMembersEvents carries.
            groupMembersEvents.value = Event(chat.id.value)
        }
    }

    fun onEnableGroupChatSharing(chatId: ChatID) {
        viewModelScope.launch {
            val result = repository.enableGroupChatSharing(
                chatId = chatId
            )

            // Only a NetworkError result produces user feedback; any other result emits nothing.
            if (result is ResultApi.NetworkError) {
                errorMessageEvents.value = Event(resourceProvider.getString(R.string.group_sharing_network_error))
            }
        }
    }

    /**
     * Requests chat creation for a contact built only from a fallback name and a phone number,
     * without looking for an existing chat first.
     */
    fun createChatWithContact(
        phoneNumber: String,
        fallbackName: String
    ) {
        val contact = Contact(
            ContactBuilder().apply {
                this.fallbackName = fallbackName
                this.phoneNumber = PhoneNumber.create(phoneNumber)
            }
        )
        chatCreationEvents.value = Event(ChatCreationOptions.fromContact(contact))
    }

    fun oneToOneChatWithPhoneNumber(
        phoneNumberAsString: String,
        fallbackName: String
    ) {
        // A blank number is ignored. Otherwise the repository is asked for an existing one-to-one
        // chat, which is opened when its id isValid. If not, chat creation is requested with the
        // same contact fields through fromContactWithSource and a null source.
        if (phoneNumberAsString.isBlank()) {
            return
        }
        viewModelScope.launch {
            val phoneNumber = PhoneNumber.create(phoneNumberAsString)
            val oneToOneChatId = repository.getOneToOneChatIdByPhoneNumber(phoneNumber)
            if (oneToOneChatId.isValid) {
                oneToOneChatEvents.value = Event(oneToOneChatId)
            } else {
                val contact = Contact(
                    ContactBuilder().apply {
                        this.fallbackName = fallbackName
                        this.phoneNumber = PhoneNumber.create(phoneNumberAsString)
                    }
                )
                chatCreationEvents.value = Event(ChatCreationOptions.fromContactWithSource(contact, null))
            }
        }
    }

    /**
     * Returns whether an unsent message in [chat] may be offered for sending via SMS.
     */
    private suspend fun allowSendSMSInChat(
        chat: Chat?
    ): Boolean {
        if (chat == null)
            return false

        // A zero or negative MCC code, as well as the value 2, disables SMS.
        val allowSendSmsBecauseOfMcc = with(appConfigSyncRepository.getLocalUserCountrySettings().simMccCode) {
            this > 0 && this != 2
        }

        val allowSendSmsBecauseValidPhoneNumber = (!chat.isPrivate &&
            PhoneNumber.isPlausible(chat.phoneNumber))

        // SMS needs all three conditions: the MCC rule, a non-private chat with a plausible phone
        // number, and a non-blank network operator. TelephonyManager is queried only when the
        // first two hold.
        return if (allowSendSmsBecauseOfMcc && allowSendSmsBecauseValidPhoneNumber) {
            val telephonyManager = resourceProvider.context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.networkOperator.isNotNullOrBlank()
        } else {
            false
        }
    }

    /**
     * Equality and hashing cover both file and mimeType, so two events for the same file and type
     * compare equal. The hash combines them with the usual factor of 31.
     */
    class OpenLocalDocument(
        val file: File,
        val mimeType: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OpenLocalDocument) return false

            if (file != other.file) return false
            if (mimeType != other.mimeType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = file.hashCode()
            result = 31 * result + mimeType.hashCode()
            return result
        }

        override fun toString(): String {
            return "OpenLocalDocument(file=$file, mimeType=$mimeType)"
        }
    }

    /**
     * clickedMessage is null when the list comes from one tapped attachment, and set to the tapped
     * message for special rows.
     */
    data class ClickedGroupedMediaRow(
        val listMessages: ListMessages,
        val clickedMessage: Message?,
        val enableDoodle: Boolean
    )

    /**
     * Pairs the clicked user's id with the view type built in onUserProfileClick.
     */
    data class UserProfileData(
        val chatViewType: ChatViewType,
        val userId: Long
    )
}
