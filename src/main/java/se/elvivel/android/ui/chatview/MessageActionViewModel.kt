/*
 * Backs the actions in a chat message's menu. Each public handler does one of three things: it
 * starts an attachment download whose ready callback decides what to do with the file, it launches
 * a coroutine in viewModelScope that calls a repository or helper, or it posts a value to one of
 * the LiveData fields the screen observes. Deletion takes two steps. prepareDelete posts
 * DeleteData saying which dialog options to enable, then onDeleteForMeClick or
 * onDeleteForEverybodyClick calls the repository and hands the result to handleMessagesDeleted.
 * The mutable fields tempFile and attachmentFile are read by later calls such as onShareVideoClick
 * and saveFileToUri, so they must be set before those handlers run.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.dynamiclinks.ShortDynamicLink
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import java.io.File
import java.util.concurrent.TimeUnit
import se.mitarix.doodle.core.doodle.DoodleOptions
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.domain.api.DeleteMessageResponseApi
import se.elvivel.android.domain.api.Warning
import se.elvivel.android.domain.message.Message
import se.elvivel.android.domain.message.MessageSendingStatus
import se.elvivel.android.file.AttachmentDownloaderModule
import se.elvivel.android.file.AttachmentSettings
import se.elvivel.android.file.LocalFileSaver
import se.elvivel.android.file.SupertextFile
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.file.SupertextPath
import se.elvivel.android.repository.BlockUserRepository
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.MessageRepository
import se.elvivel.android.repository.ReactionUsers
import se.elvivel.android.repository.ReactionsRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.repository.StickerRepository
import se.elvivel.android.ui.reminder.RemindersModule
import se.elvivel.librarynetwork.api.ResultApi

@Suppress(
    "LargeClass",
    "TooManyFunctions",
)
/**
 * The dependencies are public vals, so helpers that receive this view model can reach the
 * repositories through it. Examples are the result handlers and action objects built with
 * this@MessageActionViewModel.
 */
