/*
 * Backs an intro profile form. It keeps a Me builder seeded from the current user, edits the
 * avatar, checks birth dates and sends the profile to the repository, while the UI observes the
 * LiveData fields for loading, dialogs, avatar and navigation. After a successful save,
 * onSuccessSaveProfile uses userDataScreenSettings to choose the next step: join by easy-join
 * code, open a known chat, or ask to create a group. Interests come from database flows and are
 * turned into checkable items.
 */
package se.elvivel.android.ui.intro

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import se.elvivel.android.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.db.entity.UserOccupationVariantEntity
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.qr.base.QRViewModel
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me
import se.elvivel.librarynetwork.api.ResultApi

class UserDataFormViewModel(
  private val featureGate: FeatureGate,
  private val repository: Repository,
  val statsModule: StatsModule,
  private val prefs: AppSP,
  private val localeUtils: LocaleUtils,
  private val qrRepository: QRRepository,
  val currentUser: CurrentUser,
  val resourceProvider: ResourceProvider,
) : ViewModel() {
  data class ImageFile(val localFile: File?, val url: String)
  data class WarningDialog(val title: Int, val description: String)
  data class SelectableInterest(val checked: Boolean, val id: String, val name: String)

  /**
   * Must be assigned before a save succeeds, because onSuccessSaveProfile reads it and a lateinit
   * property throws when read unset.
   */
  lateinit var userDataScreenSettings: QRViewModel.UserDataScreenSettings

  val changeAvatarEvent = MutableEventUnitLiveData()
  val nicknameLiveData = MutableLiveData<String?>()
  val imageFileLiveData = MutableLiveData<ImageFile>()
  val avatarMissingLiveData = MutableLiveData<Any?>()
  val warningDialogLiveData = MutableLiveData<WarningDialog>()
  val messageLiveData = MutableLiveData<String>()
  val loadingLiveData = MutableLiveData<Boolean>()
  val askToCreateGroupLiveData = MutableLiveData<Any?>()
  val successLiveData = MutableLiveData<Any?>()
  val chatIdLiveData = MutableLiveData<ChatID>()
  val openInterestOccupationEvent = MutableEventUnitLiveData()
  val occupationVariantsLiveData = MutableLiveData<List<UserOccupationVariantEntity>>()
  val occupationVariantHintLiveData = MutableLiveData<String>()
  /**
   * Built on first access; it posts true only when the current user logged in by phone.
   */
  val enableAvatarChangingLiveData by lazy {
    MutableLiveData<Boolean>().apply { postValue(currentUser.isPhoneLogin()) }
  }

  /**
   * Snapshot of the last mapped list, replaced on each emission of selectableInterestsLiveData.
   */
  var selectableInterests = listOf<SelectableInterest>()
  val hasInterestsLiveData = MutableLiveData<Boolean>()

  /**
   * asLiveData collects this flow only while the LiveData has active observers. Each emission is
   * remapped, and an interest is checked when currentUser.interests holds an entry with the same
   * id.
   */
  val selectableInterestsLiveData = repository.database.mainDao().allInterestsFlow().map {
    // asLiveData collects on the main dispatcher by default, so assigning value directly is
    // allowed here.
    hasInterestsLiveData.value = it.isNotEmpty()
    it.map { interest ->
      SelectableInterest(
        id = interest.interestId,
        name = interest.interestName,
        checked = currentUser.interests.any { interestApi -> interestApi.id == interest.interestId },
      )
    }.also { list -> selectableInterests = list }
  }.asLiveData()

  val userInterestsLiveData = repository.database.mainDao().userInterestsFlow().asLiveData()

  /**
   * Shared mutable builder. Each save, avatar update and load builds a fresh Me from it, so edits
   * pile up here between calls.
   */
  val meBuilder = currentUser.buildMe().builder

  private suspend fun onSuccessSaveProfile() {
    localeUtils.setLocale(Locale.getDefault())
    val joinViaSelfie = userDataScreenSettings.easyJoin
    // An easy-join code takes precedence over chatId. Exactly one of join, chatIdLiveData or
    // askToCreateGroupLiveData follows a save.
    if (joinViaSelfie != null) {
      sendJoinGroupRequest(joinViaSelfie.code)
    } else {
      val chatId = userDataScreenSettings.chatId
      if (chatId != null) {
        chatIdLiveData.value = chatId
      } else {
        askToCreateGroupLiveData.value = Any()
      }
    }
  }

  /**
   * Null or blank input returns false before parsing. Non-lenient parsing rejects "31/02/1990" and
   * returns false, while "31/12/1990" passes. Any date in the future or more than 120 years back
   * also returns false.
   */
  fun isValidBirthDate(birthDate: String?): Boolean {
    if (birthDate.isNullOrBlank()) return false

    val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
    sdf.isLenient = false

    return try {
      val now = Calendar.getInstance()
      val oldest = Calendar.getInstance()
      oldest.add(Calendar.YEAR, -120)
      val bd = sdf.parse(birthDate)

      // A parse failure throws ParseException, which the catch turns into false.
      bd!! <= now.time && bd >= oldest.time
    } catch (e: Exception) {
      false
    }
  }

  /**
   * Writes the avatar into the builder and saves the whole Me locally. The preview is updated only
   * when a url is given.
   */
  fun updateAvatar(id: Long, localFile: File?, url: String?) {
    meBuilder.avatarId = id
    meBuilder.avatarUrl = url
    if (url != null) {
      imageFileLiveData.value = ImageFile(localFile, url)
    }
    val me = Me(meBuilder)
    currentUser.saveLoggedUserData(me)
  }

  /**
   * Without a groupJoinError, a successful join marks the user as joined, clears the stored
   * country and emits the chat id, while an unsuccessful one reports and shows a generic dialog.
   * With a groupJoinError, it reports it and shows the server's reason.
   */
  suspend fun sendJoinGroupRequest(code: String) {
    val result = qrRepository.joinGroupByEasyJoinCodeUnauthenticated(code, true)
    val groupJoinError = result.groupJoinError
    if (groupJoinError == null) {
      if (result.joinSuccess) {
        statsModule.logEvent("unauthenticated_user_join_via_qr", null)
        currentUser.joinedGroup = true
        currentUser.prefs.putBoolean("joined_group_tag", true)
        prefs.putString("pin_login_selected_country", "")
        chatIdLiveData.value = result.chatId
      } else {
        val error = RuntimeException(RuntimeException("QRCode-UnauthenticatedUseNotSuccessfulJoinOfGroup-ServerSide"))
        ExceptionReporter.reportException(error.message, error)
        warningDialogLiveData.value = WarningDialog(R.string.app_name, resourceProvider.getString(R.string.error_something_went_wrong))
      }
    } else {
      val error = RuntimeException(groupJoinError.apiException)
      ExceptionReporter.reportException(error.message, error)
      warningDialogLiveData.value = WarningDialog(R.string.app_name, groupJoinError.errorReason)
    }
  }

  /**
   * Loading stays true across the request. On a network error or failure the builder's nickname is
   * cleared, so a later save sends an empty nickname unless the form sets it again.
   */
  fun updateLoggedUser() {
    viewModelScope.launch {
      loadingLiveData.value = true
      val result = repository.updateLoggedUserData(Me(meBuilder))
      when (result) {
        is ResultApi.Success, is ResultApi.SuccessEmpty -> {
          onSuccessSaveProfile()
        }
        is ResultApi.NetworkError -> {
          meBuilder.nickname = ""
          warningDialogLiveData.value = WarningDialog(R.string.app_name, resourceProvider.getString(R.string.errorNetwork))
        }
        is ResultApi.Failure -> {
          meBuilder.nickname = ""
          ExceptionReporter.reportException("Failed to save user data", RuntimeException(result.apiRequestException))
          warningDialogLiveData.value = WarningDialog(R.string.app_name, resourceProvider.getString(R.string.error_something_went_wrong))
        }
      }
      loadingLiveData.value = false
    }
  }

  /**
   * Pushes the builder's nickname and avatar to the UI. A fresh object in avatarMissingLiveData
   * signals a null or blank URL. Preferences are refreshed afterwards.
   */
  fun loadUser() {
    viewModelScope.launch {
      val user = Me(meBuilder)
      nicknameLiveData.value = user.nickname
      val avatarUrl = user.avatarUrl
      if (!avatarUrl.isNullOrBlank()) {
        imageFileLiveData.value = ImageFile(null, avatarUrl)
      } else {
        avatarMissingLiveData.value = Any()
      }

      repository.updateUserPreferences()
    }
  }
}
