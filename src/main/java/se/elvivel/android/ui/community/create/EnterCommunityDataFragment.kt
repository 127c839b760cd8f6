/*
 * Collects a new community's title, description, avatar and cover image, then starts its creation
 * and shows the share step. State lives in CreateCommunityViewModel, which is shared with the host
 * activity. onViewCreated wires the toolbar and clicks, observes the view model's LiveData, hands
 * the field validation flows to the view model, and finally calls onEnterCommunityDataOpened.
 * Picked images come back through onCommunityImageSelected into the view model, and its
 * avatarImage and coverImage streams redraw the views.
 */
package se.elvivel.android.ui.community.create

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.dpToPx
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.app.stripUnsupportedCharacters
import se.elvivel.android.databinding.FragmentEnterCommunityDataBinding
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.interests.ChipsListAdapter
import se.elvivel.android.ui.common.pickavatar.CommunityImageSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromFragment
import se.elvivel.android.util.extensions.addFragmentIfAbsent
import se.elvivel.android.util.extensions.validationFlow
import java.io.File

class EnterCommunityDataFragment : BaseFragment(R.layout.fragment_enter_community_data),
    CommunityImageSelectionListener {

    /**
     * Bound from this fragment's view, so it can only be read while that view exists.
     */
    val viewBinding by viewBinding(FragmentEnterCommunityDataBinding::bind)
    /**
     * Scoped to the host activity rather than this fragment, so entered data and the creating
     * state outlive a recreated view.
     */
    val viewModel by sharedViewModel<CreateCommunityViewModel>()

    /**
     * Created once per fragment instance and reattached to each new view, so the interestChips
     * observer refills it.
     */
    val interestsAdapter = ChipsListAdapter(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)

        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24dp)
        }

        // Closing is ignored while the community is being created
        viewBinding.toolbar.setNavigationOnClickListener {
            if (!viewModel.isCreating) {
                // Posting to closeEvent is what closes the screen, because its observer below
                // finishes the activity.
                viewModel.closeEvent.setValue(Event(Unit))
            }
        }

        viewModel.messageEvents.observe(
            viewLifecycleOwner,
            EventObserver {
                activity?.showToastResId(it)
            },
        )

        viewBinding.avatar.setOnClickListener {
            showFromFragment(SourcePick.COMMUNITY_AVATAR)
        }
        viewBinding.communityCoverImage.setOnClickListener {
            showFromFragment(SourcePick.COMMUNITY_COVER)
        }

        with(viewBinding) {
            with(avatar) {
                // Shows a padded logo as a placeholder until an avatar is chosen; the avatarImage
                // observer clears this padding before loading the real image.
                avatarView.setImageResource(R.drawable.stxt_logo_horizontal)
                with(avatarView) {
                    val padding = 25.dpToPx(requireContext())
                    setPadding(padding, padding, padding, padding)
                }
            }

            interestsList.adapter = interestsAdapter

            // The click handling lives in a separate listener class that is given this fragment.
            createButton.setOnClickListener(EnterCommunityDataClickListener(this@EnterCommunityDataFragment, 2))
        }

        // Hides the interests title and list together when the view model reports no interests.
        viewModel.hasInterests.observe(
            viewLifecycleOwner,
            {
                with(viewBinding) {
                    interestsTitle.isVisible = it
                    interestsList.isVisible = it
                }
            },
        )

        viewModel.createButtonEnabled.observe(
            viewLifecycleOwner,
            { viewBinding.createButton.isEnabled = it },
        )

        viewModel.coverImage.observe(
            viewLifecycleOwner,
            { newCoverImage ->
                SupertextImageRequest.fromContext(requireContext(), newCoverImage)
                    .loadIntoView(viewBinding.communityCoverImage)
            },
        )

        viewModel.avatarImage.observe(
            viewLifecycleOwner,
            {
                with(viewBinding) {
                    with(avatar.avatarView) { setPadding(0, 0, 0, 0) }
                    avatar.loadAvatarByChatType(
                        requireContext(),
                        2,
                        it,
                    )
                }
            },
        )

        // While loading, the form and create button are hidden and only the progress bar shows, so
        // nothing can be edited or resubmitted.
        viewModel.loading.observe(
            viewLifecycleOwner,
            { isLoading ->
                with(viewBinding) {
                    scrollViewContainer.isVisible = isLoading.not()
                    createButton.isVisible = isLoading.not()
                    loaderProgressBar.isVisible = isLoading
                }
            },
        )

        // Adds the share screen under the tag "ShareFragment"; the cast throws if the host is not
        // a CreateCommunityActivity.
        viewModel.communityCreated.observe(
            viewLifecycleOwner,
            {
                val fragment = ShareCommunityFragment()
                (activity as CreateCommunityActivity).supportFragmentManager.addFragmentIfAbsent(fragment, "ShareFragment")
            },
        )

        viewModel.interestChips.observe(viewLifecycleOwner, Observer { interestsAdapter.setItems(it) })

        // Finishing the activity is the single way this screen closes, whether the request comes
        // from the toolbar or from the view model.
        viewModel.closeEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                activity?.finish()
            },
        )

        listenFields()

        viewModel.onEnterCommunityDataOpened()
    }

    /**
     * Called by the image picker; sourcePick tells the view model whether the file is the avatar
     * or the cover.
     */
    override fun onCommunityImageSelected(resultFile: File, sourcePick: SourcePick) {
        viewModel.onImageSelected(resultFile, sourcePick)
    }

    /**
     * The title passes when at least 3 characters remain after unsupported ones are stripped. The
     * description only needs its raw length to be at least 5, so "Hello" passes and "Hi" fails.
     */
    private fun listenFields() =
        with(viewModel) {
            listenFields(
                viewBinding.textInputCommunityTitle.validationFlow(getString(R.string.min_length_error_emoji)) {
                    it.stripUnsupportedCharacters().length >= 3
                },
                viewBinding.textInputCommunityDescription.validationFlow(
                    getString(R.string.min_length_error, 5.toString())
                ) {
                    it.length >= 5
                },
            )
        }
}
