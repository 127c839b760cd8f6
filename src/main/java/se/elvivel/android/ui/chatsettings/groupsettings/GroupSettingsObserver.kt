/*
 * Applies each LiveData emission from the group settings view model to the views of
 * GroupSettingsActivity's binding. One class serves many observers: the caseId fixed at
 * construction picks the branch in onChanged, and that branch casts the untyped value to the type
 * it expects, so a value of any other type makes the cast throw. Most branches set a view's
 * visibility and, only when it is shown, fill it and attach click or change listeners that carry
 * the activity and a numeric code. Several branches write the same views, such as groupDescription
 * in cases 22 to 25 and easyLink in cases 7 and 10, so whichever emission comes last decides what
 * is shown.
 */
package se.elvivel.android.ui.chatsettings.groupsettings

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.Observer
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.setVisibleOrGone
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.Chat
import se.elvivel.android.ui.onboarding.OnboardingActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank

/**
 * Shared observer for the group settings screen; [caseId] selects which
 * LiveData value is being handled.
 */
class GroupSettingsObserver(val activity: GroupSettingsActivity, val caseId: Int) :
    Observer<Any?> {

    /**
     * Every branch reads t only through a cast that matches its caseId, so a null reaching a
     * branch with a non-null cast throws.
     */
    override fun onChanged(t: Any?) {
        val viewBinding = activity.viewBinding

        when (caseId) {
            0 -> {
                val show = t as Boolean

                viewBinding.muteModeContainer.setVisibleOrGone(show)
            }
            1 -> {
                viewBinding.muteMode.showDialog()
            }
            2 -> {
                activity.setResult(
                    Activity.RESULT_OK,
                    Intent()
                )

                activity.finish()
            }
            3 -> {
                // The picker has two sources: chat.muteType when it reports isSupported, otherwise
                // the three fixed entries and user.muteMode.
                val (show, user, chat) = t as GroupSettingsViewModel.MuteModeData
                viewBinding.muteMode.setVisibleOrGone(show)
                if (show) {
                    if (chat.muteType.isSupported()) {
                        // Picker keys are positions in MuteTypeV2.selectableTypes, each paired
                        // with the localized title of that type.
                        val entries = MuteTypeV2.selectableTypes.mapIndexed { index, muteType ->
                            index to activity.getString(muteType.titleResId)
                        }.toMap()
                        viewBinding.muteMode.setSingleChoicePicker(entries)
                        viewBinding.muteMode.value = chat.muteType.ordinal
                        // This branch attaches change listener code 4, while the fallback branch
                        // uses code 5.
                        viewBinding.muteMode.onValueChange =
                            GroupSettingsPreferenceChangeListener(activity, 4)
                        viewBinding.muteMode.iconImage.setImageResource(chat.muteType.iconResId)
                    } else {
                        viewBinding.muteMode.setSingleChoicePicker(
                            mapOf(
                                0 to activity.getString(2131952009),
                                1 to activity.getString(2131952011),
                                2 to activity.getString(2131952010)
                            )
                        )
                        viewBinding.muteMode.value = user.muteMode
                        viewBinding.muteMode.onValueChange =
                            GroupSettingsPreferenceChangeListener(activity, 5)
                        // The icon follows user.muteMode: 0 and 1 each have their own icon, and
                        // any other value, including 2 or an out-of-range number, gets the third.
                        viewBinding.muteMode.iconImage.setImageResource(
                            when (user.muteMode) {
                                0 -> 2131231265
                                1 -> 2131231264
                                else -> 2131231263
                            }
                        )
                    }
                }
            }
            4 -> {
                val (show, notificationSoundName, notificationUri, supertextNotificationChannel) = t as GroupSettingsViewModel.NotificationSoundData
                viewBinding.notificationSound.setVisibleOrGone(show)
                if (show) {
                    // With no channel, the view uses its own sound picker on notificationUri. With
                    // a channel, a tap hands that channel to GroupSettingsMultiClickListener.
                    if (supertextNotificationChannel == null) {
                        viewBinding.notificationSound.setupSoundPicker(activity, notificationUri)
                    } else {
                        viewBinding.notificationSound.setOnClickListener(
                            GroupSettingsMultiClickListener(
                                supertextNotificationChannel,
                                activity
                            )
                        )
                    }
                    // The displayed sound name is set in both branches, after the picker or click
                    // handling is in place.
                    viewBinding.notificationSound.value = notificationSoundName
                }
            }
            5 -> {
                val (show, nickName, conversationName) = t as GroupSettingsViewModel.NickNameData
                viewBinding.nicknameContainer.setVisibleOrGone(show)
                if (show) {
                    // For example, a null or empty nickname with conversationName "Anna" displays
                    // "Anna", while "Bob" displays "Bob".
                    viewBinding.nicknamePreference.setOnValueDisplayListener { value ->
                        // An empty chat nickname shows the user's own nickname instead.
                        if (value.isNullOrEmpty()) conversationName else value
                    }
                    viewBinding.nicknamePreference.onValueChange =
                        GroupSettingsPreferenceChangeListener(activity, 3)
                    viewBinding.nicknamePreference.value = nickName
                }
            }
            6 -> {
                val (showExternalInfo, chat) = t as GroupSettingsViewModel.ExternalInfoData

                // This container is shown or hidden by setting View visibility directly.
                viewBinding.externalInfoContainer.visibility =
                    if (showExternalInfo) View.VISIBLE else View.GONE

                if (showExternalInfo) {
                    // Only users in usersNotRemoved count, so a chat whose users were all removed
                    // takes the externalName branch.
                    val numMembers = chat.users.usersNotRemoved.size
                    val myNumber = chat.myNumber

                    // With no members, the label names chat.externalName. Otherwise a string
                    // picked by isGroup fills the same first format slot, and myNumber always
                    // fills the second.
                    if (numMembers <= 0) {
                        viewBinding.externalInfo.setInfoLableText(
                            String.format(
                                activity.getString(2131952002),
                                chat.externalName,
                                myNumber
                            )
                        )

                    } else {
                        viewBinding.externalInfo.setInfoLableText(
                            String.format(
                                activity.getString(2131952002),
                                activity.getString(if (chat.isGroup) 2131951809 else 2131951700),
                                myNumber
                            )
                        )
                    }

                    val url = chat.externalUrl

                    if (url.isNotNullOrBlank && (url.startsWith("http://") || url.startsWith("https://"))) {
                        viewBinding.externalInfo.setSubLableText(activity.getString(2131952003))
                        viewBinding.externalInfo.setOnClickListener(
                            GroupSettingsMultiClickListener(
                                activity,
                                chat,
                                1
                            )
                        )
                    } else {
                        viewBinding.externalInfo.setSubLableText(null)
                    }
                }
            }
            7 -> {
                val (showEasyJoin, chat) = t as GroupSettingsViewModel.EasyJoinLinkData

                viewBinding.easyLinkContainer.setVisibleOrGone(showEasyJoin)

                if (showEasyJoin) {
                    // Without a join code the description is a fixed string. Otherwise it is the
                    // text that easyJoin.toLink(false) returns.
                    viewBinding.easyLink.setDescription(
                        if (!chat.hasJoinCode) activity.getString(2131952376) else chat.easyJoin.toLink(
                            false
                        )
                    )
                    // The click listener goes on the whole container, not on the easyLink view.
                    viewBinding.easyLinkContainer.setOnClickListener(
                        GroupSettingsClickListener(activity, 4)
                    )
                }
            }
            8 -> {
                val show = t as Boolean

                // Both separators always share one visibility.
                viewBinding.separator1.visibility = if (show) View.VISIBLE else View.GONE
                viewBinding.separator2.visibility = if (show) View.VISIBLE else View.GONE
            }
            9 -> {
                // Only the first component of QrJoinCodeData is read.
                val (showQrCode) = t as GroupSettingsViewModel.QrJoinCodeData

                viewBinding.qrcodeJoinContainer.setVisibleOrGone(showQrCode)

                if (showQrCode) {
                    viewBinding.qrcodeJoin.setOnClickListener(
                        GroupSettingsClickListener(
                            activity,
                            10
                        )
                    )
                }
            }
            10 -> {
                // The value itself is unused. Any emission switches easyLink to its reset look,
                // and nothing in this observer switches it back.
                t as Unit?

                viewBinding.easyLink.setImage(2131231385)
                // Hiding the description and showing the reset title and info replaces the link
                // text that case 7 set.
                viewBinding.easyLink.setColorTitle(2131099833)
                viewBinding.easyLink.descriptionView.visibility = View.GONE
                viewBinding.easyLinkResetTitle.visibility = View.VISIBLE
                viewBinding.easyLinkResetInfo.visibility = View.VISIBLE
            }
            11 -> {
                val chat = t as Chat

                viewBinding.groupName.setText(chat.displayName)
            }
            12 -> {
                val (showShowToggle, output, hasEasyJoin) = t as GroupSettingsViewModel.ShareData

                // The callback forwards hasEasyJoin from this same emission, so a later emission
                // replaces it with the newer flag.
                viewBinding.sharePreferenceToggle.setOnValueChange { value ->
                    activity.handleShareInviteToggleChange(
                        value,
                        hasEasyJoin
                    )
                }
                // The spinner is hidden after the new value is applied, and the toggle can be used
                // only while hasEasyJoin is true.
                viewBinding.sharePreferenceToggle.value = output
                viewBinding.sharePreferenceToggle.setProgressVisible(false)
                viewBinding.sharePreferenceToggle.setEnabled(hasEasyJoin)

                // Visibility is set last, after value, progress and enabled state are already
                // applied.
                viewBinding.sharePreferenceToggle.setVisibleOrGone(showShowToggle)
            }
            13 -> {
                val show = t as Boolean

                if (show) {
                    // The click listener is attached only on the shown path. Hiding leaves any
                    // earlier listener in place.
                    viewBinding.showAllMembersButton.setVisibleOrGone(true)
                    viewBinding.showAllMembersButton.setOnClickListener(
                        GroupSettingsClickListener(
                            activity,
                            3
                        )
                    )
                } else {
                    viewBinding.showAllMembersButton.setVisibleOrGone(false)
                }

            }
            14 -> {
                val show = t as Boolean

                viewBinding.deletedGroupContainer.setVisibleOrGone(show)
            }
            15 -> {
                // The first component of ShowAddMembersOptionsData is ignored.
                val (_, showAddMembers, showEasyJoin) = t as GroupSettingsViewModel.ShowAddMembersOptionsData

                viewBinding.addMembersQrPreferenceLink.setVisibleOrGone(showAddMembers)
                // The QR link appears whenever adding members is allowed, the plain link only when
                // easy join is not shown as well. For example, showAddMembers true with
                // showEasyJoin true shows the QR link alone.
                viewBinding.addMembersPreferenceLink.setVisibleOrGone(showAddMembers && !showEasyJoin)

                if (showAddMembers) {
                    // Both links get listeners whenever adding is allowed, even if the plain link
                    // is hidden.
                    viewBinding.addMembersPreferenceLink.setOnClickListener(GroupSettingsClickListener(activity, 8))
                    viewBinding.addMembersQrPreferenceLink.setOnClickListener(GroupSettingsClickListener(activity, 9))
                }

            }
            16 -> {
                val isGroupFull = t as Boolean

                viewBinding.warningGroupFull.setVisibleOrGone(isGroupFull)
                // The group-full flag drives both the warning and which of two description strings
                // the share toggle shows.
                viewBinding.sharePreferenceToggle.setDescriptionLabel(if (isGroupFull) 2131952282 else 2131952294)
            }
            17 -> {
                val it = t as Boolean

                // True shows the activity's loading dialog and false cancels it.
                if (it) activity.loadingDialog.value.show() else activity.loadingDialog.value.cancel()
            }
            18 -> {
                t as Unit?

                activity.invalidateOptionsMenu()
            }
            19 -> {
                // The Event's content is not read or consumed. Every emission starts
                // OnboardingActivity with true.
                t as Event<*>?

                OnboardingActivity.start(activity, true)
            }
            20 -> {
                val b = t as Boolean?

                viewBinding.notificationToggle.value = b
                viewBinding.notificationToggle.setProgressVisible(false)
                viewBinding.notificationToggle.isEnabled = true
            }
            21 -> {
                val showNameChange = t as Boolean

                // The name text and the edit button get different click codes when editing is
                // allowed, and both lose their listeners otherwise.
                if (showNameChange) {
                    viewBinding.groupName.setOnClickListener(GroupSettingsClickListener(activity, 5))
                    viewBinding.groupNameEditButton.setOnClickListener(GroupSettingsClickListener(activity, 6))
                } else {
                    viewBinding.groupNameEditButton.setOnClickListener(null)
                    viewBinding.groupName.setOnClickListener(null)
                }
            }
            22 -> {
                val show = t as Boolean

                viewBinding.groupDescription.setVisibleOrGone(show)
            }
            23 -> {
                t as Event<*>?

                // Italic placeholder text when the group has no description
                val placeholder = SpannableString(activity.getString(2131952649))
                // The italic span covers the whole string, from index 0 to its length.
                placeholder.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    0,
                    placeholder.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                viewBinding.groupDescription.text = placeholder
                // This placeholder color differs from the one case 25 applies, so a later real
                // description replaces both text and color.
                viewBinding.groupDescription.setTextColor(activity.getColor(2131100650))
            }
            24 -> {
                val output = t as GroupSettingsViewModel.GroupDescription

                // When disabled, the listener is cleared, so tapping the description does nothing.
                if (output.enable) {
                    viewBinding.groupDescription.setOnClickListener(
                        GroupSettingsMultiClickListener(
                            activity,
                            output,
                            2
                        )
                    )
                } else {
                    viewBinding.groupDescription.setOnClickListener(null)
                }
            }
            25 -> {
                val description = t as String?

                viewBinding.groupDescription.setTextColor(activity.getColor(2131100654))
                viewBinding.groupDescription.text = description
            }
            26 -> {
                // The value is a string resource id, resolved here into the edit button's label.
                val s = t as Int

                viewBinding.groupNameEditButton.text = activity.getString(s)
            }
            27 -> {
                val canChangePicture = t as Boolean

                // Without permission the listener is removed, so taps on the image do nothing.
                if (canChangePicture) {
                    viewBinding.groupImage.setOnClickListener(GroupSettingsClickListener(activity, 7))
                } else {
                    viewBinding.groupImage.setOnClickListener(null)
                }
            }
            else -> {
                // Any caseId not listed above, including values above 27 or negative ones, lands
                // here and needs a non-null String URL.
                val url = t as String

                viewBinding.groupImage.loadAvatarByChatType(activity, 0, url)
            }
        }
    }
}
