/*
 * Runs the screen for a single channel's page: it takes the channel id from the launching intent,
 * hands it to ChannelPageViewModel, and then mostly reacts to what the view model posts. Most
 * outputs are one-shot events wrapped in EventObserver, each turning into a toolbar or avatar
 * update, a dialog, a toast, finishing the screen or starting another activity. Results the user
 * gives back through dialogs, the mute and share sheets and the image picker go straight to view
 * model methods. The view model keeps the loaded channel in channelJoin, which the share paths
 * read.
 */
package se.elvivel.android.ui.community.channelpage

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.setVisibleOrGone
import se.mitarix.utils.showConfirmDialog
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.databinding.ActivityChannelPageBinding
import se.elvivel.android.db.entity.ChannelEntity
import se.elvivel.android.domain.MuteTypeV2
import se.elvivel.android.domain.chat.getChatIconRes
import se.elvivel.android.ui.adminslogs.AdminsLogsListActivity
import se.elvivel.android.ui.appsettings.AppSettingsItemsAdapter
import se.elvivel.android.ui.chatcreation.FancyImageDialog
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.MuteV2ClickBottomDialogListener
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromActivity
import se.elvivel.android.ui.common.showMuteDialog
import se.elvivel.android.ui.common.showShareSelectionDialog
import se.elvivel.android.ui.community.adminchannellist.ChannelAdminListActivity
import se.elvivel.android.ui.community.channelmemberpermissions.ChannelMemberPermissionActivity
import se.elvivel.android.ui.community.channelmemberssearch.ChannelMembersListActivity
import se.elvivel.android.ui.community.page.ActivityLogData
import se.elvivel.android.ui.community.settings.ConfirmationDialogData
import se.elvivel.android.ui.qr.channel.ChannelQRActivity
import se.elvivel.android.util.extensions.ShareUtil
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.ValidationError
import se.elvivel.android.util.extensions.showTextInputDialog

