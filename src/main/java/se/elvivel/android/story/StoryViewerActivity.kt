/*
 * Shows stories full screen: a StoryImageViewerFragment, a one-row list of users and a segmented
 * progress bar are all driven by one-shot events from StoryViewerViewModel. The launching intent
 * picks either a user feed or a single story. The story list is image-preloaded before
 * showUserStory runs, and index events then start the progress bar. The bar's step-change and
 * finish listeners write the new index back into the view model or ask it for the next user,
 * closing the screen when nothing is left. Menu visibility is cached in menuViewer so it applies
 * whether the menu event arrives before or after the menu is built.
 */
package se.elvivel.android.story

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.StoryViewerActivityBinding
import se.elvivel.android.repository.StoryType
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.inbox.StoriesHorizontalListAdapter
import se.elvivel.android.ui.stories.create.CreateStoryActivity
import se.elvivel.android.util.extensions.isNotNullOrBlank
import se.elvivel.android.util.extensions.openLink

@Suppress("LongMethod")
class StoryViewerActivity : BaseActivity(R.layout.story_viewer_activity) {

    /**
     * Public and lazily resolved through Koin; the adapter below receives the same instance.
     */
    val viewModel: StoryViewerViewModel by viewModel()

    private val viewBinding by viewBinding(StoryViewerActivityBinding::bind)
    /**
     * Bound to this activity at construction; it only preloads once storiesEvent delivers URLs.
     */
    private val imagesPreloader = ImagesListPreloader(this)
    /**
     * Lazy, so the adapter and the view model it holds are first touched inside onCreate rather
     * than during construction.
     */
    private val storiesAdapter by lazy { StoriesHorizontalListAdapter(this, viewModel) }
    private var deleteMenuItem: MenuItem? = null
    private var reportMenuItem: MenuItem? = null
    private var menuViewer: StoryViewerViewModel.MenuViewer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window: Window? = window
        if (window != null) {
            val statusBarColor: Int = ContextCompat.getColor(this, R.color.indigo)
            // Without this flag the statusBarColor assignment on the next line has no visible
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = statusBarColor
        }

        setUpActionBar()

