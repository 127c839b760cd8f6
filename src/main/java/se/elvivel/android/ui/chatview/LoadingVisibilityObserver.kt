/*
 * Toggles the loading indicator: true shows it, false hides it with GONE so it takes no layout
 * space.
 */
package se.elvivel.android.ui.chatview

import android.view.View

internal class LoadingVisibilityObserver(private val activity: ChatViewActivity):(Boolean)->Unit{
    override fun invoke(visible: Boolean) {
        activity.viewBinding.loading.visibility = if(visible) View.VISIBLE else View.GONE
    }
}
