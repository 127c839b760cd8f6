/*
 * Writes the received text into the competition second-stage view; a null value leaves it empty.
 */
package se.elvivel.android.ui.community.page

class CompetitionTitleObserver(
    private val activity: CommunityPageActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.competitionSecondStage.text = p1 as String?
    }
}
