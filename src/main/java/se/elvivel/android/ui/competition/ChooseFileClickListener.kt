package se.elvivel.android.ui.competition

import android.view.View
import se.mitarix.utils.livedata.Event
import se.mitarix.utils.livedata.postUnitEvent

/**
 * 0 starts the upload and 1 clears selectedFile. Any other value goes to file picking.
 */
class ChooseFileClickListener(private val fragment: ChooseFileFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(currentView: View) {
        // action tells which button of the fragment this listener serves
        when (action) {
            0 -> fragment.viewModel.onUploadClicked()
            1 -> {
                fragment.viewModel.selectedFile.value = null
            }
            else -> {
                // Only a stage of exactly 1 opens the file picker.
                if (fragment.viewModel.stage == 1) {
                    fragment.viewModel.openFilePicker.postUnitEvent()
                } else {
                    fragment.viewModel.showNoFileError.postUnitEvent()
                    // Needs pickedFileUri and fileName to be set; the !! operators throw if either
                    // is null.
                    fragment.viewModel.uploadAddEvent.value = Event(
                        UploadAddData(
                            pickedFileUri = fragment.viewModel.pickedFileUri?.toString()!!,
                            fileName = fragment.viewModel.fileName!!,
                            competitionId = fragment.viewModel.competitionId,
                            submissionFileType = fragment.viewModel.competitionEntity.submissionFileType,
                        ),
                    )
                }
            }
        }
    }
}
