/*
 * Applies a MediaAttachmentFragment's LiveData values to its view. Kind 0 treats the value as a
 * loading flag that shows or hides the progress bar. Any other kind treats the value as optional
 * message text.
 */
package se.elvivel.android.ui.attachmenthistory

import android.view.View
import androidx.lifecycle.Observer
import se.mitarix.utils.setVisibleOrGone

class MediaAttachmentObserver(private val fragment: MediaAttachmentFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val isLoading = value as Boolean
                fragment.viewBinding.progressBar.setVisibleOrGone(isLoading)
            }

            else -> {
                val message = value as String?
                if (message != null) {
                    fragment.viewBinding.messageView.text = message
                    fragment.viewBinding.messageView.visibility = View.VISIBLE
                } else {
                    // A null message hides the view instead of showing empty text.
                    fragment.viewBinding.messageView.visibility = View.GONE
                }
            }
        }
    }
}
