package se.elvivel.android.imagesviewer

import android.net.Uri
import androidx.lifecycle.Observer
import se.elvivel.android.ui.attachmenthistory.AttachmentHistoryActivity
import se.elvivel.android.ui.common.image.SupertextImageRequest

/**
 * Serves two screens. kind picks the branch and fixes the types that target and value are cast
 * to: 0 for ImageVisualizerFragment, any other kind for AttachmentHistoryActivity. A mismatch
 * throws ClassCastException on the first change.
 */
class FragmentCallbackObserver(
    private val target: Any,
    private val kind: Int,
) : Observer<Any> {
    override fun onChanged(value: Any) {
        when (kind) {
            // ImageVisualizerFragment:
            0 -> {
                val fragment = target as ImageVisualizerFragment
                val request = SupertextImageRequest.fromFragmentUri(fragment, value as Uri)
                request.loadIntoView(fragment.viewBinding.imageView)
            }
            // AttachmentHistoryActivity:
            else -> (target as AttachmentHistoryActivity).viewBinding.toolbarView.setSubtitle(value as String?)
        }
    }
}
