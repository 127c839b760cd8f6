/*
 * Drives the QR screen: it renders a QR bitmap for the current user, a channel or a community,
 * decodes codes from the camera or a picked image, and turns each decoded text into one-shot
 * LiveData events for the UI. Decoded text goes through processScannedQr, which branches on login
 * state and on the "qrph:", "qrid:", easy-join and link formats; easy-join codes are joined in
 * viewModelScope and finish in handleGroupJoinResult. While the user's own code is shown, a
 * five-second ticker polls the chat list and reports a join once the count grows past the first
 * value seen. lastScannedCode keeps one code from being handled twice until the stored
 * scanCallback clears it, and dispose cancels the polling ticker.
 */
package se.elvivel.android.ui.qr.base

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.Serializable
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.mitarix.utils.AppSP
import se.mitarix.utils.TimerProvider
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.BarcodeResult
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.domain.chat.ChatID
import se.elvivel.android.domain.chat.EasyJoin
import se.elvivel.android.report.ExceptionReporter
import se.elvivel.android.repository.AlertDialogController
import se.elvivel.android.repository.FirebaseDynamicLinkHandler
import se.elvivel.android.repository.QRRepository
import se.elvivel.android.repository.Repository
import se.elvivel.android.repository.ResourceProvider
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.qr.QRCodeHelper
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.PhoneNumber

