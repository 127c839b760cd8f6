/*
 * Hosts a grid of attachment buttons: the constructor inflates its layout straight into this
 * FrameLayout and keeps the binding, and callers then supply the grid's adapter and its column
 * count.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import se.elvivel.android.R
import se.elvivel.android.databinding.InputAttachmentLayoutBinding
import se.elvivel.android.ui.chatview.AttachmentsButtonsAdapter

class AttachmentsGridView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : FrameLayout(context, attrs, 0, 0) {
  val binding: InputAttachmentLayoutBinding

  init {
    // With this as root, the layout's views are attached to this view, so binding this finds them
    // by id.
    LayoutInflater.from(context).inflate(R.layout.input_attachment_layout, this)
    binding = InputAttachmentLayoutBinding.bind(this)
  }

  fun setAdapter(gridAdapter: AttachmentsButtonsAdapter) {
    binding.attachmentsGrid.adapter = gridAdapter
  }

  fun setColumnsNumber(columns: Int) {
    // Each call installs a new GridLayoutManager, so a changed column count fully replaces the
    // previous layout.
    binding.attachmentsGrid.layoutManager = GridLayoutManager(context, columns)
  }
}