class ChannelPageActivity : BaseActivity(R.layout.activity_channel_page),
    MuteV2ClickBottomDialogListener,
    CommunityImageSelectionListener,
    ShareSelectionBottomDialogListener {
    val viewBinding by viewBinding(ActivityChannelPageBinding::bind)
    val viewModel by viewModel<ChannelPageViewModel>()

    /**
     * Called by the share sheet opened when removeAvatarEvent fires; both branches do nothing
     * while channelJoin, or for the link its channel, is still null.
     */
    override fun onShareOptionSelected(option: ShareOptionsEnum) {
        when (option) {
            // Posting the channel on openQrCodeEvent is what opens the QR screen: its observer further
            // down starts ChannelQRActivity with this entity. Nothing happens until channelJoin is
            // loaded.
            ShareOptionsEnum.SHARE_VIA_QR -> viewModel.channelJoin?.let {
                viewModel.openQrCodeEvent.postEvent(
                    it.channel
                )
            }
            // The link path only asks the view model for a link; the actual share happens when
            // shareLinkEvent comes back.
            ShareOptionsEnum.SHARE_VIA_LINK -> viewModel.channelJoin?.channel?.let {
                viewModel.onShareLinkClick(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_chevron_left_grey)
            title = ""
        }

        viewBinding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Both `!!` make a missing extras bundle or a missing "channel_id" string throw here, so
        // every caller must put that extra in the intent.
        viewModel.init(intent.extras!!.getString("channel_id")!!)

        // Each new list replaces the layout manager and builds a fresh adapter rather than
        // updating the old one.
        viewModel.settingsItems.observe(this) { settingsItemList ->
            viewBinding.recyclerView.layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            viewBinding.recyclerView.adapter = AppSettingsItemsAdapter(settingsItemList)
        }
        viewModel.channelTagEvent.observe(this, EventObserver { tag: String ->
            viewBinding.toolbar.setTitle(tag)
        }
        )
        viewModel.imageUrlEvent.observe(this, EventObserver { url: String ->
            viewBinding.avatar.loadAvatarByChatType(this, 0, url)
        })
        viewModel.noImageEvent.observe(this, EventObserver {
            viewBinding.avatar.setImageResource(getChatIconRes(9))
        }
        )
        viewModel.openAvatarPickerEvent.observe(this, EventObserver {
            showFromActivity(SourcePick.CHANNEL_AVATAR)
        })
        viewModel.showMembersEvent.observe(this, EventObserver {
            startActivity(
                Intent(this, ChannelMembersListActivity::class.java).apply {
                    putExtra("channel_id", it)
                }
            )
        })
        viewModel.activityLogEvent.observe(
            this,
            EventObserver { activityLogData: ActivityLogData ->
                AdminsLogsListActivity.start(
                    this,
                    activityLogData.chatId,
                    activityLogData.communityId,
                    activityLogData.channelId
                )
            }
        )
        // A plain observer, not EventObserver, so each value the LiveData delivers opens the
        // permission screen for that member and channel.
        viewModel.channelSettings.observe(this, { result ->
            ChannelMemberPermissionActivity.start(
                this,
                result.memberId,
                result.channelId
            )
        })
        viewModel.showAdminsEvent.observe(this, EventObserver {
            startActivity(
                Intent(this, ChannelAdminListActivity::class.java).apply {
                    putExtra("channel_id", it)
                }
            )
        })
        viewModel.showMuteEvent.observe(this, EventObserver {
            showMuteDialog()
        })
        viewModel.messageEvent.observe(this, EventObserver {
            showToastResId(it)
        })
        viewModel.leaveEvent.observe(this, EventObserver {
            finish()
        })
        // The dialog data supplies only the texts and the image; the confirm button always calls
        // confirmDeleteChannel, whatever the data says.
        viewModel.confirmationDialogEvent.observe(
            this,
            EventObserver { confirmationDialogData: ConfirmationDialogData ->
                FancyImageDialog(this)
                    .apply {
                        setTitle(getString(confirmationDialogData.title))
                        setSubtitle(getString(confirmationDialogData.subtitle))
                        image.setVisibleOrGone(true)
                        image.setImageResource(confirmationDialogData.image)
                        setConfirmButton(
                            getString(confirmationDialogData.actionLabel)
                        ) {
                            viewModel.confirmDeleteChannel()
                        }
                        dialog.show()
                    }
            }
        )

        // The dialog enforces 5 to 50 characters, and the extra check counts only what is left
        // after stripUnsupportedCharacters. For example, a 6-character entry that strips down to 2
        // fails and shows min_length_error_emoji. The accepted text is trimmed before it reaches
        // onTitleChanged.
        viewModel.nameEvent.observe(this, EventObserver { currentName ->
            showTextInputDialog(
                TextInputDialogOptions(
                    title = getString(R.string.enter_channel_title),
                    currentValue = currentName,
                    hint = getString(R.string.name_channel),
                    maxLength = 50,
                    minLength = 5,
                    validation = { name ->
                        ValidationError(
                            name.stripUnsupportedCharacters().length >= 3,
                            getString(R.string.min_length_error_emoji)
                        )
                    }
                )
            ) { text ->
                val title = text.trim()
                viewModel.onTitleChanged(title)
            }
        })

        // Same dialog as the title, with a 200-character limit and no check beyond length; the
        // result is trimmed before onDescriptionChanged.
        viewModel.descriptionEvent.observe(this, EventObserver { currentDescription ->
            showTextInputDialog(
                TextInputDialogOptions(
                    title = getString(R.string.enter_channel_description),
                    currentValue = currentDescription,
                    hint = getString(R.string.description_channel),
                    maxLength = 200,
                    minLength = 5
                )
            ) { text ->
                val description = text.trim()
                viewModel.onDescriptionChanged(description)
            }
        })

        viewModel.removeAvatarEvent.observe(this, EventObserver {
            showShareSelectionDialog()
        })

        viewModel.shareLinkEvent.observe(
            this,
            EventObserver { shareLink ->
                ShareUtil.shareText(
                    activity = this,
                    textToShare = shareLink
                )
            }
        )

        // Observed raw, without EventObserver, so the dialog shows whenever the LiveData delivers,
        // without reading hasBeenHandled first. Both buttons set hasBeenHandled. Retry repeats the
        // share-link request only if channelJoin still holds a channel.
        viewModel.shareErrorEvent.observe(this) { event ->
            showConfirmDialog(
                message = getString(R.string.get_share_failed),
                positiveRes = R.string.action_ok_retry,
                negativeRes = R.string.action_ok,
                cancelable = false,
                onPositive = {
                    event.hasBeenHandled = true
                    viewModel.channelJoin?.channel?.let {
                        viewModel.onShareLinkClick(it)
                    }
                },
                onNegative = {
                    event.hasBeenHandled = true
                }
            )
        }

        // Reached from the QR share option, which posts the loaded channel on this event.
        viewModel.openQrCodeEvent.observe(this, EventObserver { entity: ChannelEntity ->
            ChannelQRActivity.startChannelQR(
                activity = this,
                channelEntity = entity
            )
        })

        viewBinding.avatar.setOnClickListener(
            ClickActionRouter(
                this,
                0
            )
        )
    }

    /**
     * sourcePick is not read; every selected file goes to the channel avatar handler.
     */
    override fun onCommunityImageSelected(
        resultFile: File,
        sourcePick: SourcePick
    ) {
        viewModel.onChannelAvatarSelected(resultFile)
    }

    /**
     * Receives the choice from the dialog opened by showMuteEvent and hands it to the view model
     * unchanged.
     */
    override fun onMuteTypeSelected(v: MuteTypeV2) {
        viewModel.onMuteSelected(v)
    }

    companion object {
    }
}
