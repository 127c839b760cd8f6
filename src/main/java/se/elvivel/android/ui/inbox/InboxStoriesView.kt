/*
 * Custom view for the inbox stories strip: it inflates its layout once, keeps the generated
 * binding, and lets callers attach a story adapter and an add-story click callback.
 */
package se.elvivel.android.ui.inbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.elvivel.android.R
import se.elvivel.android.databinding.InboxViewStoriesBinding
import se.elvivel.android.ui.chatview.views.ActionClickListener

class InboxStoriesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) :
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Inflated with attachToRoot false and then added by hand, so the binding is made from the
     * inflated root and not from this FrameLayout.
     */
    val binding = run {
        val view = LayoutInflater.from(context).inflate(R.layout.inbox_view_stories, this, false)
        addView(view)
        InboxViewStoriesBinding.bind(view)
    }

    init {
        // A one-row grid that scrolls horizontally lays the stories out in a single line.
        binding.storiesList.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
    }

    fun setOnStoryAddClickListener(callback: () -> Unit) {
        binding.addStoryLayout.setOnClickListener(ActionClickListener(callback, 4))
    }

    fun setStoriesAdapter(adapter: StoriesHorizontalListAdapter) {
        binding.storiesList.adapter = adapter
    }

}
