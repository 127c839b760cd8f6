/*
 * Shows, as a bottom sheet, the list of people who viewed one story, with a toolbar whose title
 * counts the views and whose subtitle and icon show the story's privacy. The story id comes from
 * the fragment arguments. The sheet installs its custom toolbar as the activity's action bar so
 * the sort menu appears there, and it observes the view model's story-views flow to fill the
 * adapter and the toolbar. Sort items pass the chosen order to the shared view model. The story is
 * paused when the view is created and resumed in onDestroy.
 */
package se.elvivel.android.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.OwnStoryViewsDialogLayoutBinding
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment
import se.elvivel.android.ui.stories.create.StoryPrivacy

class StoryViewsBottomDialog : ExpandedBottomSheetDialogFragment() {
    private val viewBinding by viewBinding(OwnStoryViewsDialogLayoutBinding::bind)

    /**
     * Obtained with sharedViewModel, so this sheet and the hosting activity use the same view
     * model instance, and pause, resume and sort calls act on the story screen's state.
     */
    private val viewModel: StoryViewerViewModel by sharedViewModel()

    private val listAdapter = StoryViewsListAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.own_story_views_dialog_layout, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }

        // Throws if there are no arguments or no STORY_ID string, so the sheet must be created
        // with that argument.
        val storyId = requireArguments().getString("STORY_ID") as String

        // Without this, onCreateOptionsMenu is not called and the sort items never reach the
        // toolbar installed just below.
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.getToolbarView())
        (activity as AppCompatActivity).supportActionBar?.also { actionBar ->
            actionBar.setDisplayShowHomeEnabled(false)
            // The action bar's own title is turned off because the custom toolbar draws its title
            // and subtitle in separate views.
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(false)
        }

        // Observed with viewLifecycleOwner, so updates stop when the sheet's view is destroyed.
        viewModel.getStoryViews(storyId)
            .asLiveData(viewModel.viewModelScope.coroutineContext)
            .observe(viewLifecycleOwner) { viewsDialogData ->
                listAdapter.differ.submitList(viewsDialogData.storyViews)
                // The title is built from the list size; with 3 views, "3" is formatted into
                // story_views_title.
                viewBinding.toolbar.setTitle(
                    getString(R.string.story_views_title, viewsDialogData.storyViews.size.toString())
                )
                // When privacy is null, the subtitle and icon keep whatever they showed before.
                viewsDialogData.storyPrivacy?.also { storyPrivacy ->
                    viewBinding.toolbar.setSubtitle(
                        getString(
                            when (storyPrivacy) {
                                StoryPrivacy.EVERYONE -> R.string.everyone_label
                                StoryPrivacy.CONTACTS_ONLY -> R.string.contacts_only_label
                                StoryPrivacy.PRIVATE -> R.string.private_label
                            }
                        )
                    )
                    viewBinding.toolbar.setIcon(storyPrivacy.iconRes)
                }
            }

        // EventObserver delivers each loading event once, and any event hides the spinner whatever
        // its content.
        viewModel.viewsDialogLoading.observe(viewLifecycleOwner, EventObserver {
            viewBinding.progress.isVisible = false
        })

        viewModel.onStoryViewsBottomDialogShown(storyId)
        viewModel.pauseStory()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        // Any items already in the menu are removed so that only the sort items are shown.
        menu.clear()
        inflater.inflate(R.menu.story_views_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    // Handle item selection
    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            // Each sort item passes its order to the view model and marks itself checked;
            // returning true reports the selection as handled.
            R.id.sort_by_alphabetic -> {
                viewModel.setViewsSort(ViewsListSort.Alphabetically)
                item.isChecked = true
                true
            }
            R.id.sort_by_reactions -> {
                viewModel.setViewsSort(ViewsListSort.ByReaction)
                item.isChecked = true
                true
            }
            R.id.sort_by_view_time -> {
                viewModel.setViewsSort(ViewsListSort.ByViewTime)
                item.isChecked = true
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Gives the action bar back to the story screen, whose toolbar stays on screen; not when the
     * screen itself is being destroyed.
     */
    override fun onDestroyView() {
        (activity as? StoryViewerActivity)
            ?.takeIf { it.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) }
            ?.setUpActionBar()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resumes the story that onViewCreated paused.
        viewModel.resumeStory()
    }

    companion object
}
