package se.elvivel.android.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import by.kirich1409.viewbindingdelegate.viewBinding
import se.elvivel.android.R
import se.elvivel.android.databinding.AddCommentStoryDialogBinding
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment

/**
 * Reply to the story on screen. Opened by StoryViewerActivity, which pauses the story while the
 * dialog is shown; closing the dialog resumes it.
 */
class AddCommentStoryDialog(
    private val data: StoryViewerViewModel.AddCommentDialogData
) : ExpandedBottomSheetDialogFragment() {

    val viewBinding by viewBinding(AddCommentStoryDialogBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.add_comment_story_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.title.text = getString(R.string.add_comment_title, data.userName)
        viewBinding.closeButton.setOnClickListener(AddCommentDialogClickListener(this, 0))
        viewBinding.sendButton.setOnClickListener(AddCommentDialogClickListener(this, 1))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? StoryViewerActivity)?.viewModel?.resumeStory()
    }
}
