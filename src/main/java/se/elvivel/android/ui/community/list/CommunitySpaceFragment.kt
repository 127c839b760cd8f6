/*
 * Builds the community space screen: a toolbar with search and create actions, an auto-advancing
 * pager of highlighted communities, a list of suggested ones, a grid of curated ones and a row of
 * interest chips. onViewCreated sets up the adapters and then observes the view model's flows and
 * LiveData. A map keyed by CommunitySpaceType fills the three community sections, and events read
 * through EventObserver open the page, search and creation screens. The pager and the view model
 * share tickCount and tickChannel, so the user's swipes and the timer agree on the current page.
 * The start-up calls on the view model come last, after every observer is registered.
 */
package se.elvivel.android.ui.community.list

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import by.kirich1409.viewbindingdelegate.viewBinding
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayoutMediator
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent
import se.mitarix.utils.AppSP
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.postEvent
import se.mitarix.utils.livedata.postUnitEvent
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentCommunitySpaceBinding
import se.elvivel.android.db.entity.CommunityEntity
import se.elvivel.android.db.entity.CommunitySpaceType
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.community.create.CreateCommunityActivity
import se.elvivel.android.ui.community.page.CommunityPageActivity
import se.elvivel.android.ui.community.search.CommunityPageResultCallback
import se.elvivel.android.ui.community.search.CommunitySearchActivity

/**
 * The fragment is the OnCommunityClickListener given to all three adapters, so taps in the pager,
 * the list and the grid all arrive at onCommunityClick.
 */
class CommunitySpaceFragment: BaseFragment(R.layout.fragment_community_space), OnCommunityClickListener {

	val viewModel by viewModel<CommunitySpaceViewModel>()

	private val viewBinding by viewBinding(FragmentCommunitySpaceBinding::bind)

	lateinit var communitiesListAdapter : CommunitiesListAdapter

	lateinit var curatedGridAdapter: CuratedGridAdapter

	lateinit var gridLayoutManager: GridLayoutManager

	lateinit var communityHighlightedAdapter: CommunityHighlightedAdapter

	/**
	 * Registered as a field initializer so it exists before the fragment starts, as the Activity
	 * Result API requires; the creation result is passed to CommunityPageResultCallback with the
	 * host activity.
	 */
	private val createCommunityLauncher = registerForActivityResult(CreateCommunityActivity.Companion.OpenCommunityCreation()) {
		CommunityPageResultCallback(requireActivity()).onActivityResult(it)
	}

	/**
	 * Built lazily on first use and not cancelable, so the user cannot dismiss it while the
	 * interests check is running.
	 */
	private val loadingDialog by lazy {
		val dialog = requireActivity().let {
			ProgressDialog(it)
		}
		dialog.setMessage(getString(R.string.loading_dotdotdot))
		dialog.setCancelable(false)
		dialog
	}

