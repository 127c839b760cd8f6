/*
 * Shows a warning row with a title, a description and an action made of text plus icon, inflated
 * once at construction. Every content setter takes a nullable resource id and leaves the current
 * content unchanged on null, so callers can update only some fields. Visibility setters use GONE,
 * so hidden parts take no space in the row.
 */
package se.elvivel.android.ui.chatview.composemessage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewChatviewWarningBinding

class ChatViewWarningView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet, 0, 0) {
  val binding: ViewChatviewWarningBinding

  init {
    // With attachToRoot false, inflate returns the row itself rather than this, so it is added by
    // hand and the binding is made on the row.
    val rowView = LayoutInflater.from(context).inflate(R.layout.view_chatview_warning, this, false)
    addView(rowView)
    binding = ViewChatviewWarningBinding.bind(rowView)
  }

  /**
   * The same listener goes on this view and on the inner container, so a tap on either runs it.
   */
  override fun setOnClickListener(listener: View.OnClickListener?) {
    super.setOnClickListener(listener)
    binding.warningContainer.setOnClickListener(listener)
  }

  fun setWarningTitle(@StringRes warningTitleId: Int?) {
    warningTitleId?.let { binding.warningTitle.setText(it) }
  }

  fun setWarningDescription(@StringRes warningDescription: Int?) {
    warningDescription?.let { binding.warningDescription.setText(it) }
  }

  fun setWarningActionText(@StringRes warningActionText: Int?) {
    warningActionText?.let { binding.warningActionText.setText(it) }
  }

  fun setWarningActionIcon(@DrawableRes warningActionIcon: Int?) {
    warningActionIcon?.let { binding.warningActionIcon.setImageDrawable(context.getDrawable(it)) }
  }

  /**
   * Action text and icon are always shown or hidden together.
   */
  fun setVisibilityWarningAction(visible: Boolean) {
    binding.warningActionText.visibility = if (visible) VISIBLE else GONE
    binding.warningActionIcon.visibility = if (visible) VISIBLE else GONE
  }

  fun setVisibilityWarningTitle(visible: Boolean) {
    binding.warningTitle.visibility = if (visible) VISIBLE else GONE
  }
}
