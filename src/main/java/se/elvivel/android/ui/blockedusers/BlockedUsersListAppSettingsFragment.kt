/*
 * Shows the blocked-users list in app settings and lets the user unblock someone from it. Rows
 * come from the view model's blockedUsers LiveData and are diffed into the adapter. A row tap
 * posts that user as a one-shot event, and the observer opens a bottom dialog carrying the user in
 * its arguments. The unblock choice comes back through onUnblockUser to the view model. Observers
 * are attached before the view model is asked to load.
 */
package se.elvivel.android.ui.blockedusers

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentAppsettingsBlockedListBinding
import se.elvivel.android.domain.user.User
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.ui.bottomdialog.BottomDialogItem
import se.elvivel.android.ui.bottomdialog.BottomDialogListOptions

class BlockedUsersListAppSettingsFragment :
    BaseAppSettingFragment(R.layout.fragment_appsettings_blocked_list),
    BlockedUserClickBottomDialogListener {

    companion object {
        private const val BLOCKED_USER_DIALOG_TAG = "BlockedUserDialog"
    }

    private val viewBinding by viewBinding(FragmentAppsettingsBlockedListBinding::bind)

    private val viewModel by viewModel<BlockedUsersListAppSettingsViewModel>()

    lateinit var usersAdapter: BlockedUsersListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(viewBinding.cToolbar.toolbarView)

        // Tapping a row posts an event instead of opening the dialog here, so the dialog is only
        // ever opened by the unblockEvent observer.
        usersAdapter = BlockedUsersListAdapter {
            viewModel.unblockEvent.postEvent(it)
        }

        viewBinding.cRecycler.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.cRecycler.adapter = usersAdapter

        viewModel.blockedUsers.observe(viewLifecycleOwner, NotNullObserver { users ->
            viewBinding.noBlocked.isGone = users.isNotEmpty()
            usersAdapter.differ.submitList(users)
        })

        viewModel.unblockEvent.observe(viewLifecycleOwner, EventObserver { user ->
            val dialog = BlockedUserClickBottomDialog()
            dialog.arguments = bundleOf(
                "options" to BottomDialogListOptions(
                    null,
                    // The only option offered is to unblock the user
                    listOf(BottomDialogItem(110, R.string.unblock_user))
                ),
                "user" to user
            )
            dialog.show(childFragmentManager, BLOCKED_USER_DIALOG_TAG)
        })

        // Runs after both observers are registered on viewLifecycleOwner.
        viewModel.onViewCreated()
    }

    /**
     * Forwards the user picked in the dialog to the view model, which does the actual unblocking.
     */
    override fun onUnblockUser(user: User) {
        viewModel.onUnblockUser(user)
    }
}
