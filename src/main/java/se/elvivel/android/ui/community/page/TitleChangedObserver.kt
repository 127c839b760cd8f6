/*
 * Forwards the confirmed title to the view model with surrounding whitespace trimmed.
 */
package se.elvivel.android.ui.community.page

internal class TitleChangedObserver(private val activity: CommunityPageActivity) : (String) -> Unit {
    override fun invoke(title: String) {
        activity.viewModel.onTitleChanged(title.trim())
    }
}
