/*
 * A LinearLayout wrapping a MaterialToolbar whose title and subtitle are drawn by the layout's own
 * text views rather than the toolbar. XML attributes set their starting text and the setters
 * change it later, with the subtitle hidden whenever it is null or blank.
 */
package se.elvivel.android.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.appbar.MaterialToolbar
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewCleanToolbarBinding
import se.elvivel.android.ui.chatview.views.ActionClickListener

@SuppressLint("CustomViewStyleable")
class CleanToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    val viewBinding = ViewCleanToolbarBinding.inflate(LayoutInflater.from(context), this, true)
    val toolbarView: MaterialToolbar get() = viewBinding.materialToolbar

    init {
        val attrArr = getContext().obtainStyledAttributes(attrs, R.styleable.CleanToolbarView, 0, 0)

        // Attributes are read by position in the CleanToolbarView styleable: index 1 gives the
        // title, index 0 the subtitle; either is null when unset.
        val titleText = attrArr.getString(1)
        val subtitleText = attrArr.getString(0)

        viewBinding.toolbarTitle.text = titleText

        viewBinding.toolbarSubtitle.apply {
            isVisible = !subtitleText.isNullOrBlank()
            text = subtitleText
        }

        toolbarView.apply {
            overflowIcon = ContextCompat.getDrawable(context, R.drawable.ic_action_overflow)
            // Empties the built-in toolbar title so only the custom title view shows text.
            title = ""
        }

        // Recycle only after every read; the typed array cannot be used afterwards.
        attrArr.recycle()
    }

    fun setTitle(title: String) {
        viewBinding.toolbarTitle.text = title
    }

    fun setSubtitle(subtitle: String?) {
        viewBinding.toolbarSubtitle.apply {
            isVisible = !subtitle.isNullOrBlank()
            text = subtitle
        }
    }

    /**
     * The wrapper runs the function regardless of the index it is given.
     */
    fun setNavigationOnClickListener(function: () -> Unit) = toolbarView.setNavigationOnClickListener(ActionClickListener(function, 1))

    companion object {
        const val defaultIndex = 0
    }
}
