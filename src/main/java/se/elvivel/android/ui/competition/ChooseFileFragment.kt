/*
 * Lets the user pick the file for a contribution, either a video through a PickVideoFragment
 * dialog or a PDF through the system document picker, and records its name, size and uri in the
 * activity-shared SubmitContributionViewModel. View-model events drive the flow: each event
 * observer opens a picker or adds EnterContributionDataFragment. Both kinds of pick end in
 * onVideoSelected. Its write to selectedFile makes that observer swap the select button for the
 * file details.
 */
package se.elvivel.android.ui.competition

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.mitarix.utils.livedata.EventObserver
import se.mitarix.utils.livedata.NotNullObserver
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.databinding.FragmentChooseFileBinding
import se.elvivel.android.ui.common.BaseFragment
import se.elvivel.android.ui.common.pickvideo.PickVideoFragment
import se.elvivel.android.ui.common.pickvideo.VideoSelectionListener
import se.elvivel.android.util.extensions.addFragmentIfAbsent
import se.elvivel.android.util.extensions.formatFileSize
import se.elvivel.android.util.extensions.getContentSize
import se.elvivel.android.util.extensions.getDisplayName

class ChooseFileFragment :
    BaseFragment(R.layout.fragment_choose_file),
    VideoSelectionListener {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so other fragments of the
     * submission flow read the same selection.
     */
    val viewModel: SubmitContributionViewModel by sharedViewModel()

    /**
     * Setting selectedFile to a non-null file switches the view from the select button to the file
     * details, and enables continue.
     */
    override fun onVideoSelected(resultVideo: Uri) {
        val fileName = resultVideo.getDisplayName(requireActivity().contentResolver)
        val fileSize = requireActivity().contentResolver.getContentSize(resultVideo)
        // LiveData's value setter must run on the main thread, which holds for both the dialog
        // callback and the activity-result callback.
        viewModel.selectedFile.value = SubmitContributionViewModel.CompetitionFile(fileName, fileSize)
        viewModel.pickedFileUri = resultVideo
        viewModel.fileName = fileName
    }

    private val viewBinding by viewBinding(FragmentChooseFileBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One listener class serves all three buttons, told apart only by the integer argument.
        viewBinding.selectButton.setOnClickListener(ChooseFileClickListener(this, 0))
        viewBinding.fileDelete.setOnClickListener(ChooseFileClickListener(this, 1))
        viewBinding.continueButton.setOnClickListener(ChooseFileClickListener(this, 2))

        viewModel.openFilePicker.observe(viewLifecycleOwner, EventObserver<Unit> {
            (activity as SubmitContributionActivity).supportFragmentManager
                .addFragmentIfAbsent(EnterContributionDataFragment(), "enter_data")
        })

        viewModel.essayUploadRequested.observe(viewLifecycleOwner, EventObserver<Unit> {
            // The PDF request uses the launcher created at construction, so its result comes back
            // to this fragment even after recreation.
            val action = Intent()
                .setAction(Intent.ACTION_OPEN_DOCUMENT)
                .setType("application/pdf")
            try {
                filePickerLauncher.launch(action)
            } catch (exception: ActivityNotFoundException) {
                // Fall back to GET_CONTENT when no app handles OPEN_DOCUMENT
                action.action = Intent.ACTION_GET_CONTENT
                try {
                    filePickerLauncher.launch(action)
                } catch (exception: ActivityNotFoundException) {
                    // The safe call skips the toast if the fragment is already detached.
                    activity?.showToastResId(R.string.submit_essay_failed_launch_file_picker)
                }
            }
        })

        // The Long payload is ignored; every event opens a fresh dialog with default options.
        viewModel.videoUploadRequested.observe(viewLifecycleOwner, EventObserver<Long> {
            // Shown in childFragmentManager, so the dialog belongs to this fragment, which
            // implements VideoSelectionListener.
            PickVideoFragment().apply {
                arguments = bundleOf("options" to PickVideoFragment.PickVideoOptions())
            }.show(childFragmentManager, "SelectionDialog")
        })

        viewModel.selectedFile.observe(viewLifecycleOwner) { file ->
            viewBinding.selectButton.isVisible = file == null
            viewBinding.fileDetails.isVisible = file != null
            viewBinding.fileIcon.isVisible = file != null
            viewBinding.fileName.isVisible = file != null
            viewBinding.fileDelete.isVisible = file != null
            viewBinding.continueButton.isEnabled = file != null
            viewBinding.fileIcon.setIcon(R.drawable.ic_file_mp4)
            if (file != null) {
                viewBinding.fileName.text = file.fileName
                viewBinding.fileDetails.text = file.fileSize.formatFileSize()
            }
        }

        viewModel.progressVisible.observe(viewLifecycleOwner, NotNullObserver<Boolean> { visible ->
            viewBinding.progressView.isVisible = visible
        })

        viewModel.titleResId.observe(viewLifecycleOwner, NotNullObserver<Int> { resId ->
            viewBinding.toolbarTitle.text = getString(resId)
        })
    }

    val filePickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // A picked document is handled the same way as a picked video
            result.data?.data?.let { onVideoSelected(it) }
        }
}
