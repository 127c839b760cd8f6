/*
 * Handles taps on the comment dialog's buttons: it either closes the dialog or hands the typed
 * text to the story viewer's view model to send.
 */
package se.elvivel.android.story

import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import se.mitarix.utils.showToastResId
import se.elvivel.android.R
import se.elvivel.android.util.extensions.isNotNullOrBlank

// action 0 closes the dialog, any other value sends the entered comment
class AddCommentDialogClickListener(val dialog: AddCommentStoryDialog, val action: Int): View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> dialog.dismiss()
            else -> dialog.run {
                // If the text is empty or blank, a toast is shown and the dialog stays open so the
                // user can type something.
                if (viewBinding.commentEditText.text.isNotNullOrBlank()) {
                    // The dialog's host must be a StoryViewerActivity, or this cast throws.
                    val storyActivity = (activity as StoryViewerActivity)
                    val message = viewBinding.commentEditText.text.toString()
                    storyActivity.viewModel.run {
                        // The send is launched in viewModelScope, so it keeps running after the
                        // dialog is dismissed on the next line. The dismissal does not wait for
                        // the send to finish.
                        viewModelScope.launch { sendComment(message) }

                        dismiss()
                    }
                } else activity?.showToastResId(
                    R.string.add_comment_no_comment
                )
            }
        }
    }

}
