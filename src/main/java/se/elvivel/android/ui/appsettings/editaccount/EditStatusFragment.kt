/*
 * Shows the user's current status and a list of ready-made statuses, both fed from an
 * EditAccountViewModel shared with the host activity. Tapping a list row and confirming the text
 * dialog both send the chosen text to updateStatus, so the two entry points share one update path.
 * Tapping the current status calls editStatus, and the dialog opens only when editStatusEvent
 * later fires, prefilled with that event's value. Loading state and one-off toast messages also
 * arrive as LiveData from the same view model.
 */
package se.elvivel.android.ui.appsettings.editaccount

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentEditStatusBinding
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.showTextInputDialog

class EditStatusFragment : BaseAppSettingFragment(R.layout.fragment_edit_status),
    UserStatusesAdapter.UserStatusClickListener {

    /**
     * Koin's sharedViewModel takes the instance from the activity's scope, so other fragments in
     * that activity work on the same status and user data.
     */
    private val viewModel by sharedViewModel<EditAccountViewModel>()

    private val viewBinding by viewBinding(FragmentEditStatusBinding::bind)

    private lateinit var userStatusesAdapter: UserStatusesAdapter

    /**
     * Only the row's text is forwarded; its id plays no part in the update.
     */
    override fun onStatusClicked(status: UserStatusesAdapter.AdapterStatus) {
        viewModel.updateStatus(status.status)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.userData.observe(
            viewLifecycleOwner,
            NotNullObserver {
                viewBinding.currentStatus.text = it.status
            }
        )

        viewModel.userStatuses.observe(
            viewLifecycleOwner,
            NotNullObserver {
                // This reads the lateinit adapter set at the end of this method, which works
                // because LiveData delivers to a lifecycle owner only once it is started, after
                // onViewCreated returns.
                userStatusesAdapter.differ.submitList(it, null)
            }
        )

        // EventObserver is used so a pending event opens the dialog once rather than again on
        // every re-observe.
        viewModel.editStatusEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                requireActivity().showTextInputDialog(
                    TextInputDialogOptions(
                        hint = getString(R.string.accountsetting_hint_status),
                        currentValue = it,
                        confirmButtonText = getString(R.string.save),
                        maxCharacters = 50
                    )
                ) {
                    // Confirmed dialog text takes the same path as a tapped row.
                    viewModel.updateStatus(it)
                }
            }
        )

        viewModel.isLoading.observe(
            viewLifecycleOwner,
            NotNullObserver {
                viewBinding.progressBar.isVisible = it
            }
        )

        viewModel.toastMessage.observe(
            viewLifecycleOwner,
            EventObserver {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
        )

        viewBinding.currentStatus.setOnClickListener {
            viewModel.editStatus()
        }


        setupToolbar(viewBinding.toolbar.toolbarView)

        userStatusesAdapter = UserStatusesAdapter(this)
        viewBinding.recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = userStatusesAdapter
        }
    }

    companion object
}
