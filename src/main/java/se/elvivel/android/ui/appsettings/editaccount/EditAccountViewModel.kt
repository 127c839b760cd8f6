/*
 * Backs the edit-account screen. It exposes the current user's profile and the interest chips as
 * LiveData built from flows, plus one-shot events that the UI observes for errors, nickname
 * editing and account deletion. save sends the edited user to the repository and sets saving to
 * true before the call and back to false after it. Starting account deletion either posts a
 * confirmation event or logs the user out straight away.
 */
package se.elvivel.android.ui.appsettings.editaccount

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.app.App
import se.elvivel.android.repository.AccountDeleteRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.appsettings.MainAppSettingsViewModel
import se.elvivel.android.ui.common.interests.ChipsListAdapter
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me
import se.elvivel.librarynetwork.api.ResultApi
import se.elvivel.librarynetwork.api.map

class EditAccountViewModel(
    private val app: App,
    private val repository: Repository,
    val currentUser: CurrentUser,
    val resourceProvider: ResourceProvider,
    private val statsModule: StatsModule,
    private val accountDeleteRepository: AccountDeleteRepository
) : ViewModel() {

    /**
     * Set as a side effect of the interestChips mapping, so it only changes while interestChips is
     * being collected.
     */
    val hasInterests = MutableLiveData<Boolean>()
    val saving = MutableLiveData(false)
    val errorMessage = MutableEventLiveData<String>()
    val deleteAccountUnavailableEvent = MutableEventLiveData<Unit>()
    val deleteAccountVerificationEvent = MutableEventLiveData<Unit>()
    val openDeleteAccountConfirmationEvent = MutableEventLiveData<Unit>()
    val logoutPromptEvent = MutableEventLiveData<Unit>()
    val editNicknameEvent = MutableEventLiveData<String>()

    /**
     * The phone number (passed through cleanPhoneNumber) and the carrier are filled in only for
     * phone logins; other logins get null for both.
     */
    val userData: LiveData<MainAppSettingsViewModel.UserData> = currentUser.userStateFlow.map {
        MainAppSettingsViewModel.UserData(
            it.userId,
            it.imageUrl,
            it.nickname,
            if (it.isPhoneLogin()) it.phoneNumber?.cleanPhoneNumber else null,
            if (it.isPhoneLogin()) it.carrier else null
        )
    }.asLiveData(viewModelScope.coroutineContext)

    /**
     * Read once at construction from hasUserIdSt3; nothing in this class updates it afterwards.
     */
    val isVerified = MutableLiveData(currentUser.hasUserIdSt3())

    // A chip is selected when the current user already has that interest
    val interestChips: LiveData<List<ChipsListAdapter.SelectableChip>> =
        repository.database.userInterestsDao().observeAll()
            .map { interests ->
                hasInterests.value = interests.isNotEmpty()
                // A chip is selected by id match against currentUser.interests at emission time.
                // For example, a stored interest 7 is selected only if the user has an interest
                // with id 7.
                interests.map { interest ->
                    ChipsListAdapter.SelectableChip(
                        currentUser.interests.any { it.id == interest.interestId },
                        interest.interestId,
                        interest.interestName
                    )
                }
            }.asLiveData()

    /**
     * Refreshes user preferences in the background; the result is ignored.
     */
    fun editAccountOpened() {
        viewModelScope.launch {
            repository.updateUserPreferences()
        }
    }

    fun save(me: Me) {
        // Set before launching, so the UI sees the saving state before the request starts.
        saving.value = true
        viewModelScope.launch {
            // Only NetworkError and Failure count as errors; any other result is treated as
            // success and posts nothing.
            repository.updateLoggedUserData(me).let { result ->
                if (result is ResultApi.NetworkError || result is ResultApi.Failure) {
                    errorMessage.postEvent(resourceProvider.getString(R.string.settings_edit_account_save_error))
                    // On failure, re-emits currentUser into its own state flow, which userData
                    // maps from.
                    currentUser.userStateFlow.emit(currentUser)
                }
            }
            saving.value = false
        }
    }

    fun logout() = app.logout()

    /**
     * Any non-error result is unwrapped. If confirmationRequired is true, the confirmation event
     * is posted; otherwise the app logs out without asking.
     */
    fun startAccountDelete() {
        viewModelScope.launch {
            accountDeleteRepository.start().let { result ->
                if (result is ResultApi.NetworkError || result is ResultApi.Failure) {
                    errorMessage.postEvent(resourceProvider.getString(R.string.common_request_failed))
                } else {
                    result.map { startAccountDeleteApi ->
                        if (startAccountDeleteApi.confirmationRequired) {
                            openDeleteAccountConfirmationEvent.postEmptyEvent()
                        } else {
                            app.logout()
                        }
                    }
                }
            }
        }
    }
}
