/*
 * Backs the main app settings screen by building an ordered list of setting rows, each carrying a
 * click action that posts an event, and by exposing the signed-in user's profile data. The view
 * calls init(), which launches a coroutine in viewModelScope to assemble the list and then stores
 * it in appSettingsItems. Building the list suspends once to read stored certificates. Observers
 * subscribe to the per-row event LiveData to react to clicks; the locale row instead posts the
 * supported locales as its payload. userData maps CurrentUser's state flow to UserData, and
 * updateTheme and setLocale pass the user's choices on to ThemeHelper and LocaleUtils.
 */
package se.elvivel.android.ui.appsettings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import se.mitarix.utils.livedata.MutableEventLiveData
import se.mitarix.utils.livedata.MutableEventUnitLiveData
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.elvivel.android.R
import se.elvivel.android.app.FeatureGate
import se.elvivel.android.app.LocaleUtils
import se.elvivel.android.app.SupportedLocale
import se.elvivel.android.repository.StatsModule
import se.elvivel.android.ui.certificate.CertificatesRepository
import se.elvivel.librarycurrentuser.CurrentUser

/**
 * The constructor parameters are public vals, so observers can reach them too. Within this class,
 * certificatesRepository, featureGate and currentUser decide which rows appear, and statsModule,
 * themeHelper and localeUtils serve click and choice handlers.
 */
