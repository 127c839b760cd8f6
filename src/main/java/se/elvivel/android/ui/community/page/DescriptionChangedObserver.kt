/*
 * Forwards description text from the input dialog to the view model with surrounding whitespace
 * trimmed.
 */
package se.elvivel.android.ui.community.page

internal class DescriptionChangedObserver(private val activity: CommunityPageActivity) : (String) -> Unit {
    override fun invoke(description: String) {
        activity.viewModel.onDescriptionChanged(description.trim())
    }
}
