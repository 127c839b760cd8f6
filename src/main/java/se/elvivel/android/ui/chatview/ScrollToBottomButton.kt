/*
 * A custom RelativeLayout for the scroll-to-bottom button that inflates its own layout, exposes
 * the binding and lets callers set its new-message label.
 */
package se.elvivel.android.ui.chatview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import se.elvivel.android.R
import se.elvivel.android.databinding.ScrollToBottomButtonBinding

/** @suppress **/
class ScrollToBottomButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs, 0) {

    val binding: ScrollToBottomButtonBinding

    init {
        // Inflating with this as the parent attaches the layout's views to this view, which
        // bind(this) then wraps.
        LayoutInflater.from(context).inflate(R.layout.scroll_to_bottom_button, this)
        binding = ScrollToBottomButtonBinding.bind(this)
        // The button starts hidden; callers reveal it.
        visibility = View.GONE
    }

    fun setNewMessageLabel(label: String) {
        binding.text.text = label
    }
}
