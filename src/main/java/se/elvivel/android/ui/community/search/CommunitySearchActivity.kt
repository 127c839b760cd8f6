/*
 * Hosts the community search screen: the text field's changes are passed to
 * CommunitySearchViewModel, and the activity redraws the result list, the empty placeholder, the
 * sort icon and a row of interest filter chips from the view model's LiveData. Chip toggles, sort
 * menu picks and the cancel button are sent back to the view model. The interest id passed in the
 * start intent goes to viewModel.init, and tapping a result or finishing community creation opens
 * CommunityPageActivity.
 */
package se.elvivel.android.ui.community.search

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.forEachIndexed
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.chip.Chip
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.observeTextChanges
import se.elvivel.android.R
import se.elvivel.android.databinding.ActivityCommunitySearchBinding
import se.elvivel.android.domain.api.SearchCommunityApi
import se.elvivel.android.ui.common.BaseActivity
import se.elvivel.android.ui.community.create.CreateCommunityActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.community.search.CommunitySearchViewModel.SearchSort

class CommunitySearchActivity :
    BaseActivity(R.layout.activity_community_search),
    PopupMenu.OnMenuItemClickListener,
    OnCommunitySearchListener {

    val viewBinding by viewBinding(ActivityCommunitySearchBinding::bind)

    internal val viewModel: CommunitySearchViewModel by viewModel()
    /**
     * Stays null until the explore button is first tapped, so sort events that arrive before then
     * are dropped by the safe calls in the events observer; each tap replaces it with a new popup.
     */
    var popupMenu: PopupMenu? = null
    private lateinit var communitySearchAdapter: CommunitySearchAdapter

    /**
     * Registered while the activity is being constructed, since result launchers must be
     * registered before the activity reaches STARTED; a null community id opens nothing.
     */
    val createCommunityLauncher =
        registerForActivityResult(CreateCommunityActivity.Companion.OpenCommunityCreation()) { communityId ->
            communityId?.let { CommunityPageActivity.start(this, it) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding.exploreButton.setOnClickListener { anchor ->
            popupMenu = PopupMenu(this, anchor).apply {
                inflate(R.menu.community_search_sort)
                setOnMenuItemClickListener(this@CommunitySearchActivity)
                show()
            }
        }

        viewBinding.toolbarSearch.focusAndShowKeyboard()
        viewBinding.filterButton.setOnClickListener {
            viewBinding.horizontalScrollView.isVisible = !viewBinding.horizontalScrollView.isVisible
        }

        communitySearchAdapter = CommunitySearchAdapter(this)
        viewBinding.content.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = communitySearchAdapter
        }

        viewModel.listenSearchInput(viewBinding.toolbarSearch.observeTextChanges())

        // The view model is told about the cancel before finish() is called.
        viewBinding.cancelButton.setOnClickListener {
            viewModel.cancelFilterButtonClicked()
            finish()
        }

        // The extra is null when start was called without an interest id, so init always runs.
        viewModel.init(intent.extras?.getString("interest_id"))

        // Marks the menu item whose position equals the emitted index; the other items are not
        // touched here.
        viewModel.events.observe(this, EventObserver<Int> { newSortingOptionIndex ->
            popupMenu?.menu?.forEachIndexed { index, menuItem ->
                if (index == newSortingOptionIndex) {
                    menuItem.isChecked = true
                }
            }
        })

        viewModel.sortIconRes.observe(this) {
            viewBinding.exploreButton.setImageResource(it)
        }

        viewModel.noResults.observe(this) {
            viewBinding.placeholder.isVisible = it
        }

        viewModel.results.observe(this) { results ->
            communitySearchAdapter.differ.submitList(results) {
                viewBinding.content.scrollToPosition(0)
            }
        }

        viewModel.interests.observe(this) { state ->
            viewBinding.interestCards.removeAllViews()
            state.interests.forEach { interest ->
                val chip = (layoutInflater.inflate(R.layout.filter_chip_group, null, false) as Chip).apply {
                    // The interest id in the tag is read back by the checked listener with a
                    // String cast and is also used by findViewWithTag when scrolling.
                    tag = interest.id
                    text = interest.name
                    isChecked = interest.checked
                    // Attached after isChecked is set, so filling in the starting state does not
                    // call onInterestClick.
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        viewModel.onInterestClick(buttonView.tag as String, isChecked)
                    }
                }
                viewBinding.interestCards.addView(chip)
            }

            viewBinding.interestCards.apply {
                // A new listener is added for each emission; it skips passes where the chip row
                // has no size yet and removes itself after the first measured pass.
                viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val parent = this@apply
                            if (!(parent.measuredWidth > 0 && parent.measuredHeight > 0)) {
                                return
                            }
                            parent.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            val scrollToTag = state.scrollToInterest
                            if (scrollToTag != null) {
                                viewBinding.horizontalScrollView.apply {
                                    findViewWithTag<View>(scrollToTag)?.let { fromView ->
                                        val centerInWindow = fromView.left
                                        val screenHalfWidth =
                                            Resources.getSystem().displayMetrics.widthPixels / 2
                                        // Chips whose left edge lies in the left half of the
                                        // screen leave the row at 0. Otherwise the row scrolls by
                                        // left minus half the screen plus half the chip; for a
                                        // 1080 px screen, a chip at 900 that is 200 wide gives 900
                                        // - 540 + 100 = 460.
                                        val scrollX = if (centerInWindow < screenHalfWidth) {
                                            0
                                        } else {
                                            centerInWindow - screenHalfWidth + (fromView.width / 2)
                                        }
                                        // Posted so the scroll runs after the current layout pass
                                        // ends.
                                        post {
                                            scrollTo(scrollX, fromView.top)
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }

    override fun onCommunityClick(api: SearchCommunityApi) {
        CommunityPageActivity.start(this, api.id)
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return if (item.itemId == R.id.month || item.itemId == R.id.newly_added) {
            // Only the two ids checked above reach this choice.
            val selectedSort = if (item.itemId == R.id.month) SearchSort.ALPHABETICALLY else SearchSort.POPULARITY
            // The option index is saved in app preferences, and the icon and sort LiveData are
            // updated directly.
            val selectedSortOption = selectedSort.optionIndex
            viewModel.appPreferences.putInt(selectedSortOption, "select_sort_option")
            viewModel.sortIconRes.value = selectedSort.iconRes
            viewModel.sort.value = selectedSort
            true
        } else {
            // Any other menu id goes to the normal options-item handling.
            onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * interestId defaults to null and is still written as the extra.
         */
        fun start(activity: Activity, interestId: String? = null) {
            // The extra key must match the one read in onCreate.
            activity.startActivity(Intent(activity, CommunitySearchActivity::class.java).putExtra("interest_id", interestId))
        }
    }
}
