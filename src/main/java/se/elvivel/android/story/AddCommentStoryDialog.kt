package se.elvivel.android.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import by.kirich1409.viewbindingdelegate.viewBinding
import kotlinx.coroutines.launch
import se.elvivel.android.R
import se.elvivel.android.databinding.AddCommentStoryDialogBinding
import se.elvivel.android.ui.bottomdialog.ExpandedBottomSheetDialogFragment
import se.elvivel.android.util.allReactionEmojis

/**
 * Reply to the story on screen. Opened by StoryViewerActivity, which pauses the story while the
 * dialog is shown; closing the dialog resumes it.
 */
class AddCommentStoryDialog() : ExpandedBottomSheetDialogFragment() {

    constructor(data: StoryViewerViewModel.AddCommentDialogData) : this() {
        arguments = bundleOf("showReaction" to data.showReaction, "userName" to data.userName, "sentEmojis" to ArrayList(data.sentEmojis))
    }

    // Read from the arguments, so the fragment manager can recreate the dialog after rotation.
    private val data by lazy {
        requireArguments().run {
            StoryViewerViewModel.AddCommentDialogData(getBoolean("showReaction"), getString("userName")!!, getStringArrayList("sentEmojis")!!)
        }
    }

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
        // The reaction row: while the story may take more reactions every emoji is offered,
        // otherwise only the ones already sent, which a tap removes.
        val emojis = if (data.showReaction) allReactionEmojis else data.sentEmojis
        emojis.forEach { emoji ->
            val sent = emoji in data.sentEmojis
            viewBinding.reactionRow.addView(TextView(requireContext()).apply {
                text = emoji
                textSize = 24f
                setPadding(12, 12, 12, 12)
                if (sent) setBackgroundResource(R.color.lightgray)
                setOnClickListener {
                    val viewModel = (activity as StoryViewerActivity).viewModel
                    viewModel.viewModelScope.launch {
                        if (sent) viewModel.removeReaction(emoji) else viewModel.reactToStory(emoji)
                    }
                    dismiss()
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (activity as? StoryViewerActivity)?.viewModel?.resumeStory()
    }
}
