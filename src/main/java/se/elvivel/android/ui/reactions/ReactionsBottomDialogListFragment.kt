/*
 * Shows, in a bottom sheet, who reacted to one message, and lets the current user remove their own
 * reaction by tapping its row. The message id from the fragment arguments goes to
 * ReactionsDialogViewModel, whose LiveData fills the adapter's differ, and taps go back to the
 * view model. Its empty event closes the sheet and its error event shows a toast.
 */
package se.elvivel.android.ui.reactions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.databinding.ReactionsDialogLayoutBinding
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment

class ReactionsBottomDialogListFragment : ExpandedBottomSheetDialogFragment() {
    private val viewModel: ReactionsDialogViewModel by viewModel()
    private val reactionsUsersListAdapter: ReactionsUsersListAdapter = ReactionsUsersListAdapter {
        viewModel.onReactionClick(it)
    }

    private val viewBinding by viewBinding(ReactionsDialogLayoutBinding::bind)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.reactions_dialog_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.recyclerView.run {
            // Tablets get a two-column grid and other devices a single list, chosen by the
            // isTablet boolean resource.
            layoutManager = if(resources.getBoolean(R.bool.isTablet))  GridLayoutManager(requireContext(), 2) else LinearLayoutManager(context)

            adapter = reactionsUsersListAdapter
        }
        // The id is required: requireArguments throws when there are no arguments, and a missing
        // id fails on the non-null assertion.
        viewModel.getReactionUserList(requireArguments().getString(BUNDLE_MESSAGE_ST_ID)!!).observe(viewLifecycleOwner) {
            reactionsUsersListAdapter.differ.submitList(it)
        }
        viewModel.emptyEvent.observe(viewLifecycleOwner, EventObserver {
            dismiss()
        })
        viewModel.errorMessage.observe(viewLifecycleOwner, EventObserver {
            activity?.showToast(it)
        })
    }

    companion object {
        private const val BUNDLE_MESSAGE_ST_ID = "message_st_id"
    }
}
