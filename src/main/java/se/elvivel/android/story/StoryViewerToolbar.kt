/*
 * A LinearLayout that inflates the story toolbar layout and adds it as its only child, with
 * setters for the title and subtitle text and access to the inner MaterialToolbar.
 */
package se.elvivel.android.story

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import se.elvivel.android.databinding.ViewStoryToolbarBinding

class StoryViewerToolbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Inflated without attaching, so that init can add it. This initializer runs before init
     * because it is declared first.
     */
    val viewBinding = ViewStoryToolbarBinding.inflate(
        LayoutInflater.from(context), this, false
    )

    init {
        addView(viewBinding.root)
    }

    fun setStoryTitle(title: String) {
        viewBinding.storyTitle.text = title
    }

    fun setStorySubtitle(subtitle: String) {
        viewBinding.storySubtitle.text = subtitle
    }

    val toolbarView: MaterialToolbar
        get() = viewBinding.materialToolbar
}
