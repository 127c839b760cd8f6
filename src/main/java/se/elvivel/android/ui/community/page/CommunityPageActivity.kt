package se.elvivel.android.ui.community.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.google.android.material.tabs.TabLayoutMediator
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.emptyObserver
import se.mitarix.utils.showAlertDialog
import se.mitarix.utils.showMessageDialog
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunityPageBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialog
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.showShareSelectionDialog
import se.elvivel.android.ui.community.createchannel.CreateChannelActivity
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.android.ui.competition.CompetitionLeaderboardListActivity
import se.elvivel.android.ui.competition.SubmitContributionActivity
import se.elvivel.android.util.extensions.ShareUtil

class CommunityPageActivity : BaseActivity(R.layout.activity_community_page), CommunityImageSelectionListener,
    ShareSelectionBottomDialogListener {

    companion object {
        fun start(
            activity: Activity,
            communityId: String,
            communityOpenSourceType: OpenCommunitySourceType? = null
        ) {
            // These extra keys must match the ones read in onCreate.
            val intent = Intent(activity, CommunityPageActivity::class.java)
            intent.putExtra("community_id", communityId)
            if (communityOpenSourceType != null) {
                intent.putExtra("community_open_source", communityOpenSourceType)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity and kept across configuration changes.
     */
    val viewModel: CommunityPageViewModel by viewModel()
    val viewBinding: ActivityCommunityPageBinding by viewBinding(ActivityCommunityPageBinding::bind)

    /**
     * Public so that other components holding this activity can forward a reaction to the view
     * model.
     */
    fun reactToMessage(message: Message, reactionCode: String) {
        viewModel.reactToMessage(message, reactionCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before supportActionBar is read below, otherwise it is null and the
        // apply block is skipped.
        setSupportActionBar(viewBinding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_action_back_24dp)
            // The title stays empty until communityData delivers the community name.
            title = ""
        }

        viewBinding.toolbar.setNavigationOnClickListener(CommunityPageClickListener(this, 14))

        // The source type extra is optional and comes back null when start() was called without
        // it. The extras themselves are never null when launched through start(), which always
        // puts the community id.
        val sourceType = intent.extras!!.getSerializable("community_open_source") as OpenCommunitySourceType?
        viewModel.setOpenSourceType(sourceType)
        // The community id is required; launching without it throws here before any observer is
        // registered.
        val communityId = intent.extras!!.getString("community_id")!!
        // Keeps the community flow collected while the activity is alive
        viewModel.onInit(communityId).emptyObserver(this)

        viewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.onPageSelected(position)
            }
        })

        // Every observer is bound to this activity's lifecycle and is removed when it is
        // destroyed.
        viewModel.isLoading.observe(this) {
            viewBinding.progressBar.isVisible = it
        }
        // Hiding the join button for non-members is left to showJoinButton, so only the member
        // branch touches it.
        viewModel.isMember.observe(this) {
            if (it) {
                viewBinding.postNewChatMessageContainer.isVisible = true
                viewBinding.communityJoinButton.isVisible = false
            } else {
                viewBinding.postNewChatMessageContainer.isVisible = false
                // joinButton set in showJoinButton.
            }
        }
        viewModel.showCompetitionTab.observe(this) {
            viewBinding.tabs.isGone = !it
            viewBinding.footerSpace.isGone = !it
        }
        viewModel.communityData.observe(this) {
            val community = it.community
            // The community may be null, which leaves the title empty.
            supportActionBar?.title = community?.name
            viewBinding.collapsingToolbarLayout.title = community?.name
            viewBinding.innerToolbar.title = community?.name

            // The edit button stays visible if the user is admin or may edit the title. The click
            // handlers are attached only when canEditTitle is true.
            viewBinding.imageEditButton.isGone = !it.isAdmin && !it.canEditTitle
            if (it.canEditTitle) {
                viewBinding.headerImage.setOnClickListener {
                    imageSelector.pickImage(SourcePick.ADD_COMMUNITY_IMAGE)
                }
                viewBinding.imageEditButton.setOnClickListener {
                    imageSelector.pickImage(SourcePick.ADD_COMMUNITY_IMAGE)
                }
            }
        }
        // Each tabs event replaces the whole adapter and attaches a new mediator, so the tab
        // titles always index into the tab list of the latest event.
        viewModel.tabsEvents.observe(this, EventObserver {
            viewBinding.viewPager.adapter = CommunityPageTabsFragmentAdapter(
                this,
                it
            )

            // Keeps two pages on each side of the current one created, so switching between nearby
            // tabs does not rebuild their fragments.
            viewBinding.viewPager.offscreenPageLimit = 2

            TabLayoutMediator(viewBinding.tabs, viewBinding.viewPager) { tab, position ->
                when (it.tabs[position].tab) {
                    CommunityPageViewModel.Tab.CHANNELS -> {
                        tab.setText(R.string.ch_title_channels)
                    }
                    CommunityPageViewModel.Tab.CHAT -> {
                        tab.setText(R.string.ch_title_chat)
                    }
                    CommunityPageViewModel.Tab.BOXES -> {
                        tab.setText(R.string.ch_title_boxes)
                    }
                    CommunityPageViewModel.Tab.PROFILES -> {
                        tab.setText(R.string.ch_title_profiles)
                    }
                    CommunityPageViewModel.Tab.EVENTS -> {
                        tab.setText(R.string.ch_title_shifts)
                    }
                    CommunityPageViewModel.Tab.COMPETITION_HIGHSCORE -> {
                        // The competition tab title is set only when one of these flags is true.
                        // If both are true, the one that emits last decides the text. If neither
                        // is, the tab keeps no text.
                        viewModel.showCompetitionJoin.observe(this, androidx.lifecycle.Observer { show ->
                            if (show) {
                                tab.setText(R.string.competition_tab_empty_title)
                            }
                        })
                        viewModel.showCompetitionSubmissions.observe(this, androidx.lifecycle.Observer { show ->
                            if (show) {
                                tab.setText(R.string.competition_tab_chat_title)
                            }
                        })
                    }
                    else -> {
                        // Nothing
                    }
                }
            }.attach()
        })
        viewModel.showChannelList.observe(this) {
            viewBinding.createChannel.isGone = !it
        }
        // joinAndSubmit is driven by both this flag and showCompetitionSubmissions, so whichever
        // emits last sets its visibility.
        viewModel.showCompetitionJoin.observe(this) {
            viewBinding.joinAndSubmit.isGone = !it
        }
        // isMember only hides this button. Showing it is decided here, and while it is shown its
        // text follows membership as join or leave.
        viewModel.showJoinButton.observe(this, EventObserver { show ->
            if (show) {
                viewBinding.communityJoinButton.isVisible = true
                viewBinding.communityJoinButton.setOnClickListener {
                    viewModel.joinLeaveCommunity()
                }
                viewModel.isMember.observe(this) {
                    viewBinding.communityJoinButton.setText(if (it) R.string.ch_community_leave_button else R.string.ch_community_join_button)
                }
            } else {
                viewBinding.communityJoinButton.isVisible = false
            }
        })
        viewModel.showCompetitionSubmissions.observe(this) {
            viewBinding.joinAndSubmit.isGone = !it
        }

        viewModel.canEditDescription.observe(this) {
            viewBinding.changeDescription.isGone = !it
        }
        viewModel.openChatActionEvents.observe(this, EventObserver {
            val bottomSheet = ReactDialog(this, it.reactionCode, it.message)
            bottomSheet.show(supportFragmentManager, CommunityPageChatFragment.TAG)
        })
        viewModel.errorEvents.observe(this, EventObserver {
            showToast(it)
        })
        viewModel.dialogEvents.observe(this, EventObserver {
            ShareSelectionBottomDialog(it).show(
                supportFragmentManager,
                CommunityPageChatFragment.TAG
            )
        })
        viewModel.isAdmin.observe(this) {
            viewBinding.editCommunity.isGone = !it
        }
        viewModel.canJoin.observe(this) {
            viewBinding.communityJoinButton.isEnabled = it
        }
        viewModel.editDescriptionEvents.observe(this, EventObserver { text ->
            MaterialDialog(this).show {
                positiveButton(R.string.done)
                input(
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAPSENTENCES,
                    prefill = text
                ) { _: MaterialDialog, desc: CharSequence ->
                    viewModel.updateDescription(desc)
                }
            }
        })
        viewModel.editTitleEvents.observe(this, EventObserver { text ->
            MaterialDialog(this).show {
                positiveButton(R.string.done)
                input(
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAPSENTENCES,
                    prefill = text
                ) { _: MaterialDialog, title: CharSequence ->
                    viewModel.updateTitle(title)
                }
            }
        })
        viewModel.refreshEvents.observe(this, EventObserver {
            // Does nothing if the tabs event has not yet set an adapter.
            viewBinding.viewPager.adapter?.notifyDataSetChanged()
        })
        viewModel.closeEvents.observe(this, EventObserver {
            finish()
        })
        viewModel.communityDeletedEvents.observe(this, EventObserver {
            // finish() only schedules teardown, so the toast below still runs.
            finish()
            showToast(it)
        })
        // Observed without EventObserver, so the last failure text is shown again whenever a new
        // observer subscribes, for example after recreation.
        viewModel.shareFailedEvents.observe(this) {
            showToast(it)
        }
        viewModel.shareLinkEvents.observe(this, EventObserver {
            ShareUtil.openApp(this, it)
        })

        viewModel.limitationMessages.observe(this, EventObserver { limitation: CharSequence ->
            val message = getString(R.string.change_community_time_limitation, limitation)
            showMessageDialog(message) { }
        })
        viewModel.updateLimitEvents.observe(this, EventObserver {
            val message = getString(R.string.change_field_limitation)
            // The upgrade callback runs only from the dialog's positive button.
            showAlertDialog(message, positiveRes = R.string.pay_content_limitations_positive) {
                viewModel.onUpgradeClick()
            }
        })
        viewModel.showShareDialogEvents.observe(this, EventObserver {
            showShareSelectionDialog()
        })

        // Each view gets its own listener instance with its own integer code.
        viewBinding.toolbarShare.setOnClickListener(CommunityPageClickListener(this, 0))
        viewBinding.leaveCommunity.setOnClickListener(CommunityPageClickListener(this, 5))
        viewBinding.editCommunity.setOnClickListener(CommunityPageClickListener(this, 6))
        viewBinding.toolbarBack.setOnClickListener(CommunityPageClickListener(this, 7))
        viewBinding.moreMenu.setOnClickListener(CommunityPageClickListener(this, 8))
        viewBinding.memberButton.setOnClickListener(CommunityPageClickListener(this, 9))
        viewBinding.configureLimits.setOnClickListener(CommunityPageClickListener(this, 10))
        viewBinding.deleteCommunity.setOnClickListener(CommunityPageClickListener(this, 11))
        viewBinding.removeAllMembers.setOnClickListener(CommunityPageClickListener(this, 12))
        viewBinding.changeDescription.setOnClickListener(CommunityPageClickListener(this, 13))
        viewBinding.changeTitle.setOnClickListener(CommunityPageClickListener(this, 1))
        viewBinding.createChannel.setOnClickListener(CommunityPageClickListener(this, 2))
        viewBinding.createPack.setOnClickListener(CommunityPageClickListener(this, 3))
        viewBinding.createShift.setOnClickListener(CommunityPageClickListener(this, 4))
        viewModel.showFab.observe(this) {
            viewBinding.fab.isGone = !it
        }
        viewModel.showChangeTitle.observe(this) {
            viewBinding.changeTitle.isGone = !it
        }
        viewModel.showCreatePack.observe(this) {
            viewBinding.createPack.isGone = !it
        }
        viewModel.showCreateShift.observe(this) {
            viewBinding.createShift.isGone = !it
        }
        viewModel.competitionTitle.observe(this) {
            viewBinding.showAllTime.setText(getString(R.string.all_time_highscore, it))
        }
        viewModel.showDeleteCommunity.observe(this) {
            viewBinding.deleteCommunity.isGone = !it
        }
        viewModel.createChannelEvents.observe(this, EventObserver { communityId: String ->
            val intent = Intent(this, CreateChannelActivity::class.java)
            intent.putExtra("community_id", communityId)
            startActivity(intent)
        })
        viewModel.submitContributionEvents.observe(this, EventObserver {
            startActivity(SubmitContributionActivity.createIntent(1, this, it.communityId, it.competitionId))
        })
        viewModel.leaderboardEvents.observe(this, EventObserver {
            val intent = Intent(this, CompetitionLeaderboardListActivity::class.java)
            intent.putExtra("competition_id", it.competitionId)
            intent.putExtra("competition_stage", 2)
            startActivity(intent)
        })
    }

    override fun onShareOptionSelected(option: ShareOptionsEnum) {
        viewModel.onShareOptionSelected(option)
    }

    /**
     * Both the image file and the pick source are passed through unchanged. The view model decides
     * what the image is used for.
     */
    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        viewModel.onImageSelected(resultFile, sourcePick)
    }
}