class MessageActionViewModel(
    val attachmentDownloader: AttachmentDownloaderModule,
    val chatRepository: Repository,
    val statsTracker: StatsModule,
    val resourceProvider: ResourceProvider,
    val supertextPath: SupertextPath,
    val localFileSaver: LocalFileSaver,
    val reminders: RemindersModule,
    val blockUserRepository: BlockUserRepository,
    val messageRepository: MessageRepository,
    val reactionsRepository: ReactionsRepository,
    private val stickerRepository: StickerRepository,
    private val dynamicLinkHandler: FirebaseDynamicLinkHandler,
) : ViewModel() {

    val loadingState = MutableLiveData<Any>()
    /**
     * File shares post a ShareData with the file path and null text. onTextShareClick posts an
     * empty path with the text.
     */
    val shareEvent = MutableEventLiveData<ShareData>()
    /**
     * Gets an empty string when the message has no location attachment, otherwise a maps query
     * link built by onLocationClick.
     */
    val mapsLink = MutableEventLiveData<String>()
    /**
     * Carries success notices as well as failures; saveFileToUri posts its success text here.
     */
    val errorMessages = MutableLiveData<Event<String>>()

    /**
     * Posted by onDeleteForMeClick when any selected message has isDeleted set; in that case
     * nothing is deleted.
     */
    val deleteForMeError = MutableLiveData<Event<String>>()

    /**
     * Receives the plain-text dump built by onMessageInfoClick.
     */
    val debugInfoEvent = MutableLiveData<Event<String>>()

    /**
     * Posted by prepareDelete; the dialog reads the two enable flags and passes selectedMessages
     * back to a delete handler.
     */
    val deleteDialogData = MutableLiveData<Event<DeleteData>>()

    val openDirectChatEvent = MutableLiveData<Event<ChatID>>()

    val saveFileEvent = MutableLiveData<Event<SupertextFile>>()

    /**
     * Posted by showReminderOptions with the fixed option list and the target message.
     */
    val addReminderDialog = MutableLiveData<Event<AddReminderDialogData>>()

    val openDoodle = MutableLiveData<Event<OpenDoodleData>>()

    val reminderOptionResult = MutableLiveData<Any>()

    val favoriteState = MutableLiveData<Any>()

    val forwardMessagesEvent = MutableLiveData<Any>()

    val reactionError = MutableEventLiveData<String>()
    val reminderDatePickerEvent = MutableLiveData<Event<Message>>()

    /** A custom reminder time is to be picked for this message (date, then time picker). */
    val reactionPopup = MutableEventLiveData<Message>()

    /**
     * Passed as additionalSourceFile for video shares, image saves and doodles; every other
     * download passes null.
     */
    var tempFile: File? = null

    var currentText: String = ""

    /**
     * True while a message list's search is open, so a rebuilt menu can put the query back.
     */
    var downloadInProgress: Boolean = false

    var isAttachmentPending: Boolean = false

    /**
     * Read by saveFileToUri, which returns without saving while this is null.
     */
    var attachmentFile: SupertextFile? = null

    private val downloadErrorHandler: (Message) -> Unit = {
        errorMessages.postEvent(resourceProvider.getString(R.string.general_error))
    }

    /**
     * Downloads the attachment and shares it.
     */
    private fun downloadAndShareAttachment(message: Message, tempFile: File?) {
        // The ready file's path goes into ShareData with null text, so the share carries the file
        // and no caption.
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = tempFile,
            onAttachmentReady = { file ->
                shareEvent.postEvent(ShareData(file.path, null))
            },
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    fun onShareAttachmentClick(message: Message) {
        downloadAndShareAttachment(message, null)
    }

    fun onShareFileClick(message: Message) {
        downloadAndShareAttachment(message, null)
    }

    fun onShareVideoClick(message: Message) {
        // Only the video share passes tempFile as an extra source; the attachment, file and audio
        // shares pass null, so all three behave the same.
        downloadAndShareAttachment(message, tempFile)
    }

    fun onShareAudioClick(message: Message) {
        downloadAndShareAttachment(message, null)
    }

    fun onSaveImageClick(message: Message) {
        // The image save passes tempFile as its extra source, while the video, audio and document
        // saves pass null. Each save hands the downloaded file to its own handler object, built
        // with this view model and the message.
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = tempFile,
            onAttachmentReady = SaveImageResultHandler(this, message),
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    fun onSaveVideoClick(message: Message) {
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = null,
            onAttachmentReady = SaveVideoResultHandler(this, message),
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    fun onSaveAudioClick(message: Message) {
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = null,
            onAttachmentReady = SaveAudioResultHandler(this, message),
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    fun onSaveFileDocumentClick(message: Message) {
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = null,
            onAttachmentReady = SaveFileDocumentResultHandler(this, message),
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    /**
     * Builds a debug text from the message's debug string, the chat's debug string, the sending
     * status code and a user block. The user is looked up among the chat's users by
     * message.userId.
     */
    fun onMessageInfoClick(message: Message) {
        val chat = chatRepository.getChat(message.chatId)

        val user = chat?.users?.getUserById(message.userId)
        val text = buildString {
            // A missing chat or a user not found in it leaves only UNKNOWN_USER in place of the
            // user block.
            if (user != null) {
                append("[USER]")
                append("\n- ID: ${user.userId}")
                append("\n- STID: ${user.stid}")
                append("\n- MessageMode: ${user.accountType}")
                append("\n- FullName: ${user.getDisplayName()}")
                append("\n- ChatNickname: ${user.chatNickname}")
                append("\n- PhoneNr: ${user.phoneNumber?.cleanPhoneNumber}")
                append("\n- ExpiresAt: ${user.expiresAt}")
                append("\n- IsAiBot: ${user.hasAiPersona}")
            } else {
                append("UNKNOWN_USER")
            }
        }

        // If the chat is not found, chat?.toDebugString() is null and the string template prints
        // it as the word null.
        val result = "${message.toDebugString()}\n\n${chat?.toDebugString()}\n- Status:${message.sendingStatus.code}\n$text"
        debugInfoEvent.postValue(Event(result))
    }

    fun onDeleteForMeClick(selectedMessages: List<Message>) {
        // The list holds the messages whose isDeleted flag is set. The request goes ahead only
        // when that list is empty.
        val sentMessages = selectedMessages.filter {
            it.isDeleted
        }
        if (sentMessages.isEmpty()) {
            // The call runs in viewModelScope, so it is cancelled with the view model. Its result
            // goes to handleMessagesDeleted on the same coroutine.
            viewModelScope.launch {
                val result = messageRepository.deleteMessagesForMe(selectedMessages)
                handleMessagesDeleted(selectedMessages, result)
            }
        } else {
            deleteForMeError.postValue(Event(resourceProvider.getString(R.string.user_does_not_exist)))
        }
    }

    /**
     * Nothing is filtered here: every selected message goes to the repository, and
     * handleMessagesDeleted later sorts them by sending status.
     */
    fun onDeleteForEverybodyClick(selectedMessages: List<Message>) {
        viewModelScope.launch {
            val result = messageRepository.deleteMessagesForEverybody(selectedMessages)
            handleMessagesDeleted(selectedMessages, result)
        }
    }

    /**
     * Decides which delete options the dialog shows. For example, take one own message in a
     * private chat and one other user's message in a share chat whose subscription was deleted:
     * both checks pass, so delete for everybody is enabled. Adding a group message would turn
     * delete for me off.
     */
    fun prepareDelete(selectedMessages: List<Message>) {
        val selectedChats = selectedMessages.associateWith { chatRepository.getChat(it.chatId) }

        // isOneToOne
        val isOneToOne = selectedChats.filterValues { it != null && it.isPrivate }
        // all on an empty map is true, so a selection with no private-chat messages leaves this
        // flag true.
        val isOneToOneEnableDeleteForEverybody = isOneToOne.all { it.key.isOwnMessage() }

        // isShareChat
        val isShareChat = selectedChats.filterValues { it != null && it.isShareChat() }
        val isShareChatEnableDeleteForEverybody = isShareChat.all { (message, chat) ->
            chat!!.hasSubscriptionBeenDeleted() || message.isOwnMessage()
        }

        // Group, announcement and direct chats, and messages whose chat was not found
        val groupChats = selectedChats.filterValues {
            // A null chat counts here, so any message whose chat cannot be found turns delete for
            // me off. enableDeleteForEverybody does not look at this map.
            it == null || it.isGroup || it.isBroadcast || it.isDirectChat()
        }

        val enableDeleteForEverybody = isOneToOneEnableDeleteForEverybody && isShareChatEnableDeleteForEverybody

        deleteDialogData.postEvent(
            DeleteData(
                enableDeleteForEverybody = enableDeleteForEverybody,
                enableDeleteForMe = groupChats.isEmpty(),
                selectedMessages = selectedMessages,
            ),
        )
        // Logged when the dialog is prepared, before the user has chosen an option or cancelled.
        statsTracker.logEvent("message_deleted", null)
    }

    fun onRemoveFromFavorite(selectedMessages: List<Message>) {
        viewModelScope.launch { messageRepository.removeFromFavorites(selectedMessages) }
    }

    fun onAddToFavorite(selectedMessages: List<Message>) {
        viewModelScope.launch { messageRepository.addToFavorites(selectedMessages) }
    }

    fun onReactionClick(message: Message, reactionUsers: ReactionUsers) {
        viewModelScope.launch { reactionClick(reactionUsers, message) }
    }

    fun onReactionPopUpClick(message: Message, reactionCode: String) {
        viewModelScope.launch { reactionPopUpClick(reactionCode, message) }
    }

    fun showReminderOptions(message: Message) {
        // Seven fixed TimeReminder options from 10 minutes to 24 hours, with CustomReminder last.
        // Their labels come from ReminderDialogOption.getLabel.
        val reminderOptions = arrayListOf(
            ReminderDialogOption.TimeReminder(10, TimeUnit.MINUTES),
            ReminderDialogOption.TimeReminder(30, TimeUnit.MINUTES),
            ReminderDialogOption.TimeReminder(1, TimeUnit.HOURS),
            ReminderDialogOption.TimeReminder(3, TimeUnit.HOURS),
            ReminderDialogOption.TimeReminder(6, TimeUnit.HOURS),
            ReminderDialogOption.TimeReminder(12, TimeUnit.HOURS),
            ReminderDialogOption.TimeReminder(24, TimeUnit.HOURS),
            ReminderDialogOption.CustomReminder,
        )

        addReminderDialog.postValue(
            Event(
                AddReminderDialogData(
                    options = reminderOptions,
                    message = message,
                ),
            ),
        )
    }

    fun onCustomTimePicked(message: Message, time: DateTime) {
        viewModelScope.launch { runCustomTimePicked(this@MessageActionViewModel, message, time) }
    }

    fun onReminderOptionClick(message: Message, option: ReminderDialogOption) {
        viewModelScope.launch { reminderOptionClick(option, message) }
    }

    fun onOptionMessageReminderRemoveClick(messages: List<Message>) {
        viewModelScope.launch { reminders.removeAlarmForMessages(messages) }
    }

    fun onPinMessageClick(selectedMessages: List<Message>) {
        viewModelScope.launch { messageRepository.pinMessages(selectedMessages) }
    }

    fun onUnpinMessageClick(selectedMessages: List<Message>) {
        viewModelScope.launch { messageRepository.unpinMessages(selectedMessages) }
    }

    fun reportUser(message: Message, otherUserBlocked: Boolean) {
        // This call does not recurse: its three arguments, with the view model first, resolve to a
        // different reportUser than this two-argument member.
        viewModelScope.launch { reportUser(this@MessageActionViewModel, message, otherUserBlocked) }
    }

    fun reportMessage(message: Message) {
        // The action object is built with the view model and the message, then invoked at once
        // with ().
        viewModelScope.launch { ReportMessageAction(this@MessageActionViewModel, message)() }
    }

    fun onSendDirectMessageClick(message: Message) {
        viewModelScope.launch { SendDirectMessageAction(this@MessageActionViewModel, message)() }
    }

    fun onDoodleClick(message: Message) {
        val attachmentSettings = AttachmentSettings(
            message = message,
            additionalSourceFile = tempFile,
            onAttachmentReady = { uri ->
                viewModelScope.launch { openDoodle(this@MessageActionViewModel, uri.path!!) }
            },
            onError = attachmentDownloadErrorHandler(),
        )
        attachmentDownloader.downloadAttachment(attachmentSettings)
    }

    fun onOpenDoodleDrawing(inputUri: Uri) {
        viewModelScope.launch { openDoodleDrawing(inputUri) }
    }

    fun saveFileToUri(uri: Uri) {
        // The field is copied to a local first, so the null check and the save both use the same
        // value.
        val attachmentFile = attachmentFile ?: return
        // A false result from localFileSaver posts nothing.
        if (localFileSaver.saveFileToUri(uri, attachmentFile)) {
            errorMessages.postValue(Event(resourceProvider.getString(R.string.save_file_succcess)))
        }
    }

    /**
     * Suspends while the sticker list loads, so it must be called from a coroutine.
     */
    suspend fun getDoodleOptions(): DoodleOptions = DoodleOptions(stickerRepository.getDoodleStickersList())

    /**
     * Handles the result of deleting the requested messages: shows warnings and request errors for sent
     * messages and deletes the messages that were never sent locally.
     */
    @Suppress("NestedBlockDepth", "ComplexMethod")
    internal fun handleMessagesDeleted(
        requestedMessages: List<Message>,
        result: ResultApi<DeleteMessageResponseApi>,
    ) {
        // Messages with sending status sent.
        val sentMessages = requestedMessages.filter {
            // Only Sent and NotSent are picked out. A message with any other sending status is
            // neither reported on nor deleted locally.
            it.sendingStatus == MessageSendingStatus.Sent
        }

        // Pending messages (with sending status not sent).
        val notSentMessages = requestedMessages.filter {
            it.sendingStatus == MessageSendingStatus.NotSent
        }

        // The request result is inspected only when at least one message was Sent. A selection of
        // only NotSent messages ignores the outcome and goes straight to the local delete below.
        if (sentMessages.isNotEmpty()) {
            when (result) {
                is ResultApi.Success -> {
                    // Warnings are acted on only when the list is non-null and non-empty. If it
                    // holds both an informational and a blocking warning, two events are posted to
                    // errorMessages.
                    if (result.data.warnings != null && result.data.warnings!!.isNotEmpty()) {
                        val warnings = result.data.warnings!!
                        val warningInformational = warnings.firstOrNull { it.isInformational }

                        // Show a message for informational warnings.
                        if (warningInformational != null) {
                            errorMessages.postValue(Event(resourceProvider.getString(R.string.user_info_no_profile_found)))
                        }

                        when (warnings.firstOrNull { it.isBlocking }) {
                            is Warning -> {
                                errorMessages.postValue(Event(resourceProvider.getString(R.string.failed_the_update_request)))
                                // On a blocking warning, the whole requested list goes to
                                // showErrors, not only the Sent part.
                                showErrors(warnings, requestedMessages)
                            }
                        }
                    }
                }
                is ResultApi.Failure -> {
                    // Codes 400, 403 and 404 each get their own string; any other code gets the
                    // general error.
                    when (result.apiRequestException.errorCode) {
                        400 -> {
                            errorMessages.postEvent(resourceProvider.getString(R.string.user_does_not_exist))
                        }
                        403 -> {
                            errorMessages.postEvent(resourceProvider.getString(R.string.some_of_the_selected_messages_could_not_be_deleted))
                        }
                        404 -> {
                            errorMessages.postEvent(resourceProvider.getString(R.string.some_of_the_messages_no_longer_exist))
                        }
                        else -> {
                            errorMessages.postEvent(resourceProvider.getString(R.string.general_error))
                        }
                    }
                }
                is ResultApi.NetworkError -> {
                    // A network error posts the connection message and nothing else.
                    errorMessages.postValue(Event(resourceProvider.getString(R.string.no_internet_connection_check_connection_and_try_again)))
                }
                else -> Unit
            }
        }
        // Runs whatever the result was, including Failure and NetworkError, so NotSent messages
        // are always removed.
        if (notSentMessages.isNotEmpty()) {
            // For a message with sending status not sent then we can delete it locally.
            viewModelScope.launch { messageRepository.deleteMessages(notSentMessages) }
        }
    }

    /**
     * Applies the blocking warnings returned by the back-end to the requested messages.
     */
    private fun showErrors(warnings: List<Warning>, messages: List<Message>) {
        // Launched as its own coroutine, so marking may finish after handleMessagesDeleted has
        // returned.
        viewModelScope.launch { messageRepository.markMessagesNotSent(messages, warnings) }
    }

    suspend fun getAnnouncementLink(message: Message): String {
        // A failed link creation posts the general error and yields an empty string. Cancellation
        // is passed on.
        return try {
            val shortDynamicLink: ShortDynamicLink = dynamicLinkHandler.getDynamicFirebaseLinkAnnouncement(message)
            shortDynamicLink.shortLink.toString()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            errorMessages.postEvent(resourceProvider.getString(R.string.general_error))
            ""
        }
    }

    fun onTextShareClick(message: Message) {
        val chat = chatRepository.getChat(message.chatId)
        viewModelScope.launch {
            // Broadcast chats share an announcement link in place of the message text. If that
            // link comes back empty, for example after a failed creation, nothing is shared. A
            // non-broadcast message shares its text even when that text is null or empty.
            val text = if (chat?.isBroadcast == true) getAnnouncementLink(message) else message.text
            if (chat?.isBroadcast == true && text.isNullOrEmpty()) return@launch
            shareEvent.postEvent(ShareData("", text))
        }
    }

    data class AddReminderDialogData(val options: List<ReminderDialogOption>, val message: Message)

    /**
     * The options in the reminder dialog: TimeReminder holds an amount with its TimeUnit, and
     * CustomReminder has no amount.
     */
    sealed class ReminderDialogOption {

        class TimeReminder(
            val amount: Int,
            val timeUnit: TimeUnit,
        ) : ReminderDialogOption()

        object CustomReminder : ReminderDialogOption()

        /**
         * For example, TimeReminder(3, HOURS) formats reminder_x_hours with 3, while 1 hour and 24
         * hours use their own strings. SECONDS gives a fixed English debug text, and any unit
         * other than SECONDS, MINUTES or HOURS (such as DAYS) throws RuntimeException.
         */
        fun getLabel(context: Context): String {
            return when (this) {
                is TimeReminder -> {
                    when (timeUnit) {
                        TimeUnit.SECONDS -> "DEBUG: $amount seconds"
                        TimeUnit.MINUTES -> String.format(context.getString(R.string.reminder_x_minutes), amount)
                        TimeUnit.HOURS -> when (amount) {
                            1 -> context.getString(R.string.reminder_1_hour)
                            24 -> context.getString(R.string.reminder_tomorrow)
                            else -> String.format(context.getString(R.string.reminder_x_hours), amount)
                        }
                        else -> throw RuntimeException("Unsupported time unit")
                    }
                }
                is CustomReminder -> context.getString(R.string.custom_reminder_time)
            }
        }
    }

    fun onLocationClick(message: Message) {
        // Latitude comes first, then longitude, joined by a comma. An empty string is posted when
        // there is no location attachment, so observers must handle it.
        mapsLink.postEvent(
            if (message.hasLocationAttachment().not()) {
                ""
            } else {
                "https://maps.google.com/?q=${message.asLocation().locationData.latitude}," +
                    "${message.asLocation().locationData.longitude}"
            },
        )
    }

    /**
     * path is empty for text shares, and textToShare is null for file shares.
     */
    data class ShareData(val path: String, val textToShare: String?)

    data class OpenDoodleData(val imageUri: Uri?, val destination: String, val options: DoodleOptions)

    /**
     * enableDeleteForMe is false when any selected message belongs to a group, broadcast or direct
     * chat, or to a chat that was not found.
     */
    data class DeleteData(
        val enableDeleteForEverybody: Boolean,
        val enableDeleteForMe: Boolean,
        val selectedMessages: List<Message>,
    )
}
