/*
 * Toggles the activity's competition FAQ view from each Boolean it receives; a null or non-Boolean
 * value fails the cast.
 */
package se.elvivel.android.ui.community.page

import androidx.core.view.isVisible

class CompetitionFaqVisibilityObserver(
    private val activity: CommunityPageActivity
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        activity.viewBinding.competitionFaq.isVisible = p1 as Boolean
    }

}