	override fun onCommunityClick(entity: CommunityEntity, type: OpenCommunitySourceType) {
		CommunityPageActivity.start(requireActivity(), entity.id, type)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setHasOptionsMenu(true)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		inflater.inflate(R.menu.community_list, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == R.id.menu_search) {
			CommunitySearchActivity.start(requireActivity(), null)
		} else if (item.itemId == R.id.menu_create_community) {
			// Creation goes through a view model event rather than launching directly; the
			// observer in onViewCreated launches createCommunityLauncher.
			viewModel.communityCreationEvent.postUnitEvent()
		}
		// Returns true for every item, including ids not matched above, so no selected item
		// reaches other handlers.
		return true
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		(activity as AppCompatActivity).let {
			// The host activity must be an AppCompatActivity; the toolbar becomes the action bar
			// so the menu from onCreateOptionsMenu shows there, with title and home button turned
			// off.
			it.setSupportActionBar(viewBinding.toolbar.toolbarView)
			it.supportActionBar?.let { bar ->
				bar.setDisplayShowCustomEnabled(false)
				bar.setDisplayShowTitleEnabled(false)
				bar.setDisplayHomeAsUpEnabled(false)
				bar.setDisplayShowHomeEnabled(false)
				bar.setHomeButtonEnabled(false)
			}
		}

		communitiesListAdapter = CommunitiesListAdapter(this)
		curatedGridAdapter = CuratedGridAdapter(this, requireContext())
		communityHighlightedAdapter = CommunityHighlightedAdapter(this)

		with(viewBinding.highlightedPager) {
			setPageTransformer(ZoomOutPageTransformer())
			// Keeps two pages on each side of the current one laid out.
			offscreenPageLimit = 2
			adapter = communityHighlightedAdapter
		}
		// The empty configuration block gives one tab per page with no text or icon, so the tab
		// row only tracks the pager position.
		TabLayoutMediator(viewBinding.tabLayoutHighlighted, viewBinding.highlightedPager) { tab, position ->
		}.attach();

		viewBinding.highlightedPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
			// Auto-advance pauses while the user drags and resumes once the pager is idle
			override fun onPageScrollStateChanged(state: Int) {
				when (state) {
					ViewPager2.SCROLL_STATE_DRAGGING ->
						viewModel.apply {
							tickChannel?.cancel()
							tickChannel = null
						}
					ViewPager2.SCROLL_STATE_IDLE ->
						viewModel.startTimer()
				}
			}

			override fun onPageSelected(position: Int) {
				// Storing the selected position means the next tick advances from the page the
				// user landed on, not from where the timer left off.
				viewModel.tickCount = position
			}
		})

		with (viewBinding.list) {
			layoutManager = LinearLayoutManager(context)
			adapter = communitiesListAdapter
		}

		gridLayoutManager = GridLayoutManager(viewBinding.curatedList.context, 2)

		with (viewBinding.curatedList) {
			layoutManager = gridLayoutManager
			adapter = curatedGridAdapter
		}

		viewModel.communityCreationEvent.observe(viewLifecycleOwner, EventObserver { createCommunityLauncher.launch(Unit) })
		// A key missing from the map hides its section; for the suggested list a missing key
		// leaves the previously submitted list in place.
		viewModel.getCommunitiesSpaceFlow().asLiveData(viewModel.viewModelScope.coroutineContext).observe(viewLifecycleOwner) { map ->
			val highlightedCommunities = map[CommunitySpaceType.HIGHLIGHTED]

			viewBinding.highlightedPager.isVisible = highlightedCommunities != null
			viewBinding.tabLayoutHighlighted.isVisible = highlightedCommunities != null

			highlightedCommunities?.let { list ->
				communityHighlightedAdapter.differ.submitList(list)
			}

			map[CommunitySpaceType.SUGGESTED]?.let {
				communitiesListAdapter.differ.submitList(it)
			}

			val curatedCommunities = map[CommunitySpaceType.CURATED]

			viewBinding.curatedList.isVisible = curatedCommunities != null
			viewBinding.communitiesWeLoveTitles.isVisible = curatedCommunities != null

			curatedCommunities?.let {
				// With 2 curated communities the grid uses 1 column, and with 3 or more it uses 2;
				// only the first 10 are shown.
				gridLayoutManager.setSpanCount(if (it.size > 2) 2 else 1)
				curatedGridAdapter.asyncListDiffer.submitList(it.take(10))
			}
		}

		viewModel.getPromotedCommunitiesFlow().asLiveData(viewModel.viewModelScope.coroutineContext).observe(viewLifecycleOwner) { list ->
			val ctx = requireActivity()

			val onItemClick = { clicked: CommunityEntity ->
				viewModel.openSpaceEvent.postEvent(clicked)
			}

			val dialogView = ctx.layoutInflater.inflate(R.layout.dialog_community_intro, null)

			// inject returns a Lazy, and the preferences are resolved on the first .value access.
			val appSP = KoinJavaComponent.inject<AppSP>(AppSP::class.java)

			// The curated communities dialog is shown only once
			if (!appSP.value.getBoolean("curated_community_dialog_shown", false)) {
				with(dialogView.findViewById<RecyclerView>(R.id.list)) {
					val communityListAdapter =
						se.elvivel.android.ui.community.popupcurated.CommunitiesListAdapter(onItemClick)
					adapter = communityListAdapter
					layoutManager = LinearLayoutManager(context)
					communityListAdapter.differ.submitList(list)
				}

				AlertDialog.Builder(ctx).apply {
					setCancelable(true)
					setView(dialogView)
					setPositiveButton(android.R.string.ok) { _, _ ->
					}
				}.show()

				// The flag is written right after show, so later emissions of the promoted flow
				// skip the dialog.
				appSP.value.putBoolean("curated_community_dialog_shown", true)
			}
		}

		viewModel.openSpaceEvent.observe(viewLifecycleOwner, EventObserver {
			CommunityPageActivity.start(requireActivity(), it.id, OpenCommunitySourceType.CURATED_DIALOG)
		})

		// isInvisible keeps the indicator's layout space, so content does not shift when loading
		// toggles.
		viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
			viewBinding.loading.isInvisible = !isLoading
		}

		// This Boolean drives the blocking progress dialog rather than the inline indicator.
		viewModel.interests.observe(viewLifecycleOwner) { isLoading ->
			if (isLoading) loadingDialog.show() else loadingDialog.hide()
		}
		viewModel.errorMessage.observe(viewLifecycleOwner) {
			requireContext().showToastResId(it)
		}

		viewModel.spaces.observe(viewLifecycleOwner) {

		}

		viewModel.communitySpaceList.observe(viewLifecycleOwner) {
			// Chips are rebuilt from scratch on each emission, so an updated space list does not
			// add duplicates.
			viewBinding.interestsChipGroup.removeAllViews()

			it.forEach { space ->
				val chip = layoutInflater.inflate(R.layout.item_community_chip, null, false) as Chip
				chip.text = space.name
				chip.setOnClickListener {
					viewModel.onInterestClick(space)
				}
				viewBinding.interestsChipGroup.addView(chip)
			}
		}

		viewModel.openSearchEvent.observe(viewLifecycleOwner, EventObserver {
			CommunitySearchActivity.start(requireActivity(), interestId = it)
		})
		viewModel.tickEvent.observe(viewLifecycleOwner, EventObserver { tick ->
			if (communityHighlightedAdapter.itemCount > 1)
				// The pager wraps at the end: with 4 items, tick 3 goes to page 0 and tick 1 goes
				// to page 2; with one item or none nothing moves.
				viewBinding.highlightedPager.setCurrentItem(if (tick == communityHighlightedAdapter.itemCount - 1) 0 else tick + 1, true)
		})

		// These run after all observers are attached, so the first values and events they produce
		// are received.
		viewModel.loadCommunityList()
		viewModel.checkInterests()
		viewModel.logScreenView()
		viewModel.startTimer()
	}

	override fun onDestroyView() {
		// A dialog still showing is dismissed before the view is torn down, so it does not outlive
		// the view.
		if (loadingDialog.isShowing) loadingDialog.dismiss()
		super.onDestroyView()
	}

	companion object
}
