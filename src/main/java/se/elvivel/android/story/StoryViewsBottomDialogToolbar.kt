/*
 * A compound toolbar view that inflates its own layout and shows a title, an optional subtitle and
 * an icon beside a MaterialToolbar. Initial text comes from XML attributes, the setters change it
 * later, and getToolbarView exposes the inner toolbar so a host can install it as its action bar.
 */
package se.elvivel.android.story

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import se.elvivel.android.R
import se.elvivel.android.databinding.ViewStoryViewsToolbarBinding

class StoryViewsBottomDialogToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs, 0) {
    /**
     * Inflated without attaching, then added by hand, so the binding is built from the inflated
     * root view.
     */
    private val viewBinding: ViewStoryViewsToolbarBinding =
        LayoutInflater.from(context).inflate(R.layout.view_story_views_toolbar, this, false).let {
            addView(it)
            ViewStoryViewsToolbarBinding.bind(it)
        }

    init {
        getContext().obtainStyledAttributes(attrs, R.styleable.StoryViewsBottomDialogToolbar, 0, 0).apply {
            viewBinding.toolbarTitle.text = getString(R.styleable.StoryViewsBottomDialogToolbar_title)
            val subtitle = getString(R.styleable.StoryViewsBottomDialogToolbar_subtitle)
            // The subtitle is hidden when it is null or blank, for example when the attribute is
            // not set in XML.
            viewBinding.toolbarSubtitle.isVisible = !subtitle.isNullOrBlank()
            viewBinding.toolbarSubtitle.text = subtitle

            viewBinding.materialToolbar.overflowIcon =
                ContextCompat.getDrawable(context, R.drawable.ic_more_vert_dark)
            // The inner toolbar's title is cleared so that only the custom title view shows text.
            viewBinding.materialToolbar.title = ""

            recycle()
        }
    }

    fun getToolbarView() = viewBinding.materialToolbar

    fun setIcon(iconRes: Int) {
        viewBinding.icon.setImageResource(iconRes)
    }

    fun setSubtitle(subtitle: String?) {
        viewBinding.toolbarSubtitle.isVisible = !subtitle.isNullOrBlank()
        viewBinding.toolbarSubtitle.text = subtitle
    }

    fun setTitle(title: String) {
        viewBinding.toolbarTitle.text = title
    }
}
