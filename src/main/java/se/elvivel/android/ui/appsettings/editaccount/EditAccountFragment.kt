/*
 * Shows the signed-in user's account screen and edits it: avatar, nickname and interest chips,
 * plus the logout and account-deletion flows. The fragment observes a view model shared with its
 * activity and turns each LiveData value or one-shot event into a dialog, toast, activity launch
 * or view change. Every edit follows the same path: take a Me built from currentUser, change its
 * builder, and pass it to save. The saving flag from that call drives the loading dialog and the
 * progress bar. All observers are bound to viewLifecycleOwner, so they stop with the view and are
 * added again on each onViewCreated.
 */
package se.elvivel.android.ui.appsettings.editaccount

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import by.kirich1409.viewbindingdelegate.viewBinding
import java.io.File
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.ClickCallbackListener
import se.mitarix.utils.DialogActionListener
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.livedata.postEmptyEvent
import se.mitarix.utils.livedata.postEvent
import se.elvivel.android.R
import se.elvivel.android.app.isEmojiOnly
import se.elvivel.android.databinding.FragmentEditAccountBinding
import se.elvivel.android.domain.Image
import se.elvivel.android.ui.appsettings.ActionDialogClickListener
import se.elvivel.android.ui.appsettings.BaseAppSettingFragment
import se.elvivel.android.ui.common.interests.ChipsListAdapter
import se.elvivel.android.ui.common.pickavatar.AvatarSelectionListener
import se.elvivel.android.util.extensions.TextInputDialogOptions
import se.elvivel.android.util.extensions.showTextInputDialog
import se.elvivel.librarycurrentuser.CurrentUser
import se.elvivel.librarycurrentuser.Me

class EditAccountFragment : BaseAppSettingFragment(R.layout.fragment_edit_account), AvatarSelectionListener {
    /**
     * Koin's sharedViewModel ties this instance to the host activity, so other screens of that
     * activity see the same state and events.
     */
    val viewModel: EditAccountViewModel by sharedViewModel()
    private val viewBinding: FragmentEditAccountBinding by viewBinding(FragmentEditAccountBinding::bind)
    /**
     * Assigned only at the end of onViewCreated. The saving observer can still use it safely
     * because LiveData delivers to a viewLifecycleOwner observer only once the view is started,
     * which is after onViewCreated returns.
     */
    private lateinit var loadingDialog: ProgressDialog

    /**
     * Created with the fragment rather than the view, so the same adapter is attached again
     * whenever the view is recreated.
     */
    private val interestsAdapter = ChipsListAdapter(object : ChipsListAdapter.OnInterestClickListener {
        override fun onInterestsSelected(selectedChips: LinkedHashSet<ChipsListAdapter.SelectableChip>) {
            with(viewModel) {
                val me = currentUser.buildMe()

                // Selected chips are copied in the LinkedHashSet's insertion order into Interest
                // values that carry each chip's id and name.
                val chips = mutableListOf<CurrentUser.Interest>()
                selectedChips.forEach { chips.add(CurrentUser.Interest(it.id, it.name)) }

                val updatedUserData = Me(me.builder.apply { images = chips })
                save(updatedUserData)
            }
        }

    })