class MainAppSettingsViewModel(
    val statsModule: StatsModule,
    val certificatesRepository: CertificatesRepository,
    val localeUtils: LocaleUtils,
    val featureGate: FeatureGate,
    val currentUser: CurrentUser,
    val themeHelper: ThemeHelper
) : ViewModel() {

    /**
     * Event fields in this block are posted from the click lambdas of rows built in
     * getAppSettingsItemsList.
     */
    val profileClicked = MutableEventUnitLiveData()
    val notificationSettingsClicked = MutableEventUnitLiveData()
    val aboutClicked = MutableEventUnitLiveData()
    val iconsClicked = MutableEventUnitLiveData()
    /**
     * Unlike the unit events, this carries a payload: the supported locale list, read when the
     * locale row is clicked.
     */
    val supportedLocales = MutableEventLiveData<List<SupportedLocale>>()
    val helpClicked = MutableEventUnitLiveData()
    val sixthClicked = MutableEventUnitLiveData()
    /**
     * seventhClicked, secondClicked, fourthClicked and fifthClicked are getters returning the same
     * instances as accountClicked, iconsClicked, notificationSettingsClicked and helpClicked, so
     * observing either name sees the same events; being getters, they read the later-declared
     * fields only on access.
     */
    val seventhClicked get() = accountClicked
    val qrCodeClicked = MutableEventUnitLiveData()
    val secondClicked get() = iconsClicked
    val contactsClicked = MutableEventUnitLiveData()
    val fourthClicked get() = notificationSettingsClicked
    val fifthClicked get() = helpClicked
    val remindersClicked = MutableEventUnitLiveData()
    val newChatClicked = MutableEventUnitLiveData()
    val storageClicked = MutableEventUnitLiveData()
    val hybridMessagingClicked = MutableEventUnitLiveData()
    val shareAppClicked = MutableEventUnitLiveData()
    val debugClicked = MutableEventUnitLiveData()
    val featureClicked = MutableEventUnitLiveData()
    val topAlignedEmojiClicked = MutableEventUnitLiveData()
    val conditionalFeatureClicked = MutableEventUnitLiveData()
    val textSizeClicked = MutableEventUnitLiveData()
    val enterpriseNoticesClicked = MutableEventUnitLiveData()
    val accountClicked = MutableEventUnitLiveData()
    val themeClicked = MutableEventUnitLiveData()
    val emergencyClicked = MutableEventUnitLiveData()

    val messageEvent = MutableEventLiveData<String>()

    /**
     * Holds no list until init's coroutine finishes; setting value is valid there because
     * viewModelScope runs on the main dispatcher.
     */
    val appSettingsItems = MutableLiveData<List<AppSettingItem>>()

    /**
     * asLiveData collects the user flow only while the LiveData has active observers, within the
     * ViewModel's coroutine context.
     */
    val userData =
        currentUser.userStateFlow
            .map {
                // Phone number and carrier are kept only for phone logins; for any other login the
                // result is UserData(userId, imageUrl, nickname, null, null), and a phone login
                // with no number still yields a null phone.
                UserData(
                    it.userId,
                    it.imageUrl,
                    it.nickname,
                    if (it.isPhoneLogin()) it.phoneNumber?.cleanPhoneNumber else null,
                    if (it.isPhoneLogin()) it.carrier else null
                )
            }.asLiveData(viewModelScope.coroutineContext)

    /**
     * Each call starts a fresh build and replaces the whole list, so calling it again re-evaluates
     * the feature gates and the certificate check.
     */
    fun init() {
        viewModelScope.launch {
            appSettingsItems.value = getAppSettingsItemsList()
        }
    }

    /**
     * Display order equals insertion order: the account row comes first when present, and share is
     * always last. The 17 unconditional rows plus up to 4 conditional ones give between 17 and 21
     * rows; for example, with no account, both gates off and no certificates, the list has 17.
     */
    private suspend fun getAppSettingsItemsList(): ArrayList<AppSettingItem> {
        val list = ArrayList<AppSettingItem>()

        // The same hasUserIdSt3 check also guards the enterprise notices row further down.
        if (currentUser.hasUserIdSt3()) {
            list.add(
                AppSettingItem(titleRes = R.string.app_settings_my_account, iconRes = R.drawable.ic_account_24dp) {
                    accountClicked.postUnitEvent()
                }
            )
        }

        // apply makes each add below target list, keeping the order of calls as the on-screen
        // order.
        list.apply {
            add(
                AppSettingItem(titleRes = R.string.app_settings_general, iconRes = R.drawable.ic_palette_24dp) {
                    profileClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_notifications, iconRes = R.drawable.ic_notifications_24dp) {
                    notificationSettingsClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_contacts, iconRes = R.drawable.ic_person_black_24dp) {
                    contactsClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_new_chat, iconRes = R.drawable.ic_person_add_black_24dp) {
                    newChatClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_storage, iconRes = R.drawable.download_attachment) {
                    storageClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_icons, iconRes = R.drawable.ic_icons_24dp) {
                    iconsClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_locales, iconRes = R.drawable.ic_language_24dp) {
                    // The locales are fetched from LocaleUtils' static getSupportedLocales at
                    // click time, and the user's pick comes back through setLocale.
                    supportedLocales.postEvent(LocaleUtils.getSupportedLocales())
                }
            )
            add(
                AppSettingItem(titleRes = R.string.theme_title, iconRes = R.drawable.theme_icon_24dp) {
                    themeClicked.postUnitEvent()
                }
            )
            // This row exists only while featureGate.isBlockUserV2Enabled() is true when the list
            // is built.
            if (featureGate.isBlockUserV2Enabled()) {
                add(
                    AppSettingItem(titleRes = R.string.app_settings_experimental, iconRes = R.drawable.ic_category_24dp) {
                        featureClicked.postUnitEvent()
                    }
                )
            }
            add(
                AppSettingItem(titleRes = R.string.top_aligned_emoji_title, iconRes = R.drawable.ic_top_algined_emoji_24dp) {
                    topAlignedEmojiClicked.postUnitEvent()
                }
            )
            // This row exists only while featureGate.isSaveMessageEnabled() is true when the list
            // is built.
            if (featureGate.isSaveMessageEnabled()) {
                add(
                    AppSettingItem(titleRes = R.string.account_groups, iconRes = R.drawable.ic_group_24dp) {
                        conditionalFeatureClicked.postUnitEvent()
                    }
                )
            }
            add(
                AppSettingItem(titleRes = R.string.app_settings_reminders, iconRes = R.drawable.reminder_add) {
                    remindersClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_hybrid_messaging, iconRes = R.drawable.circle_background_sms) {
                    hybridMessagingClicked.postUnitEvent()
                }
            )

            add(
                AppSettingItem(titleRes = R.string.text_size_title, iconRes = R.drawable.ic_text_format_24dp) {
                    textSizeClicked.postUnitEvent()
                }
            )

            // Enterprise notices are only listed when stored certificates exist
            if (currentUser.hasUserIdSt3() &&
                certificatesRepository.mainDao.observeCertificates().first().isNotEmpty()
            ) {
                // first() takes a single snapshot of the certificate flow, so the row does not
                // appear or vanish as certificates change until init runs again.
                add(
                    AppSettingItem(
                        titleRes = R.string.app_settings_enterprise_notices,
                        iconRes = R.drawable.ic_notice_24dp
                    ) {
                        enterpriseNoticesClicked.postUnitEvent()
                    }
                )
            }
            add(
                AppSettingItem(titleRes = R.string.app_settings_emergency, iconRes = R.drawable.ic_emergency_24dp) {
                    emergencyClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_about, iconRes = R.drawable.ic_about_24dp) {
                    aboutClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_debug, iconRes = R.drawable.ic_category_24dp) {
                    debugClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(titleRes = R.string.app_settings_help, iconRes = R.drawable.ic_help_24dp) {
                    helpClicked.postUnitEvent()
                }
            )
            add(
                AppSettingItem(
                    titleRes = R.string.app_settings_share_app,
                    iconRes = R.drawable.ic_share_24dp,
                    showSeparator = true
                ) {
                    // The analytics event is logged with a null second argument before the click
                    // event is posted.
                    statsModule.logEvent("share_app_clicked", null)
                    shareAppClicked.postUnitEvent()
                }
            )
        }

        return list
    }

    /**
     * Returns whatever ThemeHelper.saveTheme returns.
     */
    fun updateTheme(option: ThemeOption) = themeHelper.saveTheme(option)

    /**
     * Unwraps the SupportedLocale and hands its locale to the injected LocaleUtils.
     */
    fun setLocale(locale: SupportedLocale) = localeUtils.setLocale(locale.locale)

    /**
     * st2ID is filled from the user's userId; phoneNumber and carrier are nullable because
     * non-phone logins leave them empty.
     */
    data class UserData(
        val st2ID: Long,
        val avatar: String,
        val nickname: String,
        val phoneNumber: String?,
        val carrier: String?
    )
}
