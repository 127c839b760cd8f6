/*
 * Shows a form where the user edits a nickname, an avatar and interest chips. The screen is backed
 * by a view model shared with the host activity. onViewCreated sets the settings from the fragment
 * arguments, calls loadUser, and then observes the view model's LiveData streams. Those streams
 * fill the fields, load the avatar, show dialogs and toasts, toggle a blocking progress dialog and
 * rebuild the chips. Avatar and submit clicks go through UserDataFormClickListener. A picked
 * avatar comes back through onAvatarSelected and is passed to the view model.
 */
package se.elvivel.android.ui.intro

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import java.io.File
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.focusAndShowKeyboard
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.setVisibleOrInvisible
import se.mitarix.utils.showAlertDialog
import se.mitarix.utils.showToast
import se.elvivel.android.R
import se.elvivel.android.app.EmojiFilterTextWatcher
import se.elvivel.android.databinding.FragmentUserDataFormBinding
import se.elvivel.android.domain.Image
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.image.SupertextImageRequest
import se.elvivel.android.ui.common.pickavatar.AvatarSelectionListener
import se.elvivel.android.ui.common.pickavatar.SourcePick
import se.elvivel.android.ui.common.pickavatar.showFromFragment
import se.elvivel.android.ui.qr.base.QRViewModel
import se.elvivel.android.util.Size

class UserDataFormFragment :
    BaseFragment(R.layout.fragment_user_data_form),
    AvatarSelectionListener {

    /**
     * sharedViewModel takes the instance from the host activity, so this state outlives the
     * fragment's view and is shared with other fragments of that activity.
     */
    val viewModel: UserDataFormViewModel by sharedViewModel()

    val viewBinding: FragmentUserDataFormBinding by viewBinding(FragmentUserDataFormBinding::bind)

    /**
     * Created lazily on the first loading emission and not cancelable, so the user cannot dismiss
     * it while work is running.
     */
    private val loadingDialog by lazy {
        ProgressDialog(context).apply {
            setMessage(getString(R.string.common_loading_))
            setCancelable(false)
        }
    }

    /**
     * Kept in a field so the exact instance posted below can be removed in onDestroyView; a
     * pending run after the view is gone would touch a destroyed binding.
     */
    private val showKeyboardRunnable = Runnable { viewBinding.nicknameEditText.focusAndShowKeyboard() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        // Runs before super so the binding is still reachable when the callback is removed.
        viewBinding.nicknameEditText.removeCallbacks(showKeyboardRunnable)
        super.onDestroyView()
    }

    @Suppress("LongMethod", "CyclomaticComplexMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setSupportActionBar(viewBinding.toolbar.toolbarView)
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
        }

        viewBinding.nicknameEditText.addTextChangedListener(EmojiFilterTextWatcher(viewBinding.nicknameEditText))

        // The cast targets a non-null type, so a missing argument or bundle makes it throw. The
        // settings are assigned before loadUser is called.
        viewModel.userDataScreenSettings = arguments
            ?.getSerializable("send_join_group_request") as QRViewModel.UserDataScreenSettings
        viewModel.loadUser()

        viewModel.changeAvatarEvent.observe(viewLifecycleOwner, EventObserver {
            showFromFragment(SourcePick.USER_AVATAR)
        })

        viewModel.nicknameLiveData.observe(viewLifecycleOwner) { newNickname ->
            viewBinding.nicknameEditText.setText(newNickname)
        }

        // When image.localFile is non-null, a request for that file is built and attached as the
        // thumbnail of the URL request; otherwise the thumbnail request is null. Both requests
        // size to avatar_radius for width and height, e.g. 40px gives Size(40, 40).
        viewModel.imageFileLiveData.observe(viewLifecycleOwner) { image ->
            val thumbnailRequest = image.localFile
                ?.let { file ->
                    Glide.with(this)
                        .let { SupertextImageRequest(it, Uri.fromFile(file)) }
                        .apply {
                            val avatarSize =
                                resources.getDimensionPixelSize(R.dimen.avatar_radius).let { size ->
                                    Size(size, size)
                                }
                            setSize(avatarSize)
                            options.centerCrop = true
                            options.sizeMultiplier = .7f
                            options.showPlaceholder = true
                        }
                }

            SupertextImageRequest.fromFragment(this, image.url).apply {
                setThumbnailRequest(thumbnailRequest)
                val avatarSize =
                    resources.getDimensionPixelSize(R.dimen.avatar_radius).let { size ->
                        Size(size, size)
                    }
                setSize(avatarSize)
                options.centerCrop = true
                options.showPlaceholder = true
            }
                .loadIntoView(viewBinding.avatar.avatarView)
        }

        viewModel.avatarMissingLiveData.observe(viewLifecycleOwner) {
            viewBinding.avatar.avatarView.setImageResource(R.drawable.ic_avatar_placeholder)
        }

        viewModel.warningDialogLiveData.observe(viewLifecycleOwner) { warningDialogViewModel ->
            (activity as AppCompatActivity).showAlertDialog(
                warningDialogViewModel.description,
                getString(warningDialogViewModel.title),
            ) {
                // Runs from the dialog's callback and moves focus back to the nickname field with
                // the keyboard open.
                viewBinding.nicknameEditText.apply {
                    requestFocus()
                    focusAndShowKeyboard()
                }
            }
        }

        viewModel.messageLiveData.observe(viewLifecycleOwner) {
            activity?.showToast(it)
        }

        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            // true shows the blocking dialog and false cancels it; the first true creates it
            // through lazy.
            if (it) {
                loadingDialog.show()
            } else {
                loadingDialog.cancel()
            }
        }

        viewModel.enableAvatarChangingLiveData.observe(viewLifecycleOwner) {
            viewBinding.avatar.setVisibleOrInvisible(it)
        }

        viewModel.hasInterestsLiveData.observe(viewLifecycleOwner) {
            viewBinding.interestsTitle.isVisible = it
            viewBinding.interestsGroup.isVisible = it
        }

        viewModel.selectableInterestsLiveData.observe(viewLifecycleOwner) { interests ->
            viewBinding.interestsGroup.removeAllViews()
            interests.forEach { interest ->
                layoutInflater.inflate(R.layout.item_chip, null, false).let { it as Chip }.apply {
                    text = interest.name
                    isChecked = interest.checked
                }
                    .let(viewBinding.interestsGroup::addView)
            }
        }

        viewBinding.avatar.setOnClickListener(UserDataFormClickListener(this, 0))
        // Delays the keyboard by 1000 ms; the runnable is removed in onDestroyView if the view
        // dies first.
        viewBinding.nicknameEditText.postDelayed(
            showKeyboardRunnable,
            1000L
        )
        viewBinding.submitButton.setOnClickListener(UserDataFormClickListener(this, 1))
    }

    override fun onAvatarSelected(cropFile: File, newImage: Image, userId: Long) {
        // Passes the user id, the cropped file and the new image's thumbnail URL on to the view
        // model.
        viewModel.updateAvatar(userId, cropFile, newImage.getThumbnailUrl())
    }

    companion object
}