    /**
     * The verification-delete item starts in whatever visibility the menu resource gives it, and
     * then follows each isVerified value. The safe call makes a missing item a no-op.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.edit_account, menu)
        viewModel.isVerified.observe(viewLifecycleOwner, NotNullObserver {
            menu.findItem(R.id.action_delete_acc_verif)?.isVisible = it
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete_acc_verif -> {
                // deleteAccountVerificationEvent is what opens the verification dialog below, so
                // this menu item only triggers that dialog.
                viewModel.deleteAccountVerificationEvent.postEmptyEvent()
                true
            }
            // Phone-login accounts are offered a logout prompt. Every other login type gets the
            // dialog saying deletion is unavailable.
            R.id.action_delete -> {
                with(viewModel) {
                    if (currentUser.isPhoneLogin()) logoutPromptEvent.postEmptyEvent()
                    else deleteAccountUnavailableEvent.postEmptyEvent()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.interestsList.adapter = interestsAdapter
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true)

        viewModel.apply {
            // Runs on every view creation, before any observer below is registered.
            editAccountOpened()

            userData.observe(viewLifecycleOwner, NotNullObserver {
                with(viewBinding) {
                    bindUserAvatar(avatar, it)
                    nickname.text = it.nickname
                }
            })

            // The event value is the current nickname, which pre-fills the input dialog, and the
            // dialog requires at least 2 characters.
            editNicknameEvent.observe(viewLifecycleOwner, EventObserver {
                requireActivity().showTextInputDialog(
                    options = TextInputDialogOptions(
                        title = getString(R.string.accountsetting_hint_nickname),
                        currentValue = it,
                        hint = getString(R.string.hint_edit_nickname),
                        minLength = 2
                    ),
                    onConfirm = { nickname ->
                        if (nickname.isEmojiOnly()) {
                            // An emoji-only name is rejected with a toast through the errorMessage
                            // observer below, and nothing is saved.
                            errorMessage.postEvent(
                                resourceProvider.getString(R.string.no_emojis_in_username)
                            )
                        } else if (nickname.isNotBlank() && nickname != currentUser.nickname) {
                            val me = currentUser.buildMe()
                            val updatedUserData = Me(me.builder.apply { this.nickname = nickname })
                            save(updatedUserData)
                        }
                    }
                )
            })
            logoutPromptEvent.observe(viewLifecycleOwner, EventObserver {
                val context = requireActivity()
                // logout_prompt is a format string, and the app name fills its placeholder.
                val deleteMessage = String.format(
                    context.getString(R.string.logout_prompt),
                    context.getString(R.string.app_name)
                )
                AlertDialog.Builder(context)
                    .setMessage(deleteMessage)
                    .setPositiveButton(
                        R.string.delete_account_logout_button,
                        ClickCallbackListener({ logout() }, 7)
                    )
                    .setNegativeButton(
                        R.string.delete_account_cancel_button,
                        DialogActionListener(4)
                    )
                    .show()
            })

            // Only the Continue button starts deletion. The screen that follows is opened
            // separately when openDeleteAccountConfirmationEvent fires.
            deleteAccountVerificationEvent.observe(viewLifecycleOwner, EventObserver {
                val context = requireActivity()
                val deleteMessage = context.getString(R.string.delete_account_verification_message)
                AlertDialog.Builder(context)
                    .setMessage(deleteMessage)
                    .setPositiveButton(
                        R.string.continue_button,
                        ClickCallbackListener({ startAccountDelete() }, 6)
                    )
                    .setNegativeButton(
                        R.string.dialog_cancel,
                        DialogActionListener(3)
                    )
                    .show()
            })

            openDeleteAccountConfirmationEvent.observe(viewLifecycleOwner, EventObserver {
                requireActivity().apply {
                    startActivity(Intent(this, DeleteAccountConfirmationActivity::class.java))
                }
            })

            // This dialog has three exits: cancel, a neutral action handled by
            // ActionDialogClickListener with the activity, and a negative button that logs out.
            deleteAccountUnavailableEvent.observe(viewLifecycleOwner, EventObserver {
                AlertDialog.Builder(requireActivity(), R.style.DialogTheme).apply {
                    setTitle(R.string.delete_account)
                    setMessage(R.string.delete_account_unavailable)
                    setPositiveButton(
                        R.string.dialog_cancel,
                        DialogActionListener(2)
                    )
                    setNeutralButton(
                        R.string.mtrl_picker_rollback_button,
                        ActionDialogClickListener(requireActivity(), 0)
                    )
                    setNegativeButton(
                        R.string.logout,
                        ClickCallbackListener({ logout() }, 5)
                    )
                    show()
                }
            })

            errorMessage.observe(viewLifecycleOwner, EventObserver {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            })

            // A true value shows the non-cancelable loading dialog and the progress bar. A false
            // value dismisses the dialog and hides the bar.
            saving.observe(viewLifecycleOwner, NotNullObserver {
                if (it) loadingDialog.show() else loadingDialog.dismiss()
                viewBinding.progressBar.visibility = if (it) View.VISIBLE else View.GONE
            })

            // The title and the list are always shown or hidden together, so an empty interests
            // section leaves no stray header.
            hasInterests.observe(viewLifecycleOwner, {
                viewBinding.interestsTitle.visibility = if (it) View.VISIBLE else View.GONE
                viewBinding.interestsList.visibility = if (it) View.VISIBLE else View.GONE
            })

            interestChips.observe(viewLifecycleOwner, {
                interestsAdapter.setItems(it)
            })
        }

        viewBinding.apply {
            // The avatar and the nickname use the same listener type with this fragment, and they
            // differ only in the integer argument.
            avatar.setOnClickListener(EditAccountClickListener(this@EditAccountFragment, 0))
            nickname.setOnClickListener(EditAccountClickListener(this@EditAccountFragment, 1))

            setupToolbar(toolbar.toolbarView)
        }

        // setCancelable(false) stops back presses from closing the dialog while a save is running.
        // Only a false saving value dismisses it.
        loadingDialog = ProgressDialog(requireContext()).apply {
            setCancelable(false)
            setMessage(getString(R.string.save_dialog_message))
        }
    }

    /**
     * Only the avatar id and the image's thumbnail URL are written into the builder. All other
     * fields keep the values taken from currentUser.
     */
    override fun onAvatarSelected(file: File, image: Image, avatarId: Long) {
        with(viewModel) {
            val me = currentUser.buildMe()
            val updatedUserData = Me(me.builder.apply { this.avatarId = avatarId; avatarUrl = image.getThumbnailUrl() })
            save(updatedUserData)
        }
    }

    companion object {
        /**
         * Factory used by callers in place of the constructor. It takes no arguments, because all
         * state comes from the shared view model.
         */
        fun createInstance() = EditAccountFragment()
    }
}
