/*
 * Runs the screen for one community's page. start() puts the community id, and the source type
 * when there is one, into the intent. onCreate reads them back, gives them to the view model, and
 * wires each view model stream to a small observer object or lambda. Most buttons get a
 * CommunityPageClickListener tagged with an action constant. State and one-shot events flow from
 * the view model into the views, and clicks flow back through the listeners. The tab pager gets
 * its adapter only when tabsEvents fires, and the share dialog and image picker report back
 * through the two listener interfaces this class implements.
 */
package se.elvivel.android.ui.community.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.asLiveData
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.tabs.TabLayoutMediator
import java.io.File
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.emptyObserver
import se.mitarix.utils.showConfirmDialog
import se.mitarix.utils.showMessageDialog
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunityPageBinding
import se.elvivel.android.domain.message.Message
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.common.ShareOptionsEnum
import se.elvivel.android.ui.common.ShareSelectionBottomDialogListener
import se.elvivel.android.ui.common.showShareSelectionDialog
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.community.createchannel.CreateChannelActivity
import se.elvivel.android.ui.community.list.OpenCommunitySourceType
import se.elvivel.android.ui.competition.CompetitionLeaderboardListActivity
import se.elvivel.android.ui.competition.SubmitContributionActivity
import se.elvivel.android.util.extensions.ShareUtil

/**
 * Implements CommunityImageSelectionListener to receive a picked image file, and
 * ShareSelectionBottomDialogListener to receive the option chosen in the share dialog that
 * shareSelectionEvents opens.
 */