class QRViewModel(
  val qrCodeHelper: QRCodeHelper,
  val repository: Repository,
  private val qrRepository: QRRepository,
  val statsModule: StatsModule,
  val resourceProvider: ResourceProvider,
  private val preferences: AppSP,
  private val alertDialogController: AlertDialogController,
  private val timerProvider: TimerProvider,
  private val currentUser: CurrentUser,
  private val exceptionReporter: ExceptionReporter,
  private val dynamicLinkHandler: FirebaseDynamicLinkHandler
) : ViewModel() {

  var currentChat: Chat? = null
  var qrFragments: QRFragment.QrFragments? = null

  val qrBitmapLiveData = MutableLiveData<Bitmap?>()
  val qrInfoLiveData = MutableEventLiveData<QrInfo>()

  val startDecodingLiveData = MutableEventLiveData<Boolean>()

  val selectQrCodeTabLiveData = MutableEventLiveData<Boolean>()
  val dialogLiveData = MutableEventLiveData<DialogData>()

  val shareErrorLiveData = MutableEventLiveData<Int>()
  val personalQrPhoneLiveData = MutableEventLiveData<PersonalQrDataPhoneNumber>()
  val personalQrSt3IdLiveData = MutableEventLiveData<PersonalQrDataST3ID>()
  val easyJoinQrLiveData = MutableEventLiveData<EasyJoinQrData>()
  val joinInProgressLiveData = MutableEventLiveData<Boolean>()

  val chatJoinedLiveData = MutableLiveData<ChatID?>()

  val userDataScreenLiveData = MutableEventLiveData<UserDataScreenSettings>()
  val closeConfirmDialogLiveData = MutableEventLiveData<DialogData>()
  val shareQrCodeLiveData = MutableEventUnitLiveData()
  val easyJoinEventLiveData = MutableEventLiveData<String>()
  val scannedTextEventLiveData = MutableEventLiveData<String>()

  /**
   * Set by openLoginQrCode and openChatsQrCode to the ticker they poll on, so that dispose can
   * cancel it; each call overwrites the reference.
   */
  var scanTicker: ReceiveChannel<Unit>? = null

  /**
   * Text of the last code handled; the empty string means the next scanned code is processed, so
   * the open...QrCode methods reset it.
   */
  var lastScannedCode = ""
  /**
   * Replaced on every processScannedQr call; the callbacks passed in this class reset
   * lastScannedCode when they are invoked.
   */
  var scanCallback: (() -> Unit)? = null

  val refreshFailedEventLiveData = MutableEventUnitLiveData()

  /** Stops the scan ticker when the screen is left. */
  fun dispose() {
    scanTicker?.cancel()
  }

  // The camera starts decoding once this event arrives
  fun onPermissionGranted() {
    startDecodingLiveData.value = Event(true)
  }

  /**
   * The scanner reports a code on every frame; each code is handled once, until the dialog it leads
   * to is dismissed and the callback clears lastScannedCode.
   */
  fun onQrCodeScanned(result: BarcodeResult, allowGroupScan: Boolean, allowPersonalScan: Boolean) {
    // A result without text is ignored, and so is the same code seen again on a later frame.
    val text = result.text ?: return
    if (text == lastScannedCode) return
    lastScannedCode = text
    processScannedQr(text, allowGroupScan, allowPersonalScan, QRViewModelOnQrCodeScanned(this))
  }

  // A picked image is decoded as one QR code; an image without one shows the invalid-code dialog.
  fun processQRImage(uri: Uri, allowGroupScan: Boolean, allowPersonalScan: Boolean) {
    // The whole image is read into ARGB ints, turned into a luminance source, binarized with
    // HybridBinarizer and decoded as a single QR code; any exception, including a null stream or
    // bitmap or no code found, yields null.
    val text = try {
      val bitmap = resourceProvider.context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
      val pixels = IntArray(bitmap.width * bitmap.height)
      bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
      QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    } catch (e: Exception) {
      null
    }
    if (text == null) {
      dialogLiveData.postEvent(DialogData(R.string.qr_code_error, appQrMessage))
      return
    }
    // A picked image is processed even when it repeats the last code, and recording it stops the
    // camera from handling the same code again right after.
    lastScannedCode = text
    processScannedQr(text, allowGroupScan, allowPersonalScan, QRViewModelProcessQRImage(this))
  }

  fun setQrBitmap(bitmap: Bitmap) {
    qrBitmapLiveData.setValue(bitmap)
  }

  fun selectQrCodeTabIfNeeded(selectQrCodeTab: Boolean, isFreshStart: Boolean) {
    if (selectQrCodeTab && isFreshStart) {
      selectQrCodeTabLiveData.setValue(Event(true))
    }
  }

  /**
   * Fills the app name into the not-an-app-code string; most error dialogs in this class use it as
   * their subtitle.
   */
  val appQrMessage: String get() = String.format(resourceProvider.getString(R.string.qr_not_app_code), resourceProvider.getString(com.onesignal.R.string.app_name))

  fun openChannelQrCode(channelEntity: ChannelEntity) {
    viewModelScope.launch {
      // Only a null link posts refreshFailed; if renderQr returns null, the bitmap stays unchanged
      // and no event is posted.
      dynamicLinkHandler.getDynamicFirebaseLinkChannel(channelEntity)?.also {
        qrCodeHelper.renderQr(it.onlyLink, true)?.also { setQrBitmap(it) }
      } ?: refreshFailedEventLiveData.postUnitEvent()
    }
    // Posted at once, so the title can show before the link coroutine has rendered the bitmap.
    qrInfoLiveData.postEvent(QrInfo(title = channelEntity.channelName, bottomDescription = ""))
  }

  fun openCommunityQrCode(communityEntity: CommunityEntity) {
    viewModelScope.launch {
      dynamicLinkHandler.getDynamicFirebaseLinkCommunity(communityEntity)?.also {
        qrCodeHelper.renderQr(it, true)?.also { setQrBitmap(it) }
      } ?: refreshFailedEventLiveData.postUnitEvent()
    }
    qrInfoLiveData.postEvent(QrInfo(title = communityEntity.communityName, bottomDescription = ""))
  }

  fun openLoginQrCode() {
    // Cleared so that a code scanned earlier is handled again on this screen.
    lastScannedCode = ""

    // Baseline chat count, taken from the first poll that returns data; later polls compare
    // against it.
    var initialChatscount: Int? = null

    viewModelScope.launch {
      // The first poll runs after 100 ms and the following ones every 5000 ms, until the channel
      // is cancelled.
      val tickerChannel = ticker(delayMillis = 5000, initialDelayMillis = 100)
      scanTicker = tickerChannel
      for (tick in tickerChannel) {
        // A null result skips the tick and leaves the baseline unset or unchanged.
        qrRepository.scanChatsList(false)?.also { (chatsSize, groupId) ->
          if (initialChatscount == null) {
            initialChatscount = chatsSize
          }
          // Example: the first poll sees 3 chats; a later poll sees 4 with a groupId, so the join
          // is handled and the baseline becomes 4, and it is reported once.
          if (groupId != null && chatsSize > initialChatscount!!) {
            initialChatscount = chatsSize
            statsModule.logEvent("unauthenticated_user_added_via_qr")
            currentUser.joinedGroup = true
            currentUser.prefs.putBoolean("joined_group_tag", true)
            preferences.putString("pin_login_selected_country", "")

            val settings = UserDataScreenSettings()
            settings.chatId = groupId
            // setValue is legal here because viewModelScope runs on the main dispatcher.
            userDataScreenLiveData.setValue(Event(settings))
            alertDialogController.putAppSettingsBoolean("user_added_to_group", true)
          }
        }
      }
    }

    qrInfoLiveData.postEvent(QrInfo(title = "", bottomDescription = resourceProvider.getString(R.string.qr_scan_to_add_me)))
    qrCodeHelper.createCurrentUserQr(currentUser)?.also { setQrBitmap(it) }
  }

  fun openChatsQrCode() {
    lastScannedCode = ""

    // The nickname title uses size 25 instead of the default 15.
    qrInfoLiveData.setValue(Event(QrInfo(title = currentUser.nickname, bottomDescription = resourceProvider.getString(R.string.qr_scan_to_add_me), titleSize = 25)))

    qrCodeHelper.createCurrentUserQr(currentUser)?.also { setQrBitmap(it) }

    var initialChatscount: Int? = null

    viewModelScope.launch {
      val tickerChannel = ticker(delayMillis = 5000, initialDelayMillis = 100)
      scanTicker = tickerChannel
      for (tick in tickerChannel) {
        // Same polling as openLoginQrCode, but a join only logs an event by login type and
        // publishes the group id.
        qrRepository.scanChatsList(true)?.also { (chatsSize, groupId) ->
          if (initialChatscount == null) {
            initialChatscount = chatsSize
          }
          if (groupId != null && chatsSize > initialChatscount!!) {
            if (currentUser.isPhoneLogin()) {
              statsModule.logEvent("authenticated_user_added_via_qr")
            } else {
              statsModule.logEvent("unauthenticated_user_added_via_qr")
            }
            initialChatscount = chatsSize
            // Plain LiveData rather than an event, so the last joined group id stays available to
            // new observers.
            chatJoinedLiveData.setValue(groupId)
          }
        }
      }
    }
  }

  /**
   * Checks run in order: "qrph:" phone code, "qrid:" ID code, easy-join code, link, then an error.
   * isQrScanning gates easy-join joins, and showPersonalQrCodeOnScreen gates personal codes, when
   * the user is logged in.
   */
  fun processScannedQr(scannedText: String, isQrScanning: Boolean, showPersonalQrCodeOnScreen: Boolean,
                       callback: (() -> Unit)) {
    this.scanCallback = callback

    if (currentUser.isLogin()) {
      //user is logged in

      if (TextUtils.isEmpty(scannedText) || !scannedText.startsWith("qrph:")) {
        //scanned text is not a personal QR code with a phone number

        if (TextUtils.isEmpty(scannedText) || !scannedText.startsWith("qrid:")) {
          //scanned text is not a personal QR code with an ST3 ID

          if (TextUtils.isEmpty(scannedText) || EasyJoin.fromUrl(scannedText).code.isBlank()) {
            // scanned text is not an easy join code

            if (QRCodeHelper.isQrLink(scannedText)) {
              // the scanned link is passed on to be opened
              scannedTextEventLiveData.postEvent(scannedText)
            } else {
              // invalid content is reported so that it can be noticed
              exceptionReporter.log(Exception("QRCodeInvalidContent $scannedText"))
              dialogLiveData.postEvent(DialogData(R.string.qr_code_error, appQrMessage))
            }
          } else {
            //normal chat QR code scan
            if (isQrScanning) {
              // Progress is shown before the join request starts; handleGroupJoinResult ends it.
              joinInProgressLiveData.setValue(Event(true))
              val join = EasyJoin.fromUrl(scannedText)
              val code = join.code
              viewModelScope.launch {
                // Unauthenticated logins use a separate repository join call; both pass true.
                val joinResult = if (!currentUser.isUnauthenticatedLogin()) {
                  qrRepository.joinGroupByEasyJoinCode(code, true)
                } else {
                  qrRepository.joinGroupByEasyJoinCodeUnauthenticated(code, true)
                }

                // Runs inside the coroutine, so it posts events rather than setting them.
                handleGroupJoinResult(joinResult)
              }
            } else {
              dialogLiveData.postEvent(DialogData(R.string.qr_code_error, appQrMessage))
            }
          }
        } else if (showPersonalQrCodeOnScreen) {
          //scanned text contains an ST3 ID and optionally a user name

          val qrIdData: Pair<String, String?>? = if (!TextUtils.isEmpty(scannedText) && scannedText.startsWith("qrid:")) {
            // "qrid:ID" gives (ID, null), and "qrid:ID|NAME" gives (ID, NAME).
            if (!scannedText.contains("|")) {
              // replace removes every "qrid:" in the text, not only the prefix.
              Pair(scannedText.replace("qrid:", ""), null)
            } else {
              val qrDataText = scannedText.replace("qrid:".toRegex(), "")
              // The split is at the first pipe, so any later pipes stay in the user name.
              val pipeDelimiterIndex = qrDataText.indexOf("|")

              Pair(qrDataText.substring(0, pipeDelimiterIndex), qrDataText.substring(pipeDelimiterIndex + 1))
            }
          } else {
            null
          }

          if (qrIdData != null) {
            val st3ID = qrIdData.first
            val userName = qrIdData.second
            personalQrSt3IdLiveData.setValue(Event(PersonalQrDataST3ID(st3ID, userName)))
          }
        } else {
          dialogLiveData.postEvent(DialogData(R.string.qr_code_error, appQrMessage))
        }
      } else if (showPersonalQrCodeOnScreen) {
        //scanned text contains a phone number and a user name

        val personalQrData = if (!TextUtils.isEmpty(scannedText) && scannedText.startsWith("qrph:") && scannedText.contains("|")) {
          val qrDataText = scannedText.replace("qrph:".toRegex(), "")
          val pipeDelimiterIndex = qrDataText.indexOf("|")

          val phoneNumber = PhoneNumber.create(qrDataText.substring(0, pipeDelimiterIndex))
          val name = qrDataText.substring(pipeDelimiterIndex + 1)

          Pair(phoneNumber, name)
        } else {
          null
        }

        // This catches a missing pipe as well as a null first value from PhoneNumber.create.
        if (personalQrData?.first == null) {
          // user has scanned personal QR code on screen but QR-code content is not supported
          exceptionReporter.log(Exception("PersonalQRCodeInvalid $scannedText"))
          val personalQrMessage: String = appQrMessage
          // Set directly instead of posted, unlike the other error dialogs in this method.
          dialogLiveData.setValue(Event(DialogData(R.string.qr_code_error, personalQrMessage)))
        } else {
          personalQrPhoneLiveData.setValue(Event(PersonalQrDataPhoneNumber(personalQrData.first!!, personalQrData.second!!)))
        }
      } else {
        // personal QR codes are not handled on this screen
        val personalQrMessage: String = appQrMessage
        dialogLiveData.postEvent(DialogData(R.string.qr_code_error, personalQrMessage))
      }
    } else {
      //user is in login/ unauthenticated state
      if (TextUtils.isEmpty(scannedText) || EasyJoin.fromUrl(scannedText).code.isBlank()) {
        // not an easy join code, an error dialog is shown
        val errorMessage: String = if (QRCodeHelper.isQrLink(scannedText)) {
          resourceProvider.getString(R.string.qr_link_log_in_first)
        } else {
          appQrMessage
        }

        dialogLiveData.postEvent(DialogData(R.string.qr_code_error, errorMessage))
      } else {
        //user has scanned an easy join QR code
        val settings = UserDataScreenSettings()
        settings.easyJoin = EasyJoin.fromUrl(scannedText)
        // The screen gets the parsed EasyJoin, and the flag records that the user joined a group.
        userDataScreenLiveData.postEvent(settings)
        alertDialogController.putAppSettingsBoolean("user_joined_to_group", true)
      }
    }
  }

  private fun handleGroupJoinResult(groupJoinResult: QRRepository.GroupJoinResult) {
    // Posted first, so the progress state ends on every outcome.
    joinInProgressLiveData.postEvent(false)

    // alreadyInGroup takes precedence over an error, and an error over a false joinSuccess.
    if (groupJoinResult.alreadyInGroup) {
      easyJoinQrLiveData.postEvent(EasyJoinQrData(groupJoinResult.chatId, true))
    } else if (groupJoinResult.groupJoinError != null) {
      // The API exception is wrapped for reporting, and its reason text becomes the dialog
      // subtitle.
      exceptionReporter.log(RuntimeException(groupJoinResult.groupJoinError!!.apiException))
      dialogLiveData.postEvent(DialogData(R.string.warning_title, groupJoinResult.groupJoinError!!.errorReason))
    } else if (!groupJoinResult.joinSuccess) {
      exceptionReporter.log(RuntimeException("QRCode-NotSuccessfulJoinOfGroup-ServerSide"))
      dialogLiveData.postEvent(DialogData(R.string.warning_title, resourceProvider.getString(R.string.qr_group_join_failed)))
    } else {
      // successful join
      statsModule.logEvent("joined_group_via_qrcode")
      easyJoinQrLiveData.postEvent(EasyJoinQrData(groupJoinResult.chatId, false))
    }
  }

  data class EasyJoinQrData(val chatID: ChatID?, val alreadyInChat: Boolean)
  /**
   * titleSize defaults to 15, and imageURL is not set anywhere in this class.
   */
  data class QrInfo(val title: String, val bottomDescription: String, val titleSize: Int = 15, val imageURL: String? = null)
  data class PersonalQrDataST3ID(val stdID: String, val userName: String?)
  data class PersonalQrDataPhoneNumber(val phoneNumber: PhoneNumber, val userName: String)
  data class DialogData(@StringRes val title: Int, val subtitle: String)
  /**
   * openLoginQrCode sets only chatId, and processScannedQr sets only easyJoin.
   */
  class UserDataScreenSettings : Serializable {
    var easyJoin: EasyJoin? = null
    var chatId: ChatID? = null
  }
}
