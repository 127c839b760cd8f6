/*
 * Backs the member options on a group chat screen. setChatId loads the chat into a shared field
 * that every other method reads. A long press posts the options for another member. requestRemoval
 * then either posts a removal dialog, when the chat is past the configured time limit, or posts
 * how long remains. onConfirmDeletionClick carries out the removal and reports the result through
 * the event fields.
 */
package se.elvivel.android.ui.chatsettings.groupmembers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.math.abs
import kotlinx.coroutines.launch
import org.joda.time.DurationFieldType
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormat
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.domain.RemoteConfigSupertextBackend
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.user.User
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.ui.common.userprofile.UserProfileViewModel
import se.elvivel.librarynetwork.api.ResultApi

class MemberOptionViewModel(
    val resourceProvider: ResourceProvider,
    val featureGate: FeatureGate,
    val repository: Repository
) : ViewModel() {
    /**
     * This is assigned only by setChatId. If the repository returns null, it stays unset and the
     * other methods throw.
     */
    lateinit var chat: Chat

    val isDeleting = MutableLiveData<Boolean>()
    val confirmEvent = MutableEventLiveData<String>()
    val pending = MutableLiveData<String>()
    val removeUserDialog = MutableEventLiveData<UserProfileViewModel.RemoveUserDialogData>()
    val periodMessage = MutableEventLiveData<String>()

    val toastMessage = MutableEventLiveData<String>()
    val userRemoved = MutableEventUnitLiveData()
    val memberOptions = MutableEventLiveData<User>()

    // The member screen reads the chat once; removal requests need it loaded.
    fun setChatId(chatId: ChatID) {
        repository.getChat(chatId)?.let { chat = it }
    }

    // Only an admin gets the options for another member.
    fun onMemberLongClickedAction(user: User) {
        // The check is on the current user's isFriend flag. A null current user or a long press on
        // oneself posts nothing.
        if (!user.isSelf && chat.users.findCurrentUser()?.isFriend == true) memberOptions.postEvent(user)
    }

    fun onConfirmDeletionClick(user: User) {
        isDeleting.value = true
        viewModelScope.launch {
            val chat = chat
            val resultApi = repository.removeUserFromChat(user.userId, chat.id)

            // Success and SuccessEmpty both count as removed; any other result shows the generic
            // error toast and skips userRemoved.
            when (resultApi) {
                is ResultApi.Success,
                is ResultApi.SuccessEmpty -> {
                    userRemoved.value = Event(Unit)
                    toastMessage.postEvent(
                        resourceProvider.getFormattedString(
                            R.string.group_settings_remove_user_toast,
                            user.getDisplayName()
                        )
                    )
                }
                else -> toastMessage.postEvent(resourceProvider.getString(R.string.info_sharing_on_error))
            }

            // This resets after either branch, so the progress state clears whether or not the
            // removal worked.
            isDeleting.value = false
        }
    }

    fun requestRemoval(user: User) {
        val chat = chat
        val timeLimitSeconds = featureGate.chatDeleteTimeLimitSeconds

        if (chat.isOlderThan(timeLimitSeconds)) {
            // The remote-config flag decides whether the removal dialog asks for the longer
            // confirmation.
            val requiresConfirmation = featureGate
                .remoteConfigSupertextBackend
                .isFeatureEnabled(
                    featureGate.debug,
                    RemoteConfigSupertextBackend.LONG_MESSAGE_CONFIRMATION_DELETE.name
                )

            removeUserDialog.postEvent(
                UserProfileViewModel.RemoveUserDialogData(
                    user,
                    requiresConfirmation
                )
            )
        } else {
            // This gives the time left before removal opens. abs treats a creation time in the
            // future like one in the past, and a null timeCreated throws. For example, a limit of
            // 3600 s and a chat created 20 minutes ago give 3,600,000 − 1,200,000 = 2,400,000 ms.
            val ms = timeLimitSeconds * 1000 - abs(System.currentTimeMillis() - chat.timeCreated!!.millis)
            // With only hours and minutes in the type, 2,400,000 ms becomes 0 hours and 40
            // minutes, and seconds are not shown.
            val period = Period(ms, PeriodType.forFields(arrayOf(DurationFieldType.hours(), DurationFieldType.minutes())))
            val periodFormatter = PeriodFormat.getDefault()
            // The default formatter prints the period as words, for example "40 minutes".
            periodMessage.postEvent(periodFormatter.print(period))
        }
    }
}
