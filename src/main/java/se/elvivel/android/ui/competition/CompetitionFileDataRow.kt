/*
 * Shows one file as a row with its name, its size and either a rounded video thumbnail with a play
 * overlay or a plain file icon. setImage chooses the look: a non-null URL goes through
 * setVideoImage, and null falls back to setIcon with the default file drawable. Both paths switch
 * the same three views, so the thumbnail look and the icon look never show together. Progress ids
 * and click callbacks are passed on to the file icon view.
 */
package se.elvivel.android.ui.competition

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import se.mitarix.utils.dpToPx
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewFileDataRowBinding
import se.elvivel.android.ui.common.image.SupertextImageRequest

class CompetitionFileDataRow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0, 0) {

    private val viewBinding: ViewFileDataRowBinding
    val binding: ViewFileDataRowBinding get() = viewBinding

    init {
        // Inflating with attachToRoot false and then calling addView makes the binding wrap the
        // inflated layout root rather than this FrameLayout.
        val root = LayoutInflater.from(context).inflate(R.layout.view_file_data_row, this, false)
        addView(root)

        viewBinding = ViewFileDataRowBinding.bind(root)
    }

    private fun setVideoImage(url: String) {
        viewBinding.videoIcon.visibility = VISIBLE
        viewBinding.playIcon.visibility = VISIBLE
        viewBinding.fileIcon.visibility = GONE

        // The corner radius is 3 dp in pixels for the screen density, for example 9 px at density
        // 3.
        val px = 3.dpToPx(context).toFloat()

        SupertextImageRequest.fromContext(context, url).apply {
            setRoundedCorners(px, px, px, px)
            loadIntoView(viewBinding.videoIcon)
        }
    }

    fun setFileName(fileName: String) {
        viewBinding.fileName.text = fileName
    }

    fun setFileSize(fileSize: String) {
        viewBinding.fileSize.text = fileSize
    }

    fun setIcon(@DrawableRes iconResource: Int) {
        viewBinding.videoIcon.visibility = GONE
        viewBinding.playIcon.visibility = GONE
        viewBinding.fileIcon.visibility = VISIBLE
        viewBinding.fileIcon.setIcon(iconResource)
    }

    /**
     * For example, setImage(null) shows ic_file in the file icon view, while a URL hides that view
     * and loads the thumbnail.
     */
    fun setImage(url: String?) {
        if (url != null) {
            setVideoImage(url)
        } else {
            setIcon(R.drawable.ic_file)
        }
    }

    fun setProgressId(fileId: String) {
        viewBinding.fileIcon.setProgressId(fileId)
    }

    /** A tap on the file calls onCancel; a long press calls onOpenFile. */
    fun listenOpenFile(onOpenFile: () -> Unit, onCancel: () -> Unit) {
        // Assigning the property replaces any listener set by an earlier call.
        viewBinding.fileIcon.fileIconClickListener = OpenFileListener(onOpenFile, onCancel)
    }
}
