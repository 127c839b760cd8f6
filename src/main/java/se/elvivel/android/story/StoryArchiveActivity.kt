/*
 * Shows archived stories in a four-column grid where date headers fill a whole row and media tiles
 * take one cell each. The view model's `liveItems` list goes to the adapter's differ. A tile click
 * is posted as an event on `viewModel.events` instead of navigating directly. The observer of
 * those events then opens `StoryViewerActivity` in archived mode. The toolbar acts as the action
 * bar, and its navigation icon goes back.
 */
package se.elvivel.android.story

import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.StoryArchiveActivityBinding
import se.elvivel.android.ui.common.BaseActivity

class StoryArchiveActivity : BaseActivity(R.layout.story_archive_activity) {

    companion object

    private val viewBinding: StoryArchiveActivityBinding by viewBinding(StoryArchiveActivityBinding::bind)
    private val viewModel: StoryArchiveViewModel by viewModel()

    /**
     * The lambda reads `viewModel` only when a tile is clicked, so building the adapter at field
     * initialisation does not touch the view model early.
     */
    private val adapter: StoryArchiveAdapter = StoryArchiveAdapter { story ->
        viewModel.events.postEvent(story)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.apply {
            val statusBarColor = ContextCompat.getColor(this@StoryArchiveActivity, R.color.story_archive_status_bar)
            // The status bar colour takes effect only while the window draws the system bar
            // backgrounds, so the flag is added before the colour is set.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setStatusBarColor(statusBarColor)
        }

        viewBinding.toolbar.apply {
            setSupportActionBar(this)
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeButtonEnabled(true)
                setDisplayShowTitleEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_back)
            }
            // The navigation icon runs the same back handling as the system back button, which
            // closes this screen.
            setNavigationOnClickListener { onBackPressed() }
        }

        // Spans follow the adapter's view types: type 0 (header) takes all 4 spans and any other
        // type takes 1. For example, a header followed by 6 media fills one header row, then a row
        // of 4 tiles, then a row of 2.
        val layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (adapter.getItemViewType(position)) {
                        0 -> 4
                        else -> 1
                    }
                }
            }
        }

        viewBinding.recyclerView.apply {
            setLayoutManager(layoutManager)
            // The screen's adapter: inside this block a bare `adapter` is the list's own (still null).
            setAdapter(this@StoryArchiveActivity.adapter)
        }

        viewModel.init()

        // Each new list is diffed off the main thread by the adapter's differ, which then
        // dispatches the changes to the grid.
        viewModel
            .liveItems
            .observe(this) { stories ->
                adapter.differ.submitList(stories)
            }

        viewModel.events.observe(this, EventObserver { story ->
            StoryViewerActivity.start(activity = this, storyId = story.storyId, isArchived = true)
        })
    }
}