class CommunityPageActivity : BaseActivity(R.layout.activity_community_page), CommunityImageSelectionListener,
    ShareSelectionBottomDialogListener {

    companion object {
        /**
         * The extra keys must match the ones onCreate reads. The source type is added only when it
         * is non-null, so in that case onCreate reads null for it.
         */
        fun start(
            activity: Activity,
            communityId: String,
            communityOpenSourceType: OpenCommunitySourceType? = null
        ) {
            val intent = Intent(activity, CommunityPageActivity::class.java)
            intent.putExtra("community_id", communityId)
            if (communityOpenSourceType != null) {
                intent.putExtra("community_open_source", communityOpenSourceType)
            }
            activity.startActivity(intent)
        }

        /**
         * Always launches without a source type, so viewModel.sourceType ends up null on the
         * opened page.
         */
        fun openPage(activity: Activity, communityId: String) = start(activity, communityId)
    }

    /**
     * Provided by Koin and created lazily on first access, which is the first line of onCreate
     * that touches it.
     */
    val viewModel: CommunityPageViewModel by viewModel()
    /**
     * Binds the activity's content view on first access, so it must not be read before the layout
     * from the constructor has been set.
     */
    val viewBinding: ActivityCommunityPageBinding by viewBinding(ActivityCommunityPageBinding::bind)

    /**
     * Passes the message and reaction code straight to the view model; the activity does no
     * handling of its own.
     */
    fun reactToMessage(message: Message, reactionCode: String) {
        viewModel.reactToMessage(message, reactionCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the apply block, because supportActionBar stays null until a toolbar has
        // been set.
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_action_back_24dp)
        }
        // Back navigation goes through the shared click listener with ACTION_BACK, not the default
        // up handling.
        viewBinding.toolbar.setNavigationOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_BACK))

        // The source type extra is optional and comes back null when start() was called without
        // it. The community id is required; launching without it throws here.
        viewModel.sourceType = intent.extras!!.getSerializable("community_open_source") as OpenCommunitySourceType?
        val communityId = intent.extras!!.getString("community_id")!!
        // Loads the page for this id; refreshEvents below calls it again with the same id to
        // reload.
        viewModel.onInit(communityId)
        // Keeps the community flow collected while the activity is alive
        viewModel.getCommunityFlow(communityId).asLiveData().emptyObserver(this)

        // The callback is registered before any adapter exists; the pager gets its pages only when
        // tabsEvents fires.
        viewBinding.viewPager.registerOnPageChangeCallback(PageChangeCallback(this))
        viewModel.tabsEvents.observe(this, EventObserver {
            // Each tabs event builds a new adapter and a new TabLayoutMediator from the same
            // payload, so the tab titles match the pages they label.
            viewBinding.viewPager.adapter = CommunityPageTabsFragmentAdapter(this, it)
            TabLayoutMediator(viewBinding.tabs, viewBinding.viewPager, TabTitleConfigurationStrategy(this, it)).attach()
        })

        // Errors are shown through ShowToastObserver, wrapped so each error event is handled once.
        viewModel.errorEvents.observe(this, EventObserver(ShowToastObserver(this)))
        viewModel.openChatEvents.observe(this, OpenChatObserver(this))
        // Most state observers are wrapped in CommunityPageActivityObserverAdapter, while the join
        // button, edit controls and members observers are passed in directly.
        viewModel.communityData.observe(this, CommunityPageActivityObserverAdapter(CommunityDataObserver(this)))
        viewModel.showJoinButton.observe(this, JoinButtonVisibilityObserver(this))
        viewModel.isMemberAndActive.observe(this, CommunityPageActivityObserverAdapter(ShareLinkVisibilityObserver(this)))
        viewModel.canEditDescription.observe(this, EditControlsVisibilityObserver(this))
        viewModel.openChatActionEvents.observe(this, EventObserver(JoinDialogObserver(this)))
        viewModel.isMember.observe(this, CommunityPageActivityObserverAdapter(CommunitySettingsVisibilityObserver(this)))
        viewModel.isAdmin.observe(this, CommunityPageActivityObserverAdapter(AdminMessageVisibilityObserver(this)))
        viewModel.canJoin.observe(this, MembersVisibilityObserver(this))
        viewModel.editDescriptionEvents.observe(this, EventObserver(EditDescriptionObserver(this)))
        viewModel.editTitleEvents.observe(this, EventObserver(EditTitleObserver(this)))
        viewModel.refreshEvents.observe(this, EventObserver { viewModel.onInit(communityId) })
        // Close, finish and community-deleted events all end the activity through FinishObserver.
        viewModel.closeEvents.observe(this, EventObserver(FinishObserver(this)))
        viewModel.finishEvents.observe(this, EventObserver(FinishObserver(this)))
        viewModel.communityDeletedEvents.observe(this, EventObserver(FinishObserver(this)))
        // Observed raw: the observer takes the event itself and marks it handled from the dialog.
        viewModel.shareFailedEvents.observe(this, CommunityPageActivityObserverAdapter(ShareFailedObserver(this)))
        viewModel.shareLinkEvents.observe(this, EventObserver { ShareUtil.shareText(this, it) })
        viewModel.showChannelList.observe(this, CommunityPageActivityObserverAdapter(CreateChannelButtonVisibilityObserver(this)))
        viewModel.showCompetitionJoin.observe(this, CommunityPageActivityObserverAdapter(JoinCompetitionButtonVisibilityObserver(this)))
        viewModel.showCompetitionSubmissions.observe(this, CommunityPageActivityObserverAdapter(CompetitionSecondStageVisibilityObserver(this)))
        viewModel.showCompetitionTab.observe(this, CommunityPageActivityObserverAdapter(CompetitionFaqVisibilityObserver(this)))
        viewModel.competitionTitle.observe(this, CommunityPageActivityObserverAdapter(CompetitionTitleObserver(this)))
        viewModel.showAnnouncementTab.observe(this, CommunityPageActivityObserverAdapter(AnnouncementsButtonVisibilityObserver(this)))
        viewModel.featureDiscoveryEvents.observe(this, CommunityPageActivityObserverAdapter(FeatureDiscoveryObserver(this)))
        // The limitation text is put into a string resource, and the dialog's dismiss callback
        // does nothing.
        viewModel.limitationMessages.observe(this, EventObserver { limitation: CharSequence ->
            showMessageDialog(getString(R.string.change_community_time_limitation, limitation)) { }
        })
        viewModel.updateLimitEvents.observe(this, EventObserver {
            // The positive button runs ContactSupportAction, and cancel runs EmptyAction, which
            // only closes the dialog.
            showConfirmDialog(getString(R.string.change_field_limitation), R.string.pay_content_limitations_positive, android.R.string.cancel, true,
                ContactSupportAction(this), EmptyAction)
        })
        viewModel.shareSelectionEvents.observe(this, EventObserver { showShareSelectionDialog() })
        // The payload is cast to String, so any other payload type throws ClassCastException here.
        viewModel.openSettingsEvents.observe(this, EventObserver { OpenCommunitySettingsObserver(this)(it as String) })
        viewModel.submitContributionEvents.observe(this, EventObserver {
            // The payload must be a CommunityCompetitionsId; its community and competition ids are
            // both passed to the submission screen.
            val ids = it as CommunityPageViewModel.CommunityCompetitionsId
            startActivity(SubmitContributionActivity.newIntent(1, this, ids.communityId, ids.competitionId))
        })
        viewModel.openLeaderboardEvents.observe(this, EventObserver {
            val intent = Intent(this, CompetitionLeaderboardListActivity::class.java)
            // Only the competition id is passed to the leaderboard, under the "competition_id"
            // key.
            intent.putExtra("competition_id", (it as CommunityPageViewModel.CommunityCompetitionsId).competitionId)
            startActivity(intent)
        })

        viewBinding.joinCommunityButton.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_JOIN))
        viewBinding.editDescriptionButton.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_EDIT_DESCRIPTION))
        viewBinding.communityDescription.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_EDIT_DESCRIPTION_SECONDARY))
        viewBinding.editTitleButton.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_EDIT_TITLE))
        viewBinding.communityTitle.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_EDIT_TITLE_SECONDARY))
        viewBinding.openAnnouncementsButton.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_OPEN_COMMUNITY_ANNOUNCEMENTS_CHAT))
        viewBinding.communityLinkShare.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_SHARE))
        viewBinding.joinCompetitionButton.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_SUBMIT_CONTRIBUTION))
        viewBinding.competitionSecondStage.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_OPEN_LEADERBOARD))
        viewBinding.competitionFaq.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_OPEN_COMPETITION_FAQ))
        viewBinding.communitySettings.setOnClickListener(CommunityPageClickListener(this, CommunityPageClickListener.ACTION_OPEN_SETTINGS))
        // The avatar and cover pickers are called directly with Unit instead of through the click
        // listener; the picked file comes back in onCommunityImageSelected.
        viewBinding.editAvatarButton.setOnClickListener { PickAvatarObserver(this)(Unit) }
        viewBinding.editCoverButton.setOnClickListener { PickCoverObserver(this)(Unit) }
        viewBinding.createChannelButton.setOnClickListener {
            // Reuses the community id read from the intent above, under the same "community_id"
            // key that start() uses.
            startActivity(Intent(this, CreateChannelActivity::class.java).putExtra("community_id", communityId))
        }
    }

    override fun onShareOptionSelected(shareOption: ShareOptionsEnum) {
        when (shareOption) {
            // Acts only when the view model holds a communityJoin with a non-null community;
            // otherwise picking QR does nothing.
            ShareOptionsEnum.SHARE_VIA_QR -> viewModel.communityJoin?.community?.let { OpenCommunityQrObserver(this)(it) }
            ShareOptionsEnum.SHARE_VIA_LINK -> viewModel.onShareLinkClick()
        }
    }

    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        // The argument order is swapped compared with this callback: the view model takes the
        // SourcePick first, then the file.
        viewModel.onImageSelected(sourcePick, resultFile)
    }
}
