/*
 * Suspends while the view model's repository updates one group's media.
 */
package se.elvivel.android.ui.attachmenthistory.menu

internal class UpdateMediaCoroutine(
    private val viewModel: MediaCarouselMenuViewModel,
    private val groupId: Long,
) {
    suspend operator fun invoke() {
        viewModel.repository.updateMedia(groupId)
    }
}