        // Added only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second viewer in the same container.
        if (savedInstanceState == null) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setReorderingAllowed(true)
            fragmentTransaction.add(R.id.fragment_stories_image_viewer, StoryImageViewerFragment(),
                null)
            fragmentTransaction.commit()
        }

        viewBinding.listUsers.apply {
            // A grid with span count 1 laid out horizontally behaves as a single scrolling row.
            layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
            adapter = storiesAdapter
        }

        viewModel.displayTimeEvent.observe(this, EventObserver {
            viewBinding.progress.setSingleDisplayTime(it)
        })

        viewModel.closeEvent.observe(this, EventObserver {
            finish()
        })

        viewModel.storyCount.observe(this, EventObserver {
            viewBinding.progress.progressStepsCount = it
        })

        viewModel.userFeedEvent.observe(this, EventObserver { stories ->
            storiesAdapter.submitStories(stories.first, stories.second)
        })

        viewModel.nextStoryEvent.observe(this, EventObserver {
            viewBinding.progress.next()
        })

        viewModel.previousStoryEvent.observe(this, EventObserver {
            viewBinding.progress.previous()
        })

        viewModel.pauseEvent.observe(this, EventObserver {
            viewBinding.progress.pause()
        })

        viewModel.resumeEvent.observe(this, EventObserver {
            viewBinding.progress.resume()
        })

        viewModel.storyIndexEvent.observe(this, EventObserver {
            viewBinding.progress.start(it)
        })

        // Null entries and non-image stories are dropped before preloading. For example, a list
        // holding an image with a URL, a video and an image with a null URL preloads one URL, and
        // showUserStory waits for the preloader's callback.
        viewModel.storiesEvent.observe(this, EventObserver { list ->
            imagesPreloader.run {
                val imageStories = list
                    .filter { it?.storyType == StoryType.IMAGE }
                    .mapNotNull { it?.storyUrl }

                preloadImages(imageStories) { viewModel.showUserStory() }
            }
        })

        viewModel.loadingState.observe(this, EventObserver { isLoading ->
            viewBinding.loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
            // The viewer uses INVISIBLE rather than GONE while loading, so it keeps its layout
            // space; only the spinner is removed entirely.
            viewBinding.fragmentStoriesImageViewer.visibility = if (!isLoading) View.VISIBLE else View.INVISIBLE
            viewBinding.progress.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        })

        viewModel.storyVisibility.observe(this, EventObserver {
            viewBinding.storyVisibility.visibility = if (it.show) View.VISIBLE else View.GONE
            // A null privacy passes -1 as the resource id.
            viewBinding.storyVisibilityIcon.setImageResource(it.privacy?.iconRes ?: -1)
        })

        viewModel.showOwnViews.observe(this, EventObserver {
            viewBinding.ownViews.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.viewsCountText.observe(this, EventObserver {
            viewBinding.viewsCount.text = it
        })

        viewModel.toolbarInfo.observe(this, EventObserver {
            val title = it.username
            val storyTime = it.time.dateTime
            val now = DateTime.now()
            // Relative time since the story was posted
            val minutes = Minutes.minutesBetween(storyTime, now).minutes
            val hours = Hours.hoursBetween(storyTime, now).hours
            val subtitle = when {
                minutes < 1 -> this@StoryViewerActivity.getString(R.string.less_than_a_minute_ago)
                hours < 1 -> this@StoryViewerActivity.resources.getQuantityString(
                    R.plurals.minutes_ago,
                    minutes,
                    minutes
                )
                else -> this@StoryViewerActivity.resources.getQuantityString(
                    R.plurals.hours_ago,
                    hours,
                    hours
                )
            }
            viewBinding.toolbar.apply {
                // With a blank or null URL a letters avatar is drawn instead, and that branch
                // throws if userId is null.
                if (it.avatarUrl.isNotNullOrBlank()) {
                    viewBinding.actionBarAvatar.loadAvatarByChatType(
                        context,
                        0,
                        it.avatarUrl
                    )
                } else {
                    viewBinding.actionBarAvatar.setLettersAvatarData(title, it.userId!!)
                }
                setStoryTitle(title)
                setStorySubtitle(subtitle)
            }
        })

        viewModel.showAnswerButton.observe(this, EventObserver {
            viewBinding.answerButton.visibility = if (it) View.VISIBLE else View.GONE
        })

        // These flags overwrite the visibility set by the separate answer-button, own-views,
        // story-visibility and list-users events. Whichever event arrives last decides.
        viewModel.immersiveOptions.observe(this, EventObserver {
            viewBinding.top.visibility = if (it.showTop) View.VISIBLE else View.GONE
            viewBinding.listUsers.visibility = if (it.showListUsers) View.VISIBLE else View.GONE
            viewBinding.answerButton.visibility = if (it.showAnswerButton) View.VISIBLE else View.GONE
            viewBinding.ownViews.visibility = if (it.showOwnViews) View.VISIBLE else View.GONE
            viewBinding.storyVisibility.visibility = if (it.showStoryVisibility) View.VISIBLE else View.GONE
        })

        viewModel.commentEvent.observe(this, EventObserver {
            val dialog = AddCommentStoryDialog(it)
            dialog.show(supportFragmentManager, "comments_dialog")
        })

        viewModel.messageEvent.observe(this, EventObserver { showToast(it) })

        viewModel.addStoryEvent.observe(this, EventObserver {
            val intent = Intent(this, CreateStoryActivity::class.java)
            startActivity(intent)
        })

        viewModel.showViewsEvent.observe(this, EventObserver {
            val modalBottomSheet = StoryViewsBottomDialog().apply {
                // The bottom sheet reads the story id from its arguments under the "STORY_ID" key.
                arguments = bundleOf("STORY_ID" to it)
            }
            modalBottomSheet.show(supportFragmentManager, "StoryViewsBottomDialog")
        })

        viewModel.showListUsers.observe(this, EventObserver {
            viewBinding.listUsers.visibility = if (it) View.VISIBLE else View.GONE
        })

        viewModel.restartProgressEvent.observe(this, EventObserver {
            viewBinding.progress.reset()
        })

        viewModel.menuEvent.observe(this, EventObserver {
            // Both items stay null until onCreateOptionsMenu has run; the last update is kept for
            // a menu built again when the views dialog gives the action bar back.
            menuViewer = it
            deleteMenuItem?.isVisible = it.showDelete
            reportMenuItem?.isVisible = it.showReport
        })

        viewModel.linkEvent.observe(this, EventObserver {
            this.openLink(it)
        })

        viewBinding.apply {
            ownViews.setOnClickListener(StoryViewerClickListener(this@StoryViewerActivity, 0))
            answerButton.setOnClickListener(StoryViewerClickListener(this@StoryViewerActivity, 1))
            // Fires on every step change but acts only when the step differs from the stored
            // index. finishEvent is posted before the index is overwritten, so observers can still
            // see the old index. For example, a user with 3 stories reaching step 3 fails the size
            // check and closes the screen.
            progress.setListener(object : MultiProgressBar.ProgressStepChangeListener {
                override fun onProgressStepChanged(step: Int) {
                    if (viewModel.storyIndex != step) {
                        viewModel.finishEvent.postUnitEvent()
                        viewModel.storyIndex = step
                        val user = viewModel.getSelectedUser()
                        if (user == null || viewModel.storyIndex >= user.userStories.size) {
                            viewModel.closeEvent.postUnitEvent()
                        } else {
                            viewModel.showUserStory()
                        }
                    }
                }
            })
            // Runs after the last step of the current user; if the view model has no further user
            // to move to, the screen closes.
            progress.setFinishListener(object : MultiProgressBar.ProgressFinishListener {
                override fun onProgressFinished() {
                    if (!viewModel.nextUser()) {
                        viewModel.closeEvent.postUnitEvent()
                    }
                }
            })
        }

        // A user id selects the feed path; otherwise "open_story" must be present, or storyId!!
        // throws. Each returned LiveData gets an empty observer so it stays active for the
        // activity's lifecycle and its loading runs.
        val userId = intent?.extras?.getSerializable("open_user_id_story") as String?
        val storyId = intent?.extras?.getString("open_story")
        val isArchived = intent?.extras?.getBoolean("only_active_story") ?: false
        if (userId != null) {
            viewModel.initUserFeed(userId).observe(this) { }
        } else {
            viewModel.initStory(storyId!!, isArchived).observe(this) { }
        }
    }

    /**
     * Installs this screen's toolbar as the action bar, with its back arrow; the views dialog calls
     * it again when it closes, since it installs its own toolbar while open.
     */
    fun setUpActionBar() {
        setSupportActionBar(viewBinding.toolbar.toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_fluent_chevron_left_24_filled)
        val upArrow: Drawable? = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material)
        if (upArrow != null) {
            // SRC_ATOP paints the arrow white while keeping its own transparency.
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white),
                PorterDuff.Mode.SRC_ATOP)
        }
        supportActionBar?.setHomeAsUpIndicator(upArrow)

        // Navigation clicks go to StoryViewerClickListener, so onOptionsItemSelected never sees
        // the home button and has no home branch.
        viewBinding.toolbar.toolbarView.setNavigationOnClickListener(
            StoryViewerClickListener(this, 2)
        )
    }

    /**
     * Can run before or after menuEvent; applying the cached menuViewer here covers the case where
     * the event arrived first or the menu is rebuilt.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.story_viewer_menu, menu)
        deleteMenuItem = menu?.findItem(R.id.deleteMenuItem)
        reportMenuItem = menu?.findItem(R.id.reportMenuItem)
        menuViewer?.let {
            deleteMenuItem?.isVisible = it.showDelete
            reportMenuItem?.isVisible = it.showReport
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Delete and report are handled entirely by the view model and consumed; any other id falls
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.deleteMenuItem -> {
                viewModel.onDeleteStoryClick()
                true
            }
            R.id.reportMenuItem -> {
                viewModel.onReportStoryClick()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pause and resume are forwarded to the view model on every visibility change, so story
     * playback follows the activity's foreground state.
     */
    override fun onPause() {
        super.onPause()
        viewModel.pauseStory()
    }

    override fun onResume() {
        super.onResume()
        viewModel.resumeStory()
    }

    companion object {
        /**
         * Supplies only the story id and flag, never "open_user_id_story", so onCreate always
         * takes the initStory path. The flag is stored under "only_active_story" and read back as
         * isArchived.
         */
        fun start(activity: FragmentActivity, storyId: String, isArchived: Boolean) {
            val intent = Intent(activity, StoryViewerActivity::class.java)
            intent.putExtra("open_story", storyId)
            intent.putExtra("only_active_story", isArchived)
            activity.startActivity(intent)
        }
    }
}
